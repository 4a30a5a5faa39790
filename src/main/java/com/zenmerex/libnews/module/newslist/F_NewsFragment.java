/*
 * Hosts the channel tabs and pager of the news section. onActivityCreated shows a progress page
 * offset below the toolbar, binds the pager to the tab strip and its scroll container, and only
 * then calls the base class. When setData receives a successful channel result, the pager gets a
 * new adapter with one page per channel, and that result is written to the disk cache.
 */
package com.zenmerex.libnews.module.newslist;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.zenmerex.gaf.mvp.bijection.RequiresPresenter;
import com.zenmerex.gaf.mvp.expansion.BeamBaseActivity;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.base.BizBeamDataFragment;
import com.zenmerex.libnews.utils.MyDiskLruCache;
import com.zenmerex.newsapi.domain.ResChannel;
import com.zenmerex.newsapi.domain.news.RD_news_chnl;
import com.zenmerex.newsapi.domain.news.R_news_chnl;

import java.util.ArrayList;

/**
 * 新闻导航Fragment
 */
@RequiresPresenter(P_NewsPresenters.class)
public class F_NewsFragment extends BizBeamDataFragment<P_NewsPresenters, R_news_chnl> {

    private NewsViewPager viewpager;
    private TabLayout tabLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_news, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Push the progress page below the toolbar (and the status bar on API 21+)
        View progress = ((BeamBaseActivity) getActivity()).getExpansion().showProgressPage();
        // The cast assumes the progress view has margin-capable layout params. The top margin is
        // the toolbar height plus the status bar height; for example, a 56 px toolbar and a 24 px
        // status bar give 80 px.
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) progress.getLayoutParams();
        int topHeight = getResources().getDimensionPixelSize(R.dimen.default_toolbar_height);
        int statusbarHeight = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? getStatusBarHeight() : 0;
        margin.setMargins(0, topHeight + statusbarHeight, 0, 0);


        viewpager = (NewsViewPager) getView().findViewById(R.id.viewPager);
        tabLayout = (TabLayout) getView().findViewById(R.id.tab_layout);
        HorizontalScrollView tab_scroll = (HorizontalScrollView) getView().findViewById(R.id.tab_scroll);
        // init stores the tab layout and scroll view that tabScroll reads, and registers the page
        // listener, so it must run before any page is selected.
        viewpager.init(tabLayout, tab_scroll);
        tabLayout.setTabTextColors(ContextCompat.getColor(getContext(), R.color.gray),
                ContextCompat.getColor(getContext(), R.color.colorPrimary));
        super.onActivityCreated(savedInstanceState);
    }

    void channlChang(final ArrayList<ResChannel> news_chnl) {
        final Adp_MainPagerAdapter mMainPagerAdapter = new Adp_MainPagerAdapter(getChildFragmentManager(), news_chnl);
        // If setData runs before onActivityCreated has bound these views, the adapter built above
        // is dropped and the pager shows no channels.
        if (viewpager != null && tabLayout != null) {
            viewpager.setAdapter(mMainPagerAdapter);
            tabLayout.setupWithViewPager(viewpager);
        }
    }

    @Override
    public void setData(R_news_chnl data) {
        super.setData(data);
        if (data.isSucceed()) {
            channlChang(data.getData().getList());
            // The cache is written only on success, so a failed fetch leaves any earlier cached
            // channel list untouched.
            MyDiskLruCache.save(getContext(), "List", "topiclist", data);
        }
    }
}
