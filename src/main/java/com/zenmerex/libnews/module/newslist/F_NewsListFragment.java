/*
 * Shows one channel's news list, taken from the "fChannel" argument. On creation it hooks the
 * activity's video view to the list, sets a retry handler on the network error view and loads the
 * channel. updateNewsList shows cached news and focus items through the presenter, and starts a
 * network refresh when the channel is due for update or nothing is cached, but only while the page
 * is visible. Row layouts are chosen from each item's style. Lifecycle hooks finish video on pause
 * and refresh after a long stop.
 */
package com.zenmerex.libnews.module.newslist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenmerex.gaf.mvp.bijection.RequiresPresenter;
import com.zenmerex.gaf.mvp.expansion.list.ListConfig;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.base.BizBeamListFragment;
import com.zenmerex.libnews.module.newslist.adapter.VH_NewsLargeViewHolder;
import com.zenmerex.libnews.module.newslist.adapter.VH_NewsNormalViewHolder;
import com.zenmerex.libnews.module.newslist.adapter.VH_NewsThreePicViewHolder;
import com.zenmerex.libnews.module.newslist.adapter.VH_NewsViedoViewHolder;
import com.zenmerex.libnews.module.videolive.V_DjVideoView;
import com.zenmerex.libnews.utils.BizUtils;
import com.zenmerex.libnews.utils.MyDiskLruCache;
import com.zenmerex.newsapi.domain.ResChannel;
import com.zenmerex.newsapi.domain.ResInfo;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

@RequiresPresenter(P_NewsListPresenter.class)
public class F_NewsListFragment extends BizBeamListFragment<P_NewsListPresenter, ResInfo> {
    private V_DjVideoView mVideoView;
    private long pauserTime = 0;
    /**
     * Maps a position key to a view, readable through getAdpView and getVideoAdpListView; nothing
     * in this class adds entries.
     */
    private final HashMap<String, View> videoAdpListView = new HashMap<>();
    public ResChannel mChannel = null;

    @Override
    protected ListConfig getConfig() {
        return super.getConfig().setLoadmoreAble(true).setRefreshAble(true).setNoMoreAble(true).setErrorAble(true);
    }

    public V_DjVideoView getmVideoView() {
        return mVideoView;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The video view is looked up in the host activity rather than in this fragment's layout,
        // so pages hosted by the same activity reach the same player.
        mVideoView = (V_DjVideoView) getActivity().findViewById(R.id.listVideoView);
        mVideoView.listInitVideoView(getListView(), getActivity(), getPresenter());

        LinearLayout ll_neterror = (LinearLayout) view.findViewById(R.id.ll_neterror);
        // Retry shows progress, reloads the banner and then refreshes the list with the spinner
        // on.
        ll_neterror.setOnClickListener(v -> {
            getListView().showProgress();
            getPresenter().getBanner();
            getListView().setRefreshing(true);
            getPresenter().onRefresh();
        });

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getContext());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        getListView().setLayoutManager(mLinearLayoutManager);

        // This local shadows the field; updateNewsList copies it into the field.
        ResChannel mChannel = (ResChannel) getArguments().getSerializable("fChannel");
        updateNewsList(mChannel);
        return view;
    }

    public void updateNewsList(ResChannel mChannel) {
        this.mChannel = mChannel;
        // Before the list view exists, only the channel is stored. setUserVisibleHint can reach
        // here before onCreateView.
        if (getListView() == null) return;
        ArrayList<ResInfo> newsList = (ArrayList<ResInfo>) MyDiskLruCache.read(getListView().getContext(), "List", "newslist" + mChannel.getId());
        ArrayList<ResInfo> focusList = (ArrayList<ResInfo>) MyDiskLruCache.read(getListView().getContext(), "List", "newsfocus" + mChannel.getId());
        // A refresh needs the page to be visible, plus either the "XW"+id key due for update or
        // both caches empty. With both caches empty the spinner is turned off; with cached data,
        // that data is shown first with the spinner on. The key is marked as sent before
        // refreshing.
        if ((BizUtils.isUpdateNewsList("XW" + mChannel.getId()) || (newsList == null && focusList == null)) && getUserVisibleHint()) {
            BizUtils.setSendUpdateNewsListMap("XW" + mChannel.getId());
            if (newsList == null && focusList == null) getListView().setRefreshing(false);
            else {
                getPresenter().cacheListView(newsList, focusList);
                getListView().setRefreshing(true);
            }
            getPresenter().onRefresh();
        } else getPresenter().cacheListView(newsList, focusList);
    }

    @Override
    public int getViewType(int position) {
        return getPresenter().getAdapter().getItem(position).getStyle();
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup viewGroup, int viewtype) {
        // Style 1 is a normal row, 2 is three pictures, 3 is large and 4 is video; any other value
        // falls back to the normal row.
        return viewtype == 1 ? new VH_NewsNormalViewHolder(viewGroup)
                : viewtype == 2 ? new VH_NewsThreePicViewHolder(viewGroup)
                : viewtype == 3 ? new VH_NewsLargeViewHolder(viewGroup)
                : viewtype == 4 ? new VH_NewsViedoViewHolder(viewGroup)
                : new VH_NewsNormalViewHolder(viewGroup);
    }

    void videoFinish() {
        // The player is stopped only when it is showing and this page is the visible one, so
        // pausing a hidden page leaves the visible page's video alone.
        if (mVideoView != null && mVideoView.getVisibility() == View.VISIBLE && getUserVisibleHint())
            mVideoView.onVideoFinish();
    }

    @Override
    public void onPause() {
        super.onPause();
        videoFinish();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Timed from onStop rather than onPause, so a pause without a stop never starts the idle
        // timer.
        pauserTime = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only when visible, stopped for at least 20 minutes (1,200,000 ms) and due for
        // update. pauserTime is reset to 0 on both branches, so a later resume without a new stop
        // never refreshes.
        if (getUserVisibleHint() && pauserTime != 0 && System.currentTimeMillis() - pauserTime >= 1000 * 60 * 20 && BizUtils.isUpdateNewsList("XW" + mChannel.getId())) {
            pauserTime = 0;
            getPresenter().onRefresh();
        } else pauserTime = 0;
    }

    public View getAdpView(String position) {
        return videoAdpListView.get(position);
    }

    public HashMap<String, View> getVideoAdpListView() {
        return videoAdpListView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each visibility change reruns the cache and refresh check, so swiping to a page can
        // start its refresh.
        updateNewsList(mChannel);
    }

}
