/*
 * Loads a special column in two stages. First it requests the focus item for the pid, shows the
 * first one as a list header, and only then refreshes the news list. A refresh asks for "nearer"
 * items and replaces the list. Load-more asks for "farther" items after the last item's id, in
 * pages of 20. An item click records the item as read with today's date, then hands it to
 * ModuleMgr.
 */
package com.zenmerex.libnews.module.specialcolumnlist;

import android.os.Bundle;

import com.zenmerex.af.common.util.TimeUtils;
import com.zenmerex.gaf.mvp.expansion.list.BeamListFragmentPresenter;
import com.zenmerex.libnews.model.APIClient;
import com.zenmerex.libnews.module.ModuleMgr;
import com.zenmerex.libnews.utils.BaseServiceResponse;
import com.zenmerex.libnews.utils.BizUtils;
import com.zenmerex.newsapi.domain.ResInfo;
import com.zenmerex.newsapi.domain.news.R_news_focus;
import com.zenmerex.newsapi.domain.news.R_news_list;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import rx.android.schedulers.AndroidSchedulers;

public class P_SpecialcolumnPresenter extends BeamListFragmentPresenter<F_SpecialcolumFragment, ResInfo> implements RecyclerArrayAdapter.OnItemClickListener {
    /**
     * The fragment given in onCreate, used for the pid, its context and the host title callback.
     */
    private F_SpecialcolumFragment view;

    /**
     * False until a focus response succeeds. While false, every refresh retries the focus request
     * instead of loading the list.
     */
    private boolean photosIsOk = false;
    /**
     * True when the last list page held at least 20 items, meaning more may follow.
     */
    private boolean hasNextPager = false;

    @Override
    protected void onCreate(F_SpecialcolumFragment view, Bundle savedState) {
        super.onCreate(view, savedState);
        this.view = view;
        getAdapter().setOnItemClickListener(this);
        // Only the focus request starts here. The list load is triggered from its successful
        // onNext.
        requestPhotos();
    }

    private void requestPhotos() {
        APIClient.getInstance().news_focus(view.getPid())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseServiceResponse<R_news_focus>() {

            @Override
            public void onNext(R_news_focus r_news_focus) {
                // A succeeded response with an empty list adds no header but still goes on to load
                // the list.
                if (r_news_focus.isSucceed() && r_news_focus.getData().getList().size() > 0) {
                    getAdapter().removeAllHeader();
                    getAdapter().addHeader(new SpecialTitleItemView(r_news_focus.getData().getList().get(0)));
                }
                // Once this is set, refreshes skip the focus request and load the list directly. A
                // refused focus request shows the error view (a tap retries) instead of repeating.
                if (r_news_focus.isSucceed()) {
                    photosIsOk = true;
                    onRefresh();
                } else {
                    getView().showError(null);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                getView().showError(e);
            }
        });
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // super.onRefresh runs first in both branches, and only afterwards is the list or the
        // focus item requested.
        if (photosIsOk) {
            loadDataIsFirst(true);
        } else {
            requestPhotos();
        }
    }

    private void loadDataIsFirst(final boolean isRefresh) {
        // A refresh sends an empty id. Load-more sends the last item's id as the cursor for the
        // next, older page.
        String id = "";
        if (!isRefresh && getAdapter().getCount() > 0) {
            id = getAdapter().getItem(getAdapter().getCount() - 1).getId();
        }

        APIClient.getInstance().news_list("" + view.getPid(), id, isRefresh == true ? "nearer" : "farther")
                .observeOn(AndroidSchedulers.mainThread()).cache().subscribe(new BaseServiceResponse<R_news_list>() {
            @Override
            public void onNext(R_news_list r_news_list) {
                if (r_news_list.isSucceed()) {
                    // With 20 as the page size, 20 items set true and 13 set false.
                    hasNextPager = r_news_list.getData().getList().size() >= 20;
                    for (int i = 0; i < r_news_list.getData().getList().size(); i++) {
                        // Each item's reltime is converted against the response's server timestamp
                        // before the items reach the adapter.
                        r_news_list.getData().getList().get(i).setReltime(BizUtils.dateConversion(r_news_list.getData().getList().get(i).getReltime(), r_news_list.getTs()));
                    }
                    if (isRefresh) {
                        // The clear happens only inside a succeeded refresh, so a failed refresh
                        // keeps the old list.
                        getAdapter().clear();
                        if (view.getI_specialcolumnView() != null) {
                            view.getI_specialcolumnView().initToolbarTitle();
                        }
                    }
                    getAdapter().addAll(r_news_list.getData().getList());
                    getAdapter().notifyDataSetChanged();

                } else {
                    // A refused load-more pauses the footer so the user can retry, while a refused
                    // refresh shows the error view.
                    if (!isRefresh) {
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
                if (isRefresh) {
                    // A refresh failure with an empty list shows the error page. With items
                    // already shown, it only stops the spinner and keeps them.
                    if (getAdapter().getCount() == 0) {
                        getView().showError(e);
                    } else {
                        getView().stopRefresh();
                    }
                } else {
                    getAdapter().pauseMore();
                }
            }
        });

    }

    @Override
    public void onLoadMore() {
        // An empty list does nothing. A count that is not a multiple of 20 means the last page was
        // partial. For example, 45 % 20 = 5 stops loading, while 40 with hasNextPager loads the
        // next page.
        if (getAdapter().getCount() != 0) {
            if (getAdapter().getCount() % 20 > 0) {
                getAdapter().stopMore();
            } else {
                if (!hasNextPager) {
                    getAdapter().stopMore();
                } else {
                    loadDataIsFirst(false);
                }
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        if (position >= 0) {
            ResInfo item = getAdapter().getItem(position);
            if (item != null) {
                // The read mark is saved, and notifyDataSetChanged redraws the rows so read state
                // can show before ModuleMgr opens the item.
                BizUtils.getReadCacheHashList().putInformation(item.getId(), TimeUtils.getCurrentDate(TimeUtils.dateFormatYMD));
                BizUtils.getReadCacheHashList().save();
                getAdapter().notifyDataSetChanged();
                ModuleMgr.doAction(view.getContext(), getAdapter().getItem(position));
            }
        }
    }

}
