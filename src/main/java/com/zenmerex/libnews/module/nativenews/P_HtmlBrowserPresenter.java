/*
 * Loads an article by id through APIClient and delivers the response to the fragment on the main
 * thread. On success it builds the ResInfo the activity uses for favoriting, makes the host
 * activity's toolbar buttons visible and wires the share icon. Every subscription, including those
 * started by share success callbacks, goes into one CompositeSubscription that onDestroy
 * unsubscribes. It also supplies an IME listener that pauses video when the comment keyboard
 * opens.
 */
package com.zenmerex.libnews.module.nativenews;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.zenmerex.gaf.mvp.expansion.data.BeamDataFragmentPresenter;
import com.zenmerex.libnews.NewsSDK;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.base.SocializeShareEntry;
import com.zenmerex.libnews.model.APIClient;
import com.zenmerex.libnews.utils.BaseServiceResponse;
import com.zenmerex.libnews.utils.BizUtils;
import com.zenmerex.libnews.view.CommentBanner;
import com.zenmerex.newsapi.domain.ResArticle;
import com.zenmerex.newsapi.domain.ResInfo;
import com.zenmerex.newsapi.domain.news.R_news_getarticle;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class P_HtmlBrowserPresenter extends BeamDataFragmentPresenter<F_HtmlBrowserFragment, R_news_getarticle> {

    /**
     * Once unsubscribed in onDestroy, RxJava unsubscribes any subscription added afterwards right
     * away.
     */
    private final CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    /**
     * Kept for the share success callback, which reports against this id.
     */
    private String id = "";
    private ResArticle article = null;
    /**
     * Null until an article has loaded successfully; the activity reads it through getResInfo on a
     * favorite click.
     */
    private ResInfo info;

    public void onRefresh(String id) {
        this.id = id;
        Observable<R_news_getarticle> r_news_getarticleObservable = APIClient.getInstance().news_getarticle(id, "");
        Subscription subscription = r_news_getarticleObservable.observeOn(AndroidSchedulers.mainThread())
                .cache()
                .subscribe(new BaseServiceResponse<R_news_getarticle>() {
                    @Override
                    public void onNext(R_news_getarticle r_news_getarticle) {
                        super.onNext(r_news_getarticle);

                        // The view gets every response, error ones included; only non-error
                        // responses build the ResInfo and reveal the toolbar and share buttons.
                        getView().setData(r_news_getarticle);
                        //如果前面访问的URL不正确就不显示这些按钮了
                        if (!r_news_getarticle.isError()) {
                            article = r_news_getarticle.getData().getArticle();
                            setResInfo(article);
                            showToolBarButton();
                            //标题右侧的分享图标设置
                            initShare();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // An exception thrown by the view is printed and swallowed so the error
                        // path does not rethrow.
                        try {
                            getView().setNetError();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * 为了收藏 要用到id title 等参数 所以构建了ResInfo
     *
     * @param article
     */
    public void setResInfo(ResArticle article) {
        // A fresh ResInfo is built per load with model fixed at 2, which the activity sends to
        // collect as the string "2".
        this.info = new ResInfo();
        info.setTitle(article.getTitle());
        info.setId(article.getId());
        info.setPics(article.getPics());
        info.setModel(2);
    }
    public ResInfo getResInfo(){
        return this.info;
    }

    /**
     * 标题右侧的分享
     */
    private void initShare() {
        // Sharing is wired only when an article is loaded, the host is an A_HtmlBrowserActivity
        // and BizUtils.showShareIcon allows it.
        if (article != null) {
            FragmentActivity activity = getView().getActivity();
            if (activity instanceof A_HtmlBrowserActivity) {
                //标题右侧的分享图标设置
                A_HtmlBrowserActivity act = (A_HtmlBrowserActivity) activity;
                if (BizUtils.showShareIcon()) {
                    initShare(act.ic_share, article);
                }
            }
        }
    }

    /**
     * 控制标题显示收藏和分享
     */
    public void showToolBarButton() {
        // Unlike initShare, this casts the host without checking its type, so it expects an
        // A_HtmlBrowserActivity.
        if (null != getView().getActivity()) {
            (((A_HtmlBrowserActivity) getView().getActivity())).ic_fav.setVisibility(View.VISIBLE);
            (((A_HtmlBrowserActivity) getView().getActivity())).ic_share.setVisibility(View.VISIBLE);
           (((A_HtmlBrowserActivity) getView().getActivity())).iv_size.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化标题右侧的分享的参数
     *
     * @param view
     * @param article
     */
    public void initShare(View view, ResArticle article) {
        SocializeShareEntry shareEntry = new SocializeShareEntry();
        shareEntry.setTitle(article.getTitle());
        shareEntry.setText(article.getDesc());
        shareEntry.setTargetUrl(article.getShareurl());
        // The thumbnail URL is cropped to the width and height given by the share_media_thumb
        // integer resources.
        String imagePath =
                BizUtils.getCropImageUrl(getView().getActivity().getResources().getInteger(R.integer.share_media_thumb_width),
                        getView().getActivity().getResources().getInteger(R.integer.share_media_thumb_height),
                        article.getImage());
        shareEntry.setImagePath(imagePath);
        // Each successful share starts BizUtils.shareCallback(id) and tracks its subscription so
        // onDestroy can cancel it.
        shareEntry.setSuccessCallback(() -> mCompositeSubscription.add(BizUtils.shareCallback(id))
        );
        // The entry is built once per load; every click shares that same entry, and a later load
        // replaces the listener.
        view.setOnClickListener(v -> NewsSDK.Default.getISocializeShare().share(getView().getActivity(), shareEntry));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCompositeSubscription.hasSubscriptions()) {
            mCompositeSubscription.unsubscribe();
        }
    }


    /**
     * 评论框状态监听
     */
    private final CommentBanner.ImeStateChangeListener imeStateChangeListenerInCommentList = new CommentBanner.ImeStateChangeListener() {
        @Override
        public void onImeStateChange(boolean show) {
            // Only the keyboard opening pauses video; closing it does nothing.
            if (show) {
                getView().videoPause();
            }
        }
    };

    public CommentBanner.ImeStateChangeListener getImeStateChangeListenerInCommentList() {
        return imeStateChangeListenerInCommentList;
    }

}
