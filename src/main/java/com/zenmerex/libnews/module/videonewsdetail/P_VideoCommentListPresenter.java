/*
 * Presenter for the video comment screen: instead of loading comments directly, it first fetches
 * the video detail for infoId. From that detail it builds the player, cover, title and share
 * entry. Only then does it ask the parent presenter for the comment list. onCreateView starts the
 * request, while requestData is emptied so the parent's own loading path does not run first. The
 * loaded video also yields repcount, the comment-closed state and a small ResInfo that the
 * activity reads when favoriting. Lifecycle hooks finish, resume and destroy the fragment's
 * player, and replies pause it first.
 */
package com.zenmerex.libnews.module.videonewsdetail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenmerex.af.common.util.ScreenUtils;
import com.zenmerex.af.common.util.ViewUtils;
import com.zenmerex.gaf.mvp.expansion.BeamBaseActivity;
import com.zenmerex.libnews.LibGlobal;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.model.APIClient;
import com.zenmerex.libnews.module.newscommentlist.F_CommentListFragment;
import com.zenmerex.libnews.module.newscommentlist.P_CommentListPresenter;
import com.zenmerex.libnews.utils.BaseServiceResponse;
import com.zenmerex.libnews.utils.BizUtils;
import com.zenmerex.libnews.view.CommentBanner;
import com.zenmerex.newsapi.domain.ResComment;
import com.zenmerex.newsapi.domain.ResInfo;
import com.zenmerex.newsapi.domain.ResVideo;
import com.zenmerex.newsapi.domain.news.RD_news_video;
import com.zenmerex.newsapi.domain.news.R_news_video;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class P_VideoCommentListPresenter extends P_CommentListPresenter {
    /**
     * Null until a video detail has loaded; then holds only title, id and pics.
     */
    private ResInfo info;

    /**
     * Serves when autoplay was skipped: a tap on the cover reads the source URL stored in its tag
     * and starts the player with the video's turnoff value.
     */
    private View.OnClickListener imageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(getView().detilVideoView != null) {
                getView().detilVideoView.setVideoUrl(v.getTag().toString());
                getView().detilVideoView.initDjVideoView(video.getTurnoff());
            }
        }
    };


    @Override
    protected void onCreate(F_CommentListFragment view,Bundle savedState) {
        super.onCreate(view,savedState);
    }

    @Override
    protected void requestData() {
        //重写千万不要调用super()
    }

    @Override
    protected void onCreateView(F_CommentListFragment view) {
        super.onCreateView(view);
        // Video detail first; the comment list follows from inside that request's success path.
        requsetResVideoByInfoid();
    }

    //设置详情视频页面
    private void setUpVideoView() {
        // The share entry and container come first, then the player is initialised and bound to
        // the cover image, the comment banner and the video id.
        buidShareEntry();
        getView().showContainerView();
        // Sizes the image container from the screen width and the video_image_width and
        // video_image_height integers.
        ViewUtils.setViewHeight(getView().video_item_image_rl, ScreenUtils.getScreenWidth(getView().getActivity()), context.getResources().getInteger(R.integer.video_image_width), context.getResources().getInteger(R.integer.video_image_height));
        setVideoControlViews();
        getView().detilVideoView.initView(getView().getActivity());
        getView().detilVideoView.detilInit(getView().video_item_image, getView().getComment_banner(), "" + video.getId());
    }

    private void buidShareEntry() {
        if (video != null) {
            A_VideoCommentListActivity activity = (A_VideoCommentListActivity) getView().getActivity();
            if (BizUtils.showShareIcon()) {
                activity.initShare(video);
            }
        }
    }

    private void setVideoControlViews() {
        ArrayList<View> views = new ArrayList<View>();
        if (getView().getActivity() instanceof BeamBaseActivity) {
            // Only the host's toolbar is handed to the player as a controller view. A host that is
            // not a BeamBaseActivity, or has no toolbar, gives an empty list.
            if (views.size() == 0 && ((BeamBaseActivity) getView().getActivity()).getToolbar() != null) {
                views.add(((BeamBaseActivity) getView().getActivity()).getToolbar());
            }
        }
        getView().detilVideoView.setControllerViews(views);
    }

    @Override
    protected void clickReply(ResComment item) {
        // Playback stops before the inherited reply handling runs.
        getView().pauseVideo();
        super.clickReply(item);
    }

    private void requestCommentListBySuper() {
        // Exposes the parent's onRefresh to the subscriber below, where a plain super call would
        // refer to the subscriber's own superclass.
        super.onRefresh();
    }

    /**
     * 获取视频详情
     * 先请求视频详情
     * 在initVideo
     * 随后请求评论列表
     */
    @Override
    protected void requsetResVideoByInfoid() {
        ((BeamBaseActivity) getView().getActivity()).getExpansion().showProgressPage();//显示进度条
        // Only delivery is moved to the main thread, because every callback below touches views.
        Observable<R_news_video> r_news_videoObservable = APIClient.getInstance().news_video(infoId);
        Subscription subscription = r_news_videoObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseServiceResponse<R_news_video>() {
            @Override
            public void onNext(R_news_video r_videoinfo) {
                super.onNext(r_videoinfo);
                ((BeamBaseActivity) getView().getActivity()).getExpansion().dismissProgressPage();//取消进度条
                // Three outcomes: a server error shows its message, a response without data or
                // video shows the generic empty message, and only a full video goes on.
                if (r_videoinfo.isError()) {
                    getView().showEmptyViewForVideoDetail(r_videoinfo.getMsg(),R.color.bg_black);
                } else {
                    RD_news_video rd_video_info = r_videoinfo.getData();
                    if (rd_video_info == null || rd_video_info.getVideo() == null) {
                        getView().showEmptyViewForVideoDetail(getView().getResources().getString(R.string.empty_msg),R.color.bg_black);
                    } else {
                        // video and repcount are inherited fields; setUpVideoView and
                        // initVideoFromResVideo read video, so it must be set first.
                        video = rd_video_info.getVideo();

                        repcount = video.getRepcount();
                        setUpVideoView();
                        //render video screen
                        initVideoFromResVideo(video);

                        // Built before comments load so the activity's favorite action can read
                        // it.
                        setResInfo(video);
                        //请求评论list
                        requestCommentListBySuper();

                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Any exception while updating the views is printed and swallowed.
                try{
                    ((BeamBaseActivity) getView().getActivity()).getExpansion().dismissProgressPage();//取消进度条
                    getView().showErrorViewForVideoDetail(R.color.bg_black);
                }catch (Exception ex){ex.printStackTrace();}
            }
        });
        //加入一个subscribe
        mCompositeSubscription.add(subscription);
    }

    public void setResInfo(ResVideo video) {
        // A fresh object on each load; image and model are not copied, and the activity sets model
        // itself.
        info = new ResInfo();
        info.setTitle(video.getTitle());
        info.setId(video.getId());
        info.setPics(video.getPics());
    }

    public ResInfo getResInfo() {
        return info;
    }

    @Override
    public CommentBanner.ViewClickListener getSendListener() {
        // Sending from the comment banner goes to the inherited danmakuSendListener.
        return danmakuSendListener;
    }


    private void initVideoFromResVideo(ResVideo resVideo) {
        String image = resVideo.getImage();
        String sourceUrl = resVideo.getSourceurl();
        String title = resVideo.getTitle();
        long turnoff = resVideo.getTurnoff();
        initVideo(image, sourceUrl,model, title,turnoff);
    }

    private void initVideo(String image, String soucreUrl,int model, String title, long turnOff) {
        //images
        if (!TextUtils.isEmpty(image)) {
            // The crop size is the video_image width and height integers converted from dp to px;
            // RESULT caching keeps the transformed image on disk.
            String cropImageUrl = BizUtils.getCropImageUrl(ScreenUtils.dp2PxInt(context, context.getResources().getInteger(R.integer.video_image_width)), ScreenUtils.dp2PxInt(context, context.getResources().getInteger(R.integer.video_image_height)), image);
            Glide.with(context).load(cropImageUrl).diskCacheStrategy(DiskCacheStrategy.RESULT).into(getView().video_item_image);
        }
        getView().video_item_image.setTag(soucreUrl);
        getView().video_item_image.setOnClickListener(imageListener);
        getView().detilVideoView.setVideoUrl(soucreUrl);
        // setIsVideoLive gets true only when model equals 17.
        getView().detilVideoView.setIsVideoLive(model ==  17);
        //if wifi, autoplay

        int wifi = getView().detilVideoView.isWifi(getView().getContext());
        // Autoplay when isWifi reports 1 or a stored pause time is positive; otherwise the cover
        // waits for a tap handled by imageListener.
        if (wifi == 1 || LibGlobal.getVideoPauserTime() > 0) {
            getView().detilVideoView.initDjVideoView(turnOff);
            getView().detilVideoView.setPGTime();
        }


        if (!TextUtils.isEmpty(title)) {
            getView().video_detils_title.setText(title);
        }
        // The closed view is shown or hidden from the video's turnoff value.
        if (BizUtils.isOffComment(turnOff)) {
            getView().setShowClosedView(true);
        } else {
            getView().setShowClosedView(false);
        }
    }

    @Override
    protected void refreshData() {
        // Refresh reloads only the newest comments; the video detail is not requested again.
        isRefresh = true;
        resetLastComidAndCmd();
        reqeuestLatestedCommentData();
    }


    @Override
    public void onPause() {
        // The player is finished, not paused, when the screen pauses, and onResume asks the view
        // to resume it.
        getView().finishVideo();//destory the video
        super.onPause();
    }

    @Override
    public void onResume() {
        getView().resumeVideo();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if(imageListener != null){
            imageListener = null;
        }
        super.onDestroy();
        // The player is destroyed only after the parent's onDestroy has run.
        getView().destoryVideo();//destory the video
    }
}
