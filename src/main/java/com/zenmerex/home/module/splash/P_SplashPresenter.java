/*
 * Decides what the splash screen shows and when it leaves for the home screen. onCreateView sizes
 * the ad image to the screen, and doGetAds then reads the last ad from the disk cache and either
 * shows it offline or requests a fresh one. A fresh ad is saved to the cache and drawn into the
 * splash image; on timeout the cached ad is drawn into the cache image instead. Every exit runs
 * through ADHandler: a MSG_GO_MAIN message is queued up front, showAD pushes it back whenever an
 * ad image finishes loading, and a click on a valid ad cancels it and leaves at once.
 */
package com.zenmerex.home.module.splash;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zenmerex.af.common.util.ScreenUtils;
import com.zenmerex.af.common.util.StringUtils;
import com.zenmerex.gaf.mvp.expansion.data.BeamDataActivityPresenter;
import com.zenmerex.home.api.domain.R_news_ad;
import com.zenmerex.home.api.domain.ResSplashInfo;
import com.zenmerex.home.model.APIClientHome;
import com.zenmerex.home.utils.NetworkUtil;
import com.zenmerex.libnews.utils.BaseServiceResponse;
import com.zenmerex.libnews.utils.BizUtils;
import com.zenmerex.libnews.utils.MyDiskLruCache;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class P_SplashPresenter extends BeamDataActivityPresenter<A_SplashActivity, R_news_ad> {

    private static final String FOLDER_ADS = "ADS";

    /**
     * Default wait before leaving is 2100 ms; once an image is shown, the wait restarts at 3000
     * ms.
     */
    private static final long MSG_DELAYED_TIME = 2100L;
    private static final long MSG_DELAYED_TIME_LONG = 3000L;
    private static final int MSG_GO_MAIN = 1;
    private static final int MSG_SHOW_CACHE = 2;

    private static final String FN_ADS = "ads";

    /**
     * The ad currently in use: first the disk-cached one, replaced by the network result on
     * success; null when neither exists.
     */
    private ResSplashInfo ads = null;

    private int width;
    private int height;

    /**
     * Set once leaving has begun, so an image that finishes loading later cannot reschedule the
     * exit.
     */
    private boolean stopShowAd = false;

    private ADHandler adHandler = new ADHandler();
    private Subscription subscribe = null;

    @Override
    protected void onCreate(A_SplashActivity view, Bundle savedState) {
        super.onCreate(view, savedState);
    }

    @Override
    protected void onCreateView(A_SplashActivity view) {
        super.onCreateView(view);

        getAdsGem();

        doGetAds();
    }

    private void doGetAds() {
        // Reads the cached ad before the network check so that both the offline path and the
        // timeout path have it.
        ads = (ResSplashInfo) MyDiskLruCache.read(getView(), FOLDER_ADS, FN_ADS);

        getView().setTVGone();
        if (!NetworkUtil.isNetworkAvailable(getView())) {
            if (ads == null) {
                // With no network and nothing cached, the exit message is queued with no delay, so
                // the splash closes as soon as the handler runs.
                adHandler.sendEmptyMessage(MSG_GO_MAIN);
            } else {
                getView().setOnlyCacheVisible();
                loadImage(getView().getIv_cache());
                sendMsgDelayed();
            }
        } else {
            requestGetAds();
        }
    }

    /**
     * 请求网络
     */
    private void requestGetAds() {
        // The request times out at 2100 - 200 = 1900 ms, before the 2100 ms exit message, leaving
        // time to fall back to the cached image.
        subscribe = APIClientHome.getInstance()
                .news_ad()
                .observeOn(AndroidSchedulers.mainThread())
                .timeout(MSG_DELAYED_TIME - 200, TimeUnit.MILLISECONDS)
                .subscribe(new BaseServiceResponse<R_news_ad>() {
                    @Override
                    public void onNext(R_news_ad r_news_ad) {
                        super.onNext(r_news_ad);
                        if (r_news_ad != null && r_news_ad.isSucceed() && r_news_ad.getData() != null) {
                            ads = r_news_ad.getData().getInformation();
                            ads.setId(ads.getResId());
                            MyDiskLruCache.save(getView(), FOLDER_ADS, FN_ADS, ads);
                            loadImage(getView().getIv_splash());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only a timeout with a cached ad switches to the cache image; other
                        // errors, and timeouts with no cache, leave the pending exit message to
                        // close the splash.
                        if (isTimeOut(e)) {
                            if (ads != null) {
                                adHandler.sendEmptyMessage(MSG_SHOW_CACHE);
                            }
                        }
                    }
                });
        // Queued right after subscribing, so the exit happens at 2100 ms even if the request never
        // answers.
        sendMsgDelayed();
    }
    /**
     * 判断是否超时
     */
    private boolean isTimeOut(Throwable e) {
        return e != null && e instanceof TimeoutException;
    }

    private void sendMsgDelayed() {
        adHandler.sendEmptyMessageDelayed(MSG_GO_MAIN, MSG_DELAYED_TIME);
    }

    private void loadImage(ImageView iv) {
        if (ads != null && !TextUtils.isEmpty(ads.getImage()) && iv != null) {
            // Requests a URL cropped to the width and height computed in getAdsGem; nothing loads
            // when there is no ad, no image URL or no view.
            Glide.with(getView()).load(BizUtils.getCropImageUrl(width, height, ads.getImage()))
                    .asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {

                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target,
                                                       boolean isFromMemoryCache, boolean isFirstResource) {
                            // Returning false lets Glide set the bitmap into the view itself;
                            // showAD only adjusts the timing and the ad text.
                            showAD();
                            return false;
                        }

                    }).into(iv);
        }
    }

    /*
    * 直接进入主页面
    */
    private void goMainDirectiry() {
        stopShowAd = true;
        getView().goToMainActivity();
    }

    private void showAD() {
        if (!stopShowAd && adHandler != null) {
            // Replaces the pending exit with one 3000 ms after the image appeared; for example, an
            // image ready at 1000 ms keeps the splash open until 4000 ms.
            adHandler.removeMessages(MSG_GO_MAIN);
            adHandler.sendEmptyMessageDelayed(MSG_GO_MAIN, MSG_DELAYED_TIME_LONG);
            // The ad text becomes tappable only for a target URL that begins with http, compared
            // case-insensitively.
            if (ads != null && StringUtils.areNotEmpty(ads.getTargeturl()) && ads.getTargeturl().toLowerCase().startsWith("http")) {
                getView().showTvAndSetClickListener();
            }
        }
    }

    public void adsAndTvOnclickOption() {
        // A click on an ad without an http target URL does nothing, and the scheduled exit still
        // fires.
        if (ads != null && !StringUtils.isEmpty(ads.getTargeturl()) && ads.getTargeturl().toLowerCase().startsWith("http")) {
            if (adHandler != null) {
                // Cancels the timed exit so the home screen is not started a second time.
                adHandler.removeMessages(MSG_GO_MAIN);
            }
            getView().goToMainActivityWithExtra(ads);
        }
    }

    private void getAdsGem() {
        width = ScreenUtils.getScreenWidth(getView());
        // Height is the screen height minus the ads_length_offset resource value, read as dp and
        // converted to pixels.
        height = ScreenUtils.getScreenHeight(getView()) - ScreenUtils.dp2PxInt(getView(), getView().getResources().getInteger(com.zenmerex.home.R.integer.ads_length_offset));
    }

    class ADHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_GO_MAIN) {
                goMainDirectiry();
            } else if (msg.what == MSG_SHOW_CACHE) {
                // Timeout fallback: hides the splash image while keeping its layout space, then
                // draws the cached ad into the cache image.
                getView().setSplashIvInvisible();
                loadImage(getView().getIv_cache());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the exit message and nulling the handler stop a delayed exit after the screen
        // is gone; showAD and adsAndTvOnclickOption check for null for this reason.
        if (adHandler != null) {
            adHandler.removeMessages(MSG_GO_MAIN);
            adHandler = null;
        }
        // Unsubscribing drops a response that would otherwise arrive after destruction.
        if (subscribe != null && !subscribe.isUnsubscribed()) {
            subscribe.unsubscribe();
        }
        super.onDestroy();
    }
}
