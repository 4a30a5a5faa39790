/*
 * Loads the audio item for the fragment's "pid" argument on each refresh and delivers the outcome.
 * On success the data goes to the fragment's setData, a ResInfo is built for favorites, and the
 * activity's showSucess runs. On a service-level error the error page is shown, and a notification
 * held by S_AudioService for the same id is torn down. On a failed request, showError runs and the
 * audio already held by the service is shown if it matches this id and model 22; otherwise the
 * error page appears.
 */
package com.zenmerex.libnews.module.audio;

import com.zenmerex.libnews.R;
import com.zenmerex.libnews.base.BizBeamDataFragmentPresenter;
import com.zenmerex.libnews.base.IShareSuccessCallback;
import com.zenmerex.libnews.base.SocializeShareEntry;
import com.zenmerex.libnews.model.APIClient;
import com.zenmerex.libnews.utils.BaseServiceResponse;
import com.zenmerex.libnews.utils.BizUtils;
import com.zenmerex.newsapi.domain.ResInfo;
import com.zenmerex.newsapi.domain.news.R_news_audio;
import com.zenmerex.newsapi.domain.news.ResAudio;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 网络电台
 */

public class P_AudioPresenter extends BizBeamDataFragmentPresenter<F_AudioFragment, ResAudio> {
    private ResAudio audio = null;
    private SocializeShareEntry entry;
    private ResInfo info;
    private String pid = "";
    private Subscription shareCallBackSubscription = null;
    private Subscription audioSubscription = null;

    @Override
    public void onRefresh() {
        super.onRefresh();
        // The id is kept in a field so the response handlers compare against it and the share
        // callback reports it.
        pid = getView().getArguments().getString("pid");
        audioSubscription = APIClient.getInstance().news_audio(pid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseServiceResponse<R_news_audio>(){
                    @Override
                    public void onNext(R_news_audio r_news_audio) {
                        super.onNext(r_news_audio);
                        //如果加载出错，显示该有的错误页面
                        if (getView().showServiceErrorDetails(r_news_audio, R.color.bg_black)) {
                            //如果有通知栏，删除通知栏
                            if ((S_AudioService.getInstance() != null) &&
                                    (S_AudioService.getInstance().getIsHaveNotification()) &&
                                    (S_AudioService.getInstance().getResAudio() != null) &&
                                    S_AudioService.getInstance().
                                    getResAudio().getId().equals(pid)) {
                                // The check compares ids, so playback of a different item stays
                                // untouched.
                                S_AudioService.getInstance().mediaDestroy();
                            }
                        } else {
                            audio = r_news_audio.getData().getAudio();
                            getView().setData(audio);
                            // The ResInfo is built before showSucess makes the menu visible, so
                            // the favorite entry can find it.
                            setResInfo(audio);
                            ((A_AudioActivity) getView().getActivity()).showSucess();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ((A_AudioActivity) getView().getActivity()).showError();
                        // 22 is the model value setResInfo writes for audio. The fallback shows
                        // the service's copy, but showError has already hidden the more menu.
                        if ((S_AudioService.getInstance() != null) &&
                                (S_AudioService.getInstance().getResAudio() != null) &&
                                (S_AudioService.getInstance().getResAudio().getModel() == 22) &&
                                S_AudioService.getInstance().getResAudio().getId().equals(pid)) {
                            audio = S_AudioService.getInstance().getResAudio();
                            getView().setData(audio);
                        } else {
                            // Exceptions while showing the error page are caught and printed, so
                            // the failure stops here.
                            try {
                                getView().showMyErrorDetail(R.color.bg_black);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                });
    }


    /**
     * Each successful load builds a new ResInfo with title, id, pictures and model 22; favorites
     * then read it through getResInfo.
     */
    public void setResInfo(ResAudio resAudio) {
        info = new ResInfo();
        info.setTitle(resAudio.getTitle());
        info.setId(Long.valueOf(resAudio.getId()));
        info.setPics(resAudio.getPics());
        info.setModel(22);
    }

    /**
     * Null until the first successful load.
     */
    public ResInfo getResInfo() {
        return info;
    }

    public SocializeShareEntry getShareEntry() {
        return entry;
    }

    /**
     * The fragment calls this only when sharing is enabled; otherwise getShareEntry stays null.
     * The thumbnail crop size comes from integer resources.
     */
    public void initShare(final ResAudio audio) {
        entry = new SocializeShareEntry();
        entry.setTitle(audio.getTitle());
        entry.setText(audio.getDesc());
        entry.setTargetUrl(audio.getShareurl());
        String imagePath = BizUtils.getCropImageUrl(
                getView().getActivity().getResources().getInteger(R.integer.share_media_thumb_width),
                getView().getActivity().getResources().getInteger(R.integer.share_media_thumb_height),
                audio.getImage());
        entry.setImagePath(imagePath);
        entry.setSuccessCallback(new IShareSuccessCallback() {
            @Override
            public void success() {
                // The subscription is kept for onDestroy; each successful share replaces the
                // previous one.
                shareCallBackSubscription = BizUtils.shareCallback(pid);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The share report is cancelled only if it has not already finished.
        if (shareCallBackSubscription != null && !shareCallBackSubscription.isUnsubscribed()) {
            shareCallBackSubscription.unsubscribe();
        }
        // An answer still on its way must not reach the destroyed page.
        if (audioSubscription != null) {
            audioSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
