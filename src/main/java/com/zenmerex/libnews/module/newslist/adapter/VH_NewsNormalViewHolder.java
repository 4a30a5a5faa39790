/*
 * Binds one ResInfo news item into a text row with an optional single thumbnail, a date, a read
 * count and a flag. initViews caches the views and itemWidth. Each setData call sizes the image
 * container, colors the title, hides the optional views, and then shows only those the item calls
 * for. isSearchItem must be set before setData to affect that bind.
 */
package com.zenmerex.libnews.module.newslist.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenmerex.af.common.util.ScreenUtils;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.utils.BizUtils;
import com.zenmerex.newsapi.domain.ResInfo;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

/**
 * description 普通布局的viewholder
 */
public class VH_NewsNormalViewHolder<M> extends BaseViewHolder<ResInfo> {

    private Context context;
    private TextView tv_news_normal_title;
    private TextView tv_news_normal_date;
    private TextView tv_news_normal_comment;
    private TextView tv_news_normal_flag;
    private ImageView iv_news_normal;
    private ImageView iv_news_normal_flag;
    private LinearLayout ll_new_normal;
    /**
     * Read on each bind. When true, both flag views stay hidden whatever flag the item carries.
     */
    private boolean isSearchItem = false;
    private int itemWidth;

    public void setIsSearchItem(boolean isSearchItem) {
        this.isSearchItem = isSearchItem;
    }

    public VH_NewsNormalViewHolder(ViewGroup viewGroup) {
        super(viewGroup, R.layout.item_news_normal);
        initViews(viewGroup);
    }

    //用于扩展viewholder
    protected VH_NewsNormalViewHolder(ViewGroup parent, @LayoutRes int layoutId) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        // The layout passed in must contain every view id that initViews looks up, or
        // setCommonData fails on a null view.
        initViews(parent);
    }

    private void initViews(ViewGroup viewGroup) {
        context = viewGroup.getContext();
        tv_news_normal_title = (TextView) itemView.findViewById(R.id.tv_news_normal_title);
        tv_news_normal_date = (TextView) itemView.findViewById(R.id.tv_news_normal_date);
        tv_news_normal_comment = (TextView) itemView.findViewById(R.id.tv_news_normal_comment);
        tv_news_normal_flag = (TextView) itemView.findViewById(R.id.tv_news_normal_flag);
        iv_news_normal = (ImageView) itemView.findViewById(R.id.iv_news_normal);
        iv_news_normal_flag = (ImageView) itemView.findViewById(R.id.iv_news_normal_flag);
        ll_new_normal = (LinearLayout) itemView.findViewById(R.id.ll_new_normal);
        // Screen width less 20 dp, computed once and passed as the available width when sizing
        // ll_new_normal.
        itemWidth = ScreenUtils.getScreenWidth(viewGroup.getContext()) - ScreenUtils.dp2PxInt(viewGroup.getContext(), 20.0F);
    }

    @Override
    public void setData(ResInfo data) {
        super.setData(data);
        if (data != null) {
            setCommonData(data);
        }
    }


    private void setCommonData(ResInfo data) {

        // All four sizes are converted from dp, taken from integer resources, and passed with
        // itemWidth to BizUtils.setViewHeightAndWidth on each bind.
        BizUtils.setViewHeightAndWidth(ll_new_normal, itemWidth,
                ScreenUtils.dp2PxInt(context, context.getResources().getInteger(R.integer.news_single_img_screen_width)),
                ScreenUtils.dp2PxInt(context, context.getResources().getInteger(R.integer.news_single_img_width)),
                ScreenUtils.dp2PxInt(context, context.getResources().getInteger(R.integer.news_single_img_height)));

        setItemColors(data);

        //设置文字相关
        tv_news_normal_title.setText(data.getTitle());
        tv_news_normal_date.setText(data.getReltime());

        //ui默认
        tv_news_normal_comment.setVisibility(View.GONE);
        // Every optional view is hidden first so a recycled row starts from a known state. The
        // branches below then show only what this item needs.
        ll_new_normal.setVisibility(View.GONE);
        tv_news_normal_flag.setVisibility(View.GONE);
        iv_news_normal_flag.setVisibility(View.GONE);

        // Models 4 and 5 keep the read count hidden. Every other model shows it, filled by
        // BizUtils.showPageView.
        if (4 == data.getModel() || 5 == data.getModel()) {
            tv_news_normal_comment.setVisibility(View.GONE);
        } else {
            tv_news_normal_comment.setVisibility(View.VISIBLE);
            BizUtils.showPageView(tv_news_normal_comment, data);
        }
        if (isSearchItem) {
            tv_news_normal_flag.setVisibility(View.GONE);
            iv_news_normal_flag.setVisibility(View.GONE);
        } else {
            BizUtils.setFlag(tv_news_normal_flag, iv_news_normal_flag, data.getFlag());
        }
        // The thumbnail block appears only for a non-null, non-empty image URL. Otherwise it stays
        // gone and the row is text only.
        if (data.getImage() != null && !data.getImage().equals("")) {
            ll_new_normal.setVisibility(View.VISIBLE);
            // The crop request uses the fixed thumbnail size from resources rather than itemWidth.
            // DiskCacheStrategy.RESULT makes Glide cache the transformed image instead of the
            // source.
            Glide.with(getContext()).load(BizUtils.getCropImageUrl(ScreenUtils.dp2PxInt(context, context.getResources().getInteger(R.integer.news_single_img_width)),
                    ScreenUtils.dp2PxInt(context, context.getResources().getInteger(R.integer.news_single_img_height)),
                    data.getImage())).diskCacheStrategy(DiskCacheStrategy.RESULT).into(iv_news_normal);
        } else {
            ll_new_normal.setVisibility(View.GONE);
        }
    }

    private void setItemColors(ResInfo data) {
        tv_news_normal_title.setTextColor(context.getResources().getColor(R.color.news_item_text_color_default));
        // The title is reset to the default color before the read-cache check, so reuse never
        // carries an earlier read color across.
        if (BizUtils.getReadCacheHashList().containsKey(data.getId())) {
            tv_news_normal_title.setTextColor(context.getResources().getColor(R.color.news_item_text_color_read));
        }
    }
}
