/*
 * Binds a ResInfo into the three-image special layout without a subtitle. setData adds nothing to
 * VH_NewsThreePicViewHolder, which does all of the actual binding.
 */
package com.zenmerex.libnews.module.specialtopic.adapter;

import android.view.ViewGroup;

import com.zenmerex.libnews.R;
import com.zenmerex.libnews.module.newslist.adapter.VH_NewsThreePicViewHolder;
import com.zenmerex.newsapi.domain.ResInfo;

/**
 * 图文模式-三图-无标题
 */
public class VH_SpecialThreePicViewHolderNoTitle extends VH_NewsThreePicViewHolder<ResInfo> {

    public VH_SpecialThreePicViewHolderNoTitle(ViewGroup parent) {
        super(parent, R.layout.item_special_three_image_no_subtitle);
    }

    @Override
    public void setData(ResInfo data) {
        super.setData(data);
    }
}
