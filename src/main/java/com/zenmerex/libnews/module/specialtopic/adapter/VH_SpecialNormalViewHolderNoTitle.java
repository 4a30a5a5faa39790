/*
 * Binds a ResInfo into the normal special item layout without a subtitle. setData adds nothing to
 * VH_NewsNormalViewHolder; the base class does all the binding.
 */
package com.zenmerex.libnews.module.specialtopic.adapter;

import android.view.ViewGroup;

import com.zenmerex.libnews.R;
import com.zenmerex.libnews.module.newslist.adapter.VH_NewsNormalViewHolder;
import com.zenmerex.newsapi.domain.ResInfo;

/**
 * 正常模式-无标题
 */
public class VH_SpecialNormalViewHolderNoTitle extends VH_NewsNormalViewHolder<ResInfo> {

    public VH_SpecialNormalViewHolderNoTitle(ViewGroup parent) {
        super(parent, R.layout.item_special_normal_no_subtitle);
    }

    @Override
    public void setData(ResInfo data) {
        super.setData(data);
    }
}
