/*
 * Displays one loaded ResAudio and connects it to comments, sharing and playback. The presenter
 * hands the data to setData, which updates the activity's toolbar count, the comment banner, the
 * share entry and the V_DjAudioView player. hasCommentAuth is false until data arrives and
 * afterwards depends on the audio's turnoff value. It gates the banner, the toolbar label and the
 * left slide into comments. getDispatchTouchEvent, called by the activity on each touch-down,
 * turns off the exit and slide gestures while a touch starts on the progress bar. A comment sent
 * from the banner goes through CommentUtils, and a successful reply raises the activity's count by
 * one.
 */
package com.zenmerex.libnews.module.audio;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmerex.af.common.util.ToastUtils;
import com.zenmerex.gaf.mvp.bijection.RequiresPresenter;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.base.BizBeamDataFragment;
import com.zenmerex.libnews.module.newscommentlist.A_CommentListActivity;
import com.zenmerex.libnews.utils.BizUtils;
import com.zenmerex.libnews.utils.comment.CommentUtils;
import com.zenmerex.libnews.utils.comment.I_Comment_result;
import com.zenmerex.libnews.utils.comment.I_comment;
import com.zenmerex.libnews.view.CommentBanner;
import com.zenmerex.newsapi.domain.comm.R_comm_reply;
import com.zenmerex.newsapi.domain.news.ResAudio;

/**
 * 网络电台
 */
@RequiresPresenter(P_AudioPresenter.class)
public class F_AudioFragment extends BizBeamDataFragment<P_AudioPresenter, ResAudio>
        implements CommentBanner.ViewClickListener, I_comment, I_Comment_result {
    private V_DjAudioView v_djAudioView;
    private ResAudio resAudio;
    public CommentBanner comment_banner;

    private String pid;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_audio, null);
        initCommentView(view);
        // A progress page shows until the presenter delivers data or an error.
        showProgressPageDetails(R.color.bg_black);
        Bundle bundle = getArguments();
        // Without arguments there is no pid to load: the fragment shows a toast, finishes the host
        // activity and returns no view.
        if (bundle == null) {
            ToastUtils.show(getContext(), R.string.commen_no_resource);
            getActivity().finish();
            view = null;
        } else {
            pid = bundle.getString("pid");
        }

        return view;
    }

    private void initCommentView(View view) {
        comment_banner = (CommentBanner) view.findViewById(R.id.comment_banner);
        // Hidden until the activity's comment menu entry toggles it through showOrHideComment.
        comment_banner.setVisibility(View.GONE);
        comment_banner.setClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setData(ResAudio data) {
        super.setData(data);
        // Nothing happens for null data or once the view is gone. The audio is stored only here,
        // which is what makes hasCommentAuth true.
        if ((data != null) && (getView() != null)) {
            resAudio = data;
            v_djAudioView = ((V_DjAudioView) getView().findViewById(R.id.detailAudioView));
            View toolbar_rel = getActivity().findViewById(R.id.toolbar_rel);
            toolbar_rel.setVisibility(View.VISIBLE);
            TextView toolbar_comment = (TextView) getActivity().findViewById(R.id.toolbar_comment);
            A_AudioActivity activity = (A_AudioActivity) getActivity();
            // initRecount sets the count and label first. The branch below then shows or hides the
            // label by turnoff and writes the raw count, without the getCommentNum formatting.
            activity.initRecount(resAudio.getRepcount());
            comment_banner.setCommentNumber(resAudio.getRepcount());
            if (BizUtils.isOffComment(data.getTurnoff())) {
                toolbar_comment.setVisibility(View.GONE);
                // With comments off, the left slide into the comment list is disabled as well.
                activity.setmTouchLeft(false);
            } else {
                toolbar_comment.setVisibility(View.VISIBLE);
                activity.setmTouchLeft(true);
                if (data.getRepcount() < 1) {
                    toolbar_comment.setText("抢沙发");
                } else {
                    toolbar_comment.setText(data.getRepcount() + getString(R.string.photos_comment));
                }
            }

            if (BizUtils.showShareIcon()) {
                getPresenter().initShare(data);
            }

            // The view is initialised before playback starts and before initData runs.
            v_djAudioView.audioInitView(getActivity(), data);//初始化点播的view
            // The second audioPlay argument is false only when isWifi returns 2, and true for
            // every other result.
            if (v_djAudioView.isWifi(getContext()) == 2) {
                v_djAudioView.audioPlay(data.getSourceurl(), false);
            } else {
                v_djAudioView.audioPlay(data.getSourceurl(), true);
            }
            v_djAudioView.initData();

        }

    }

    public boolean hasCommentAuth() {
        return resAudio != null && !BizUtils.isOffComment(resAudio.getTurnoff());
    }

    public void getDispatchTouchEvent(MotionEvent ev) {
        // A touch on the progress bar disables both exit and left slide so that seeking is not
        // taken as a page gesture. Elsewhere, exit is re-enabled, and left slide only when
        // comments are allowed.
        if (isAudioProssHeight(ev)) {//如果触屏点是在进度条上
            ((A_AudioActivity) getActivity()).setTouchToExit(false);
            ((A_AudioActivity) getActivity()).setmTouchLeft(false);
        } else {
            if (resAudio != null) {
                //允许评论时可左滑进入评论页
                if (!BizUtils.isOffComment(resAudio.getTurnoff())) {
                    ((A_AudioActivity) getActivity()).setmTouchLeft(true);
                }
            }
            ((A_AudioActivity) getActivity()).setTouchToExit(true);
        }

    }

    /**
     * Uses the controller's window y position plus the audio_sb_height dimension as a band. For
     * example, a top at 1500 px and a height of 60 px count touches with 1500 < y < 1560, both
     * ends excluded. Without the player or controller view the result is false.
     */
    public boolean isAudioProssHeight(MotionEvent ev) {
        if ((v_djAudioView != null) && (v_djAudioView.findViewById(R.id.audio_controller_ll) != null)) {
            int[] probar_location = new int[2];
            v_djAudioView.findViewById(R.id.audio_controller_ll).getLocationInWindow(probar_location);
            if ((probar_location[1] < ev.getY()) && (ev.getY() < probar_location[1] + getResources().getDimensionPixelSize(R.dimen.audio_sb_height))) {
                return true;
            }
            return false;

        }
        return false;
    }

    /**
     * Toggles the banner when comments are allowed; without permission it is always hidden.
     */
    public void showOrHideComment() {
        if (!hasCommentAuth()) {
            comment_banner.setVisibility(View.GONE);
        } else if (comment_banner.isShown()) {
            comment_banner.setVisibility(View.GONE);
        } else {
            comment_banner.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (v_djAudioView != null) {
            // The player view exists only after setData has run with data.
            v_djAudioView.aniavatarDestroy();
        }
    }

    @Override
    public void onNext(R_comm_reply r_comm_reply) {
        // Only replies that CommentUtils accepts raise the count; errors and completion are
        // ignored.
        if (CommentUtils.isCommentOk(r_comm_reply)) {
            ((A_AudioActivity) getActivity()).addRecountNum(1);
        }
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable error) {

    }

    @Override
    public CommentBanner getCommentBanner() {
        return comment_banner;
    }

    @Override
    public void onSendClicked(String message) {
        // Sends the banner text for pid, with this fragment as both host and result callback, so
        // onNext receives the reply.
        CommentUtils.requestComment(this, this, pid, "", message, this);
    }

    @Override
    public void onEditTextClicked() {

    }

    @Override
    public void onCommentClicked() {
        // The result returns to the activity, whose onActivityResult handles request code 0.
        A_CommentListActivity.gotoActivityForResult(getActivity(), pid, 0);
    }

}
