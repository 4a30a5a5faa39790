/*
 * A list header holding one ImageView for the focus item's first picture. The image spans the
 * screen width, and its height follows the ratio of two integer resources. A cropped image of
 * exactly that size is requested and loaded with Glide. All work happens in onCreateView, and
 * onBindView is empty, so rebinding never reloads the image.
 */
package com.zenmerex.libnews.module.specialcolumnlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenmerex.af.common.util.ScreenUtils;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.utils.BizUtils;
import com.zenmerex.newsapi.domain.ResInfo;
import com.zenmerex.newsapi.domain.ResPicture;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class SpecialTitleItemView implements RecyclerArrayAdapter.ItemView {

    private final ResInfo resInfo;

    public SpecialTitleItemView(ResInfo resInfo) {
        this.resInfo = resInfo;
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        // The layout's root must be an ImageView, or this cast fails.
        ImageView view = (ImageView) LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_specialcolumn_title, parent, false);
        int itemWidth = ScreenUtils.getScreenWidth(parent.getContext());
        int w = parent.getContext().getResources().getInteger(R.integer.specialcolumn_img_width);
        int h = parent.getContext().getResources().getInteger(R.integer.specialcolumn_img_height);
        int sw = ScreenUtils.getScreenWidth(parent.getContext());
        //重设头图的尺寸
        BizUtils.setViewHeightAndWidth(view, sw, w, w, h);
        // Integer arithmetic truncates. For example, width 1080 with w 16 and h 9 gives 1080 * 9 /
        // 16 = 607.
        int imageHeitht = itemWidth * h / w;
        // The focus item must have at least one picture. RESULT caches the resized image rather
        // than the source.
        Glide.with(parent.getContext()).load(BizUtils.getCropImageUrl(itemWidth, imageHeitht, resInfo.getPics().get(0).getUrl())).diskCacheStrategy(DiskCacheStrategy.RESULT).into(view);
        return view;
    }

    @Override
    public void onBindView(View headerView) {
    }


}
