/*
 * A pull-to-refresh, load-more list of news items for one pid, whose loading is done by
 * P_SpecialcolumnPresenter. The fragment hands the presenter the pid from its arguments and the
 * host callback the activity set. It enables the list's refresh, load-more, no-more and error
 * views. Each item's style picks one of three news view holders.
 */
package com.zenmerex.libnews.module.specialcolumnlist;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.zenmerex.gaf.mvp.bijection.RequiresPresenter;
import com.zenmerex.gaf.mvp.expansion.list.ListConfig;
import com.zenmerex.libnews.base.BizBeamListFragment;
import com.zenmerex.libnews.module.newslist.adapter.VH_NewsLargeViewHolder;
import com.zenmerex.libnews.module.newslist.adapter.VH_NewsNormalViewHolder;
import com.zenmerex.libnews.module.newslist.adapter.VH_NewsThreePicViewHolder;
import com.zenmerex.newsapi.domain.ResInfo;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

@RequiresPresenter(P_SpecialcolumnPresenter.class)
public class F_SpecialcolumFragment extends BizBeamListFragment<P_SpecialcolumnPresenter, ResInfo> {

    /**
     * Cached on first read from the arguments.
     */
    private String pid;
    private I_SpecialcolumnView i_specialcolumnView;

    public I_SpecialcolumnView getI_specialcolumnView() {
        return i_specialcolumnView;
    }

    public void setI_specialcolumnView(I_SpecialcolumnView i_specialcolumnView) {
        this.i_specialcolumnView = i_specialcolumnView;
    }

    public String getPid() {
        // An empty cached value also triggers a fresh read. With no arguments, it returns null.
        if (TextUtils.isEmpty(pid)) {
            Bundle b = getArguments();
            if (b != null) {
                pid = b.getString("pid");
            }
        }
        return pid;
    }

    @Override
    protected ListConfig getConfig() {
        // The presenter depends on these states. Load-more calls onLoadMore, no-more backs
        // stopMore, and the error view backs showError.
        return super.getConfig().setLoadmoreAble(true).setRefreshAble(true).setNoMoreAble(true).setErrorAble(true);
    }

    @Override
    public int getViewType(int type) {
        // The parameter is used as an adapter position, and that item's style becomes the view
        // type.
        return getPresenter().getAdapter().getItem(type).getStyle();
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup viewGroup, int viewtype) {
        // Style 2 gives the three-picture holder and 3 gives the large holder. Styles 1, 4 and any
        // other value, such as 5, give the normal holder.
        return viewtype == 1 ? new VH_NewsNormalViewHolder(viewGroup)
                : viewtype == 2 ? new VH_NewsThreePicViewHolder(viewGroup)
                : viewtype == 3 ? new VH_NewsLargeViewHolder(viewGroup)
                : viewtype == 4 ? new VH_NewsNormalViewHolder(viewGroup)
                : new VH_NewsNormalViewHolder(viewGroup);
    }

}
