/*
 * Binds one ResInfo item into a video row that has a cover image, a title, and either a live badge
 * or a duration, a play count and a share icon. The constructor looks up all views once and fixes
 * itemWidth. Each setData call sizes the cover area, picks the live or normal layout from the
 * item's model, and may attach a share click handler that captures the bound item. The bind then
 * starts a cropped Glide load and stores the item in a map tagged on the image's parent view.
 */
package com.zenmerex.libnews.module.newslist.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenmerex.af.common.util.ScreenUtils;
import com.zenmerex.af.common.util.ViewUtils;
import com.zenmerex.libnews.NewsSDK;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.base.IShareSuccessCallback;
import com.zenmerex.libnews.base.SocializeShareEntry;
import com.zenmerex.libnews.utils.BizUtils;
import com.zenmerex.newsapi.domain.ResInfo;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import java.util.HashMap;

public class VH_NewsViedoViewHolder extends BaseViewHolder<ResInfo> {

    private final TextView tv_video_title;
    private final TextView tv_video_read;
    private final TextView tv_video_time;
    private final TextView tv_video_live;
    private final ImageView iv_video_img;
    private final RelativeLayout rl_video_item;
    private final RelativeLayout rl_video_live;
    private final ImageView video_item_shar_iv;
    /**
     * Screen width less 20 dp in pixels, e.g. 1020 on a 1080 px screen where 20 dp is 60 px. It is
     * used for the cover crop size, not for sizing rl_video_item.
     */
    private final int itemWidth;
    private final Context context;

    public VH_NewsViedoViewHolder(ViewGroup viewGroup) {
        super(viewGroup, R.layout.item_news_video);
        context = viewGroup.getContext();
        tv_video_title = (TextView) itemView.findViewById(R.id.tv_video_title);
        tv_video_read = (TextView) itemView.findViewById(R.id.tv_video_read);
        tv_video_time = (TextView) itemView.findViewById(R.id.tv_video_time);
        tv_video_live = (TextView) itemView.findViewById(R.id.tv_video_live);
        iv_video_img = (ImageView) itemView.findViewById(R.id.iv_video_img);
        rl_video_item = (RelativeLayout) itemView.findViewById(R.id.rl_video_item);
        rl_video_live = (RelativeLayout) itemView.findViewById(R.id.rl_video_live);
        video_item_shar_iv = (ImageView) itemView.findViewById(R.id.video_item_shar_iv);
        itemWidth = ScreenUtils.getScreenWidth(viewGroup.getContext()) - ScreenUtils.dp2PxInt(viewGroup.getContext(), 20.0F);
    }

    @Override
    public void setData(final ResInfo data) {
        super.setData(data);
        if (data != null) {
            // The item container is sized against the full screen width, not itemWidth, using the
            // raw video width and height resources.
            ViewUtils.setViewHeight(rl_video_item, ScreenUtils.getScreenWidth(context),
                    context.getResources().getInteger(R.integer.video_image_width),
                    context.getResources().getInteger(R.integer.video_image_height));
            setItemColors(data);
            tv_video_title.setText(data.getTitle());
            // Model 17 shows only the live views and hides the duration, play count and share
            // icon. Every other model does the reverse. Each view's visibility is set on both
            // paths because the holder is reused.
            if (data.getModel() == 17) {
                tv_video_time.setVisibility(View.GONE);
                tv_video_live.setVisibility(View.VISIBLE);
                rl_video_live.setVisibility(View.VISIBLE);
                tv_video_read.setVisibility(View.GONE);
                video_item_shar_iv.setVisibility(View.GONE);
            } else {
                tv_video_live.setVisibility(View.GONE);
                rl_video_live.setVisibility(View.GONE);
                tv_video_time.setVisibility(View.VISIBLE);
                tv_video_read.setVisibility(View.VISIBLE);
                // The share icon is shown only when BizUtils.showShareIcon() allows it.
                if (BizUtils.showShareIcon()) {
                    video_item_shar_iv.setVisibility(View.VISIBLE);

                    // The click handler is attached only when the row's context is an Activity,
                    // because the share call below needs an Activity.
                    if (context instanceof Activity) {
                        video_item_shar_iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The share entry is built at click time from the item captured by
                                // this bind, so a later rebind installs a new handler with its own
                                // item.
                                SocializeShareEntry shareEntry = new SocializeShareEntry();
                                String title = data.getTitle();
                                String desc = data.getDesc();
                                String url = data.getShareurl();
                                // The share thumbnail is a separate crop of the same image, sized
                                // by the share thumb resources rather than by the row.
                                String thumb = BizUtils.getCropImageUrl(context.getResources().getInteger(R.integer.share_media_thumb_width), context.getResources().getInteger(R.integer.share_media_thumb_height), data.getImage());

                                shareEntry.setTitle(title);
                                shareEntry.setText(desc);
                                shareEntry.setTargetUrl(url);
                                shareEntry.setImagePath(thumb);

                                // On a reported successful share, the item's id is handed to
                                // BizUtils.shareCallback.
                                shareEntry.setSuccessCallback(new IShareSuccessCallback() {
                                    @Override
                                    public void success() {
                                        BizUtils.shareCallback(data.getId());
                                    }
                                });

                                NewsSDK.Default.getISocializeShare().share(((Activity)context), shareEntry);
                            }
                        });
                    }
                } else {
                    video_item_shar_iv.setVisibility(View.GONE);
                }
                // Duration and play count are formatted by BizUtils and are only set on the
                // non-live path, where these views are visible.
                tv_video_time.setText(BizUtils.videoDurationDisplay(data.getDuration()));
                BizUtils.showRecount(tv_video_read, data.getPlaycount());
            }

            //设置图片显示
            int realHeight = itemWidth * 400 / 710;
            // The crop keeps a fixed 400:710 ratio by integer division: itemWidth 1020 gives
            // 1020*400/710 = 574. RESULT caching keeps the transformed image on disk.
            Glide.with(getContext()).load(BizUtils.getCropImageUrl(itemWidth, realHeight, data.getImage())).diskCacheStrategy(DiskCacheStrategy.RESULT).into(iv_video_img);
            // The bound item is stored under the key "data" in a new map set as the tag of the
            // cover image's parent view. Each bind replaces the previous tag.
            HashMap<String,Object> objectHashMap = new HashMap<>();
            objectHashMap.put("data", data);
            ((View) iv_video_img.getParent()).setTag(objectHashMap);
        }
    }

    private void setItemColors(ResInfo data) {
        tv_video_title.setTextColor(context.getResources().getColor(R.color.news_item_text_color_default));
        // The default color is applied before the read-cache check, so a reused row shows the read
        // color only for ids in BizUtils' read cache.
        if (BizUtils.getReadCacheHashList().containsKey(data.getId())) {
            tv_video_title.setTextColor(context.getResources().getColor(R.color.news_item_text_color_read));
        }
    }
}
