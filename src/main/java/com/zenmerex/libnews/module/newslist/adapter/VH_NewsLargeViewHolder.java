/*
 * Binds one ResInfo news item into a row with one wide image, a title, a date, an optional read
 * count and a flag. initViews looks up the child views and fixes itemWidth once. Each setData call
 * then redraws the row from the item and starts a Glide load sized from itemWidth. isSearchItem is
 * read on every bind, so setIsSearchItem must be called before setData for it to count.
 */
package com.zenmerex.libnews.module.newslist.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenmerex.af.common.util.ScreenUtils;
import com.zenmerex.af.common.util.ViewUtils;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.utils.BizUtils;
import com.zenmerex.newsapi.domain.ResInfo;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

/**
 * Description	大图的viewholder
 */
public class VH_NewsLargeViewHolder<M> extends BaseViewHolder<ResInfo> {

    private TextView tv_large_title;
    private TextView tv_large_date;
    private TextView tv_large_read;
    private TextView tv_large_flag;
    private ImageView iv_large_image;
    private ImageView iv_large_flag;
    /**
     * When true, setCommonData hides both flag views instead of passing the item's flag to
     * BizUtils.setFlag.
     */
    private boolean isSearchItem = false;
    private int itemWidth;
    private Context context;

    public void setIsSearchItem(boolean isSearchItem) {
        this.isSearchItem = isSearchItem;
    }

    public VH_NewsLargeViewHolder(ViewGroup viewGroup) {
        super(viewGroup, R.layout.item_news_large);
        context = viewGroup.getContext();
        initViews(viewGroup);
    }

    //用于扩展viewholder
    protected VH_NewsLargeViewHolder(ViewGroup parent, @LayoutRes int layoutId) {
        // The given layout is inflated unattached and must hold the same view ids as
        // item_news_large, since initViews casts each lookup and setCommonData uses every view.
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        initViews(parent);
    }

    private void initViews(ViewGroup viewGroup) {
        context = viewGroup.getContext();
        tv_large_title = (TextView) itemView.findViewById(R.id.tv_large_title);
        tv_large_date = (TextView) itemView.findViewById(R.id.tv_large_date);
        tv_large_read = (TextView) itemView.findViewById(R.id.tv_large_read);
        tv_large_flag = (TextView) itemView.findViewById(R.id.tv_large_flag);
        iv_large_image = (ImageView) itemView.findViewById(R.id.iv_large_image);
        iv_large_flag = (ImageView) itemView.findViewById(R.id.iv_large_flag);
        // Row width in pixels: screen width less 20 dp, e.g. 1020 on a 1080 px screen where 20 dp
        // is 60 px.
        itemWidth = ScreenUtils.getScreenWidth(viewGroup.getContext()) - ScreenUtils.dp2PxInt(viewGroup.getContext(), 20.0F);
    }

    /**
     * Null data reaches the base class but leaves the views as the previous bind left them.
     */
    @Override
    public void setData(ResInfo data) {
        super.setData(data);
        if (data != null) {
            setCommonData(data);
        }
    }

    private void setCommonData(ResInfo data) {

        int imgWidth = context.getResources().getInteger(R.integer.news_large_img_width);
        int imgHeight = context.getResources().getInteger(R.integer.news_large_img_height);

        ViewUtils.setViewHeight(iv_large_image, itemWidth, ScreenUtils.dp2PxInt(context, imgWidth), ScreenUtils.dp2PxInt(context, imgHeight));
        setItemColors(data);
        tv_large_title.setText(data.getTitle());
        tv_large_date.setText(data.getReltime());
        // Models 4 and 5 take the read count out of the layout. Visibility is set on both paths
        // because the holder is reused.
        if (4 == data.getModel() || 5 == data.getModel()) {
            tv_large_read.setVisibility(View.GONE);
        } else {
            tv_large_read.setVisibility(View.VISIBLE);
            BizUtils.showPageView(tv_large_read, data);
        }
        if (isSearchItem) {
            tv_large_flag.setVisibility(View.GONE);
            iv_large_flag.setVisibility(View.GONE);
        } else {
            BizUtils.setFlag(tv_large_flag, iv_large_flag, data.getFlag());
        }

        //设置图片显示
        int realHeight = itemWidth * imgHeight /imgWidth ;
        // The crop height keeps the resource ratio with integer division: itemWidth 1020, height 9
        // and width 16 give 1020*9/16 = 573. news_large_img_width must not be zero.
        Glide.with(getContext()).load(BizUtils.getCropImageUrl(itemWidth, realHeight, data.getImage())).into(iv_large_image);
    }

    private void setItemColors(ResInfo data) {
        tv_large_title.setTextColor(context.getResources().getColor(R.color.news_item_text_color_default));
        // The default color is set first so a recycled row does not keep an earlier item's read
        // color. Ids found in BizUtils' read cache get the read color.
        if (BizUtils.getReadCacheHashList().containsKey(data.getId())) {
            tv_large_title.setTextColor(context.getResources().getColor(R.color.news_item_text_color_read));
        }
    }
}
