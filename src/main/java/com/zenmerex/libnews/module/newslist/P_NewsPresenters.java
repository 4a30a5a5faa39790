/*
 * Loads the channel list for the news fragment. Each refresh first shows the channels saved under
 * "topiclist" in the disk cache, then requests a fresh list. A fresh list is shown unless the
 * fragment reports a service error. On a network failure, the error view appears only when no
 * cached list exists.
 */
package com.zenmerex.libnews.module.newslist;

import android.os.Bundle;

import com.zenmerex.gaf.mvp.expansion.BeamBaseActivity;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.base.BizBeamDataFragmentPresenter;
import com.zenmerex.libnews.model.APIClient;
import com.zenmerex.libnews.utils.BaseServiceResponse;
import com.zenmerex.libnews.utils.MyDiskLruCache;
import com.zenmerex.newsapi.domain.news.R_news_chnl;

import rx.android.schedulers.AndroidSchedulers;

public class P_NewsPresenters extends BizBeamDataFragmentPresenter<F_NewsFragment, R_news_chnl> {
    @Override
    protected void onCreate(F_NewsFragment view, Bundle savedState) {
        super.onCreate(view, savedState);
    }

    @Override
    protected void onCreateView(F_NewsFragment view) {
        super.onCreateView(view);
    }

    /**
     * 获取缓存数据
     */
    private void cacheDate() {
        R_news_chnl r_news_chnl = null;
        // A cache hit dismisses the progress page, so cached channels appear before the network
        // reply.
        r_news_chnl = (R_news_chnl) MyDiskLruCache.read(getView().getContext(), "List", "topiclist");
        if (r_news_chnl != null) {
            //显示上次的栏目内容
            ((BeamBaseActivity) getView().getActivity()).getExpansion().dismissProgressPage();
            getView().channlChang(r_news_chnl.getData().getList());
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        cacheDate();//展示缓存
        APIClient.getInstance().news_chnl().observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseServiceResponse<R_news_chnl>() {
            @Override
            public void onNext(R_news_chnl r_newsChnl) {
                super.onNext(r_newsChnl);
                // The fragment only receives data when showServiceErrorDetails returns false.
                if (!getView().showServiceErrorDetails(r_newsChnl, R.color.activity_bg_color)) {
                    getView().setData(r_newsChnl);
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // The cache is read again here to choose between the error view and keeping the
                // cached channels.
                R_news_chnl r_news_chnl = (R_news_chnl) MyDiskLruCache.read(getView().getContext(), "List", "topiclist");
                if (getView().getActivity() instanceof BeamBaseActivity) {
                    if (r_news_chnl == null) {
                        getView().showMyError(R.color.activity_bg_color);
                    } else {
                        getView().dismissMyError();
                    }
                }
            }
        });
    }
}
