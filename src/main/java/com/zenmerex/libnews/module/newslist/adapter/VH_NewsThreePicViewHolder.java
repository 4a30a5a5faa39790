/*
 * Binds one ResInfo news item into a row with three side-by-side images, a title, a date, a read
 * count and a flag. initViews caches the views and itemWidth. Each setData call sizes the image
 * strip, colors the title, sets the text and toggles views. It then handles the three image slots
 * the same way, each either loading its cropped URL or being cleared. Call setIsSearchItem before
 * setData for it to apply to that bind.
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
import com.zenmerex.af.common.util.StringUtils;
import com.zenmerex.af.common.util.ViewUtils;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.utils.BizUtils;
import com.zenmerex.newsapi.domain.ResInfo;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class VH_NewsThreePicViewHolder<M> extends BaseViewHolder<ResInfo> {

    private TextView tv_news_three_date;
    private TextView tv_news_three_read;
    private TextView tv_news_three_title;
    private TextView tv_news_three_flag;
    private ImageView iv_news_three_one;
    private ImageView iv_news_three_two;
    private ImageView iv_news_three_three;
    private ImageView iv_news_three_flag;
    private LinearLayout ll_new_three;
    private int itemWidth;
    /**
     * When true, the bind hides both flag views instead of calling BizUtils.setFlag.
     */
    private boolean isSearchItem = false;
    private Context context;

    public VH_NewsThreePicViewHolder(ViewGroup viewGroup) {
        super(viewGroup, R.layout.item_news_three_image);
        initViews(viewGroup);
    }

    //用于扩展viewholder
    protected VH_NewsThreePicViewHolder(ViewGroup parent, @LayoutRes int layoutId) {
        // Subclass hook. The inflated layout must provide all the ids initViews casts, including
        // the three image views and ll_new_three.
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        initViews(parent);
    }

    public void setIsSearchItem(boolean isSearchItem) {
        this.isSearchItem = isSearchItem;
    }

    private void initViews(ViewGroup viewGroup) {
        context = viewGroup.getContext();
        tv_news_three_date = (TextView) itemView.findViewById(R.id.tv_news_three_date);
        tv_news_three_read = (TextView) itemView.findViewById(R.id.tv_news_three_read);
        tv_news_three_title = (TextView) itemView.findViewById(R.id.tv_news_three_title);
        tv_news_three_flag = (TextView) itemView.findViewById(R.id.tv_news_three_flag);
        iv_news_three_one = (ImageView) itemView.findViewById(R.id.iv_news_three_1);
        iv_news_three_two = (ImageView) itemView.findViewById(R.id.iv_news_three_2);
        iv_news_three_three = (ImageView) itemView.findViewById(R.id.iv_news_three_3);
        iv_news_three_flag = (ImageView) itemView.findViewById(R.id.iv_news_three_flag);
        ll_new_three = (LinearLayout) itemView.findViewById(R.id.ll_new_three);
        // Screen width less 20 dp in pixels. It is shared by the strip sizing and by the per-image
        // crop size below.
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
        // The strip is sized from itemWidth against three image widths side by side and one image
        // height. Both raw values come straight from integer resources.
        ViewUtils.setViewHeight(ll_new_three, itemWidth, context.getResources().getInteger(R.integer.news_more_img_width) * 3,
                context.getResources().getInteger(R.integer.news_more_img_height));
        setItemColors(data);
        tv_news_three_title.setText(data.getTitle());
        tv_news_three_date.setText(data.getReltime());

        // Models 4 and 5 use INVISIBLE rather than GONE, so the read count keeps its space in the
        // layout while empty.
        if (4 == data.getModel() || 5 == data.getModel()) {
            tv_news_three_read.setVisibility(View.INVISIBLE);
        } else {
            tv_news_three_read.setVisibility(View.VISIBLE);
            BizUtils.showPageView(tv_news_three_read, data);
        }
        // Search rows never show a flag. Other rows let BizUtils.setFlag choose between the text
        // and image flag from data.getFlag().
        if (isSearchItem) {
            tv_news_three_flag.setVisibility(View.GONE);
            iv_news_three_flag.setVisibility(View.GONE);
        } else {
            BizUtils.setFlag(tv_news_three_flag, iv_news_three_flag, data.getFlag());
        }

        //设置3张图
        int realWidth = itemWidth / 3;
        // Each image gets a third of itemWidth and a fixed 132:196 height ratio, both by integer
        // division. For example, itemWidth 1060 gives realWidth 353 and realHeight 353*132/196 =
        // 237.
        int realHeight = realWidth * 132 / 196;
        // Each slot starts a load only when its own URL is non-empty; a slot without a URL is
        // cleared, so a recycled row shows no earlier item's image.
        if (StringUtils.areNotEmpty(data.getImage(0))) {
            Glide.with(getContext()).load(BizUtils.getCropImageUrl(realWidth, realHeight, data.getImage(0))).diskCacheStrategy(DiskCacheStrategy.RESULT).into(iv_news_three_one);
        } else {
            Glide.clear(iv_news_three_one);
        }
        if (StringUtils.areNotEmpty(data.getImage(1))) {
            Glide.with(getContext()).load(BizUtils.getCropImageUrl(realWidth, realHeight, data.getImage(1))).diskCacheStrategy(DiskCacheStrategy.RESULT).into(iv_news_three_two);
        } else {
            Glide.clear(iv_news_three_two);
        }
        if (StringUtils.areNotEmpty(data.getImage(2))) {
            Glide.with(getContext()).load(BizUtils.getCropImageUrl(realWidth, realHeight, data.getImage(2))).diskCacheStrategy(DiskCacheStrategy.RESULT).into(iv_news_three_three);
        } else {
            Glide.clear(iv_news_three_three);
        }
    }

    private void setItemColors(ResInfo data) {
        tv_news_three_title.setTextColor(context.getResources().getColor(R.color.news_item_text_color_default));
        // Reset first, then switch to the read color when BizUtils' read cache holds this id.
        // Without the reset, a recycled row could keep the wrong color.
        if (BizUtils.getReadCacheHashList().containsKey(data.getId())) {
            tv_news_three_title.setTextColor(context.getResources().getColor(R.color.news_item_text_color_read));
        }
    }
}
