/*
 * Reports a share of the item identified by infoId by subscribing to APIClient's news_rb_share
 * Observable, with events delivered on the Android main thread. The returned Subscription lets the
 * caller unsubscribe.
 */
package com.zenmerex.libnews.utils;

import com.zenmerex.libnews.model.APIClient;
import com.zenmerex.newsapi.domain.news.R_news_video;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 类名称：分享统计工具类
 */
public class ShareCallbackUtils {

    public ShareCallbackUtils() {
    }

    /**
     * 分享的infoId传过来
     *
     * @param infoId
     */
    public Subscription shareCallback(final String infoId) {
        Observable<R_news_video> callback = APIClient.getInstance().news_rb_share(infoId);
        return callback.observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseServiceResponse<R_news_video>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            // Does not call super, so any error handling in the base response class is skipped and
            // a failed share passes silently.
            @Override
            public void onError(Throwable e) {
                //分享失败
            }
        });
    }

}
