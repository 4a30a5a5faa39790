/*
 * Binds a ResInfo into the large-image special item layout without a subtitle. setData only
 * delegates to VH_NewsLargeViewHolder, so all binding logic lives in that base class.
 */
package com.zenmerex.libnews.module.specialtopic.adapter;

import android.view.ViewGroup;

import com.zenmerex.libnews.R;
import com.zenmerex.libnews.module.newslist.adapter.VH_NewsLargeViewHolder;
import com.zenmerex.newsapi.domain.ResInfo;

/**
 * 大图模式-无标题
 */
public class VH_SpecialLargeViewHolderNoTitle extends VH_NewsLargeViewHolder<ResInfo> {

    public VH_SpecialLargeViewHolderNoTitle(ViewGroup parent) {
        super(parent, R.layout.item_special_large_no_subtitle);
    }

    @Override
    public void setData(ResInfo data) {
        super.setData(data);
    }
}
