/*
 * Loads a photo set by id for F_PhotosFragment and derives share and info data from it. onRefresh
 * subscribes to the photos API on the main thread and hands a successful result to the fragment's
 * setData. When the fragment has a host, it also sets comment counts and builds a ResInfo, plus a
 * SocializeShareEntry for the current page if sharing is shown. changeImagePath updates that entry
 * as pages change, and onDestroy ends both subscriptions it holds.
 */
package com.zenmerex.libnews.module.photos;

import android.os.Bundle;
import android.text.TextUtils;

import com.zenmerex.af.common.util.ToastUtils;
import com.zenmerex.gaf.mvp.expansion.data.BeamDataFragmentPresenter;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.base.SocializeShareEntry;
import com.zenmerex.libnews.model.APIClient;
import com.zenmerex.libnews.utils.BaseServiceResponse;
import com.zenmerex.libnews.utils.BizUtils;
import com.zenmerex.newsapi.domain.ResInfo;
import com.zenmerex.newsapi.domain.ResPhotos;
import com.zenmerex.newsapi.domain.news.R_news_photos;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class P_PhotosPresenter extends BeamDataFragmentPresenter<F_PhotosFragment, R_news_photos> {

    /**
     * Id of the last requested set, reused by the share success callback.
     */
    private String infoId = "";
    private ResInfo info;
    private SocializeShareEntry shareEntryProxy;
    /**
     * Assigned only when the fragment has a host. The share entry that changeImagePath checks is
     * built in the same branch, so this is set whenever that entry exists.
     */
    private ResPhotos resPhotos;
    private Subscription shareCallBackSubscription = null;
    private Subscription photosSubscription = null;

    @Override
    protected void onCreate(F_PhotosFragment view, Bundle savedState) {
        super.onCreate(view, savedState);
    }

    public void onRefresh(F_PhotosFragment view, String phid) {

        this.infoId = phid;
        // An empty or null id closes the activity instead of loading.
        if (TextUtils.isEmpty(phid)) {
            ToastUtils.show(view.getContext(), R.string.commen_no_resource);
            view.getActivity().finish();
        } else {
            view.showLoading();
            // Each call replaces photosSubscription, so onDestroy ends only the latest request.
            photosSubscription = APIClient.getInstance().news_photos(phid).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    new BaseServiceResponse<R_news_photos>() {
                        @Override
                        public void onNext(R_news_photos r_news_photos) {
                            super.onNext(r_news_photos);
                            if (r_news_photos.isSucceed()) {
                                // setData runs first, so the fragment's position is already
                                // clamped to the new list when initShare reads it.
                                view.setData(r_news_photos);
                                if (view.getI_photosView() != null) {
                                    resPhotos = r_news_photos.getData().getList();
                                    if (resPhotos != null) {
                                        // The banner and the host both start from the server's
                                        // reply count.
                                        view.comment_banner.setCommentNumber(resPhotos.getRepcount());
                                        view.getI_photosView().initRecount(resPhotos.getRepcount());
                                        setResInfo(resPhotos);
                                        if(BizUtils.showShareIcon())
                                            initShare(resPhotos, getView().getPosition());
                                    }
                                }
                            } else {
                                view.showServiceError(r_news_photos.getMsg());
                            }
                        }
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // Exceptions thrown while showing the error are printed instead of
                            // propagated.
                            try {
                                view.showHttpError();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
        }
    }

    public void setResInfo(ResPhotos resPhotos) {
        info = new ResInfo();
        info.setTitle(resPhotos.getTitle());
        info.setId(Long.valueOf(resPhotos.getId()));
        info.setPics(resPhotos.getPics());
        info.setModel(3);
    }

    public ResInfo getResInfo() {
        return info;
    }

    public SocializeShareEntry getShareEntry() {
        return shareEntryProxy;
    }

    /**
     * 图集分享
     *
     * @param resPhotos
     */
    public void initShare(ResPhotos resPhotos, int positon) {
        shareEntryProxy = new SocializeShareEntry();
        shareEntryProxy.setTitle(resPhotos.getTitle());
        shareEntryProxy.setText(resPhotos.getDesc());
        shareEntryProxy.setTargetUrl(resPhotos.getShareUrl());
        // The thumbnail URL is the image at positon, cropped to the share width and height taken
        // from integer resources.
        String imagePath = BizUtils.getCropImageUrl(getView().getActivity().getResources().getInteger(R.integer.share_media_thumb_width),
                getView().getActivity().getResources().getInteger(R.integer.share_media_thumb_height), resPhotos.getImage(positon));
        shareEntryProxy.setImagePath(imagePath);
        // After a successful share, BizUtils.shareCallback reports infoId; its subscription is
        // kept so that onDestroy can end it.
        shareEntryProxy.setSuccessCallback(() -> {
            this.shareCallBackSubscription = BizUtils.shareCallback(infoId);
        });
    }

    @Override
    protected void onDestroy() {
        // Unsubscribes only while the share report is still active.
        if (this.shareCallBackSubscription != null && !this.shareCallBackSubscription.isUnsubscribed()) {
            this.shareCallBackSubscription.unsubscribe();
        }
        // A photo set still on its way must not reach the destroyed fragment.
        if (this.photosSubscription != null) {
            this.photosSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    public void changeImagePath(int position) {
        SocializeShareEntry shareEntry = getShareEntry();
        // Does nothing before initShare has built an entry.
        if (shareEntry != null) {
            shareEntry.setImagePath(this.resPhotos.getImage(position));
        }
    }

}
