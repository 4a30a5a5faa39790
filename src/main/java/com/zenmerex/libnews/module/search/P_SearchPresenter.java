/*
 * Loads hot tags once the presenter is created and runs paged news searches for the text in the
 * fragment's I_SearchView, feeding results into the list adapter. A refresh asks for the newest
 * page with an empty lastId; load-more passes the id of the last item and the "farther" direction.
 * Each search unsubscribes the one still pending, and both subscriptions are dropped in onDestroy.
 * hasNextPager, set from the size of the last successful page, and the adapter's count together
 * decide in onLoadMore whether another page is requested.
 */
package com.zenmerex.libnews.module.search;

import android.os.Bundle;
import android.text.TextUtils;

import com.zenmerex.af.common.util.TimeUtils;
import com.zenmerex.gaf.mvp.expansion.list.BeamListFragmentPresenter;
import com.zenmerex.libnews.model.APIClient;
import com.zenmerex.libnews.module.ModuleMgr;
import com.zenmerex.libnews.utils.BaseServiceResponse;
import com.zenmerex.libnews.utils.BizUtils;
import com.zenmerex.newsapi.domain.ResInfo;
import com.zenmerex.newsapi.domain.news.R_news_hot;
import com.zenmerex.newsapi.domain.news.R_news_search;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 描述：搜索主界面
 */
public class P_SearchPresenter extends BeamListFragmentPresenter<F_SearchFragment, ResInfo> implements RecyclerArrayAdapter.OnItemClickListener {
    private Subscription subscriptionHot;
    private Subscription subscriptionSearch;
    /**
     * Kept from onCreate so callbacks can reach the fragment's list view and I_SearchView.
     */
    private F_SearchFragment view;

    @Override
    protected void onCreate(F_SearchFragment view, Bundle savedState) {
        super.onCreate(view, savedState);
        this.view = view;
        // Tags are requested once per presenter creation; a failed request is ignored and the tag
        // area stays hidden.
        requestTags();
    }

    private void requestTags() {
        subscriptionHot = APIClient.getInstance().news_hot()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseServiceResponse<R_news_hot>() {
                    @Override
                    public void onNext(R_news_hot r_news_hot) {
                        view.setLayoutTagData(r_news_hot);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // A refresh always reloads from the newest page.
        loadDataIsFirst(true);
    }

    @SuppressWarnings("unchecked")
    public void loadDataIsFirst(boolean p_isfirst) {
        String world = "";
        if (view.getI_searchView() != null) {
            world = view.getI_searchView().getWorld();
        }
        // With no search text nothing is requested and the list stays as it is.
        if (!TextUtils.isEmpty(world)) {
            String lastId = "";
            // A first load or an empty list shows the progress view and sends an empty lastId;
            // otherwise the last item's id marks where the next page begins.
            if (p_isfirst || getAdapter().getCount() <= 0) {//第一次进入和下拉刷新都从最新开始获取新闻
                view.getListView().showProgress();
            } else {
                lastId = getAdapter().getItem(getAdapter().getCount() - 1).getId();
            }
            // A new search or page drops the answer of the one still on its way.
            unSubScibeSearch();
            subscriptionSearch = APIClient.getInstance().news_search(world, lastId, p_isfirst ? "nearer" : "farther")
                    .observeOn(AndroidSchedulers.mainThread())
                    .cache()
                    .subscribe(new BaseServiceResponse<R_news_search>() {
                        @Override
                        public void onNext(R_news_search r_news_search) {
                            view.getListView().showRecycler();
                            // A page of at least 20 items sets hasNextPager, so a 20-item page
                            // allows another load while a 12-item page ends paging.
                            if (r_news_search.isSucceed()) {
                                //设置是否有下一页
                                hasNextPager = r_news_search.getData().getList().size() >= 20;
                                // Each item's reltime is rewritten with BizUtils.dateConversion
                                // against the response's ts before the items reach the adapter.
                                for (int i = 0; i < r_news_search.getData().getList().size(); i++) {
                                    r_news_search.getData().getList().get(i).setReltime(
                                            BizUtils.dateConversion(r_news_search.getData().getList().get(i).getReltime(), r_news_search.getTs()));
                                }
                                if (p_isfirst)//第一次从远获取，需要清空原来的列表
                                {
                                    // Only a first-page answer replaces the list; later pages are
                                    // appended.
                                    getAdapter().clear();
                                }
                                getAdapter().addAll(r_news_search.getData().getList());
                                getAdapter().setOnItemClickListener(P_SearchPresenter.this);
                            } else {
                                // A failed reply pauses load-more on later pages but shows the
                                // error view on a first page, so existing results stay visible
                                // when only a next page fails.
                                if (!p_isfirst) {
                                    getAdapter().pauseMore();
                                } else {
                                    try {
                                        getView().showError(null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // Same split as for an unsuccessful reply, after the progress view
                            // gives way to the list.
                            view.getListView().showRecycler();
                            if (!p_isfirst) {
                                getAdapter().pauseMore();
                            } else {
                                getView().showError(e);
                            }
                        }
                    });
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unSubScribeSubscriptions();
    }

    private void unSubscribeHot() {
        if (subscriptionHot != null && !subscriptionHot.isUnsubscribed()) {
            subscriptionHot.unsubscribe();
        }
    }

    private void unSubScribeSubscriptions() {
        unSubscribeHot();
        unSubScibeSearch();
    }

    private void unSubScibeSearch() {
        if (subscriptionSearch != null && !subscriptionSearch.isUnsubscribed()) {
            subscriptionSearch.unsubscribe();
        }
    }

    /**
     * Starts false and is only set by a successful search reply.
     */
    private boolean hasNextPager = false;

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        //当前没有数据的时候不能加载更多
        if (getAdapter().getCount() == 0) {
            return;
        }
        //数量不是整页的倍数时停止加载
        else if (getAdapter().getCount() % 20 > 0) {
            // With 35 items, 35 % 20 is 15, so the last page was partial and loading stops; with
            // 40 items this check passes and hasNextPager decides.
            getAdapter().stopMore();
            return;
        } else if (!hasNextPager) {
            getAdapter().stopMore();
            return;
        } else {
            loadDataIsFirst(false);
        }
    }

    /**
     * 文章点击触发 事件
     */
    @Override
    public void onItemClick(int position) {
        // Negative positions and null items are ignored.
        if (position >= 0) {
            ResInfo newsInfo = getAdapter().getItem(position);
            if (newsInfo == null) {
                return;
            }
            // The item's id is stored with today's date and saved before the adapter redraw, so
            // the redrawn rows can reflect it; the tap is then handed to ModuleMgr.doAction with
            // the same item.
            BizUtils.getReadCacheHashList().putInformation(newsInfo.getId(), TimeUtils.getCurrentDate(TimeUtils.dateFormatYMD));
            BizUtils.getReadCacheHashList().save();
            getAdapter().notifyDataSetChanged();//刷新已读文章
            ModuleMgr.doAction(view.getContext(), getAdapter().getItem(position));
        }
    }
}
