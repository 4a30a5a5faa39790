/*
 * Posts a comment or reply through APIClient's common_reply call and manages the UI around it.
 * Before the request it shows a progress dialog and disables the comment banner. On the main
 * thread it then dismisses the dialog, re-enables the banner and shows a success or failure toast.
 * requestComment only starts the request, while requestCommentSuscribe also returns the
 * Subscription and dialog so the caller can cancel and clean up. Both pass every event on to an
 * optional I_Comment_result listener.
 */
package com.zenmerex.libnews.utils.comment;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.zenmerex.af.common.util.ToastUtils;
import com.zenmerex.libnews.LibGlobal;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.model.APIClient;
import com.zenmerex.libnews.utils.BaseServiceResponse;
import com.zenmerex.libnews.utils.BizUtils;
import com.zenmerex.libnews.utils.MaterialDialogUtilInFragment;
import com.zenmerex.newsapi.domain.ResComment;
import com.zenmerex.newsapi.domain.comm.R_comm_reply;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class CommentUtils {

    /**
     * Upper bound applied by getCommentNum.
     */
    private final static int MAX_NUMBER = 999999;

    /**
     * 评论请求
     */
    public static void requestComment(final Fragment fragment, final I_comment viewBanner,
                                      final String id,
                                      final String pid,
                                      final String content,
                                      final I_Comment_result resul) {
        // A missing fragment or banner, or empty content, drops the request silently: no dialog is
        // shown and no listener call is made.
        if (viewBanner == null || fragment == null || TextUtils.isEmpty(content)) {
            return;
        }
        // The banner is used for the disable and enable calls below, so a null banner also drops
        // the request.
        if (TextUtils.isEmpty(id) || viewBanner.getCommentBanner() == null) {
            return;
        }

        final MaterialDialogUtilInFragment materialDialogUtil = new MaterialDialogUtilInFragment(fragment);
        materialDialogUtil.showMaterialIndeterminateProgressDialog(R.string.commenting_str);
        // The banner stays disabled until onNext, through commentResultResolve, or onError turns
        // it back on. onCompleted alone does not re-enable it.
        viewBanner.getCommentBanner().commentDisable();

        // A null or empty pid is sent as an empty string.
        APIClient.getInstance()
                .common_reply(TextUtils.isEmpty(id) ? "" : id, TextUtils.isEmpty(pid) ? "" : pid, content)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseServiceResponse<R_comm_reply>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // Dismissing here as well covers a stream that completes without emitting
                        // onNext.
                        materialDialogUtil.dismissMaterialProgressDialog();
                        if (resul != null) {
                            resul.onCompleted();
                        }
                    }

                    @Override
                    public void onNext(R_comm_reply r_comm_reply) {
                        materialDialogUtil.dismissMaterialProgressDialog();

                        // Toasts and banner state are settled before the listener sees the reply.
                        commentResultResolve(r_comm_reply, fragment, viewBanner);

                        if (resul != null) {
                            resul.onNext(r_comm_reply);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only the banner is restored. commentResultResolve is not
                        // reached, so this class shows no success or failure toast.
                        super.onError(e);
                        materialDialogUtil.dismissMaterialProgressDialog();
                        viewBanner.getCommentBanner().commentEnable();

                        if (resul != null) {
                            resul.onError(e);
                        }
                    }
                });
    }

    /**
     * 请求评论
     */
    public static Tuple<Subscription, MaterialDialogUtilInFragment> requestCommentSuscribe(final Fragment fragment, final I_comment viewBanner,
                                                                                           final String id,
                                                                                           final String pid,
                                                                                           final String content,
                                                                                           final I_Comment_result resul) {
        // Same guards as requestComment, but the caller gets null instead of a Tuple and must
        // check for it.
        if (viewBanner == null || fragment == null || TextUtils.isEmpty(content) || TextUtils.isEmpty(id) || viewBanner.getCommentBanner() == null) {
            return null;
        }

        final MaterialDialogUtilInFragment materialDialogUtil = new MaterialDialogUtilInFragment(fragment);
        // Uses the light-themed progress dialog. Otherwise the flow matches requestComment.
        materialDialogUtil.showMaterialIndeterminateProgressDialogThemeLight(R.string.commenting_str);
        viewBanner.getCommentBanner().commentDisable();

        Subscription subscription = APIClient.getInstance().common_reply(TextUtils.isEmpty(id) ? "" : id, TextUtils.isEmpty(pid) ? "" : pid, content)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseServiceResponse<R_comm_reply>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        materialDialogUtil.dismissMaterialProgressDialog();

                        if (resul != null) {
                            resul.onCompleted();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        materialDialogUtil.dismissMaterialProgressDialog();
                        viewBanner.getCommentBanner().commentEnable();

                        if (resul != null) {
                            resul.onError(e);
                        }
                    }

                    @Override
                    public void onNext(R_comm_reply r_comm_reply) {
                        super.onNext(r_comm_reply);
                        materialDialogUtil.dismissMaterialProgressDialog();

                        commentResultResolve(r_comm_reply, fragment, viewBanner);
                        if (resul != null) {
                            resul.onNext(r_comm_reply);
                        }
                    }
                });

        // first is the Subscription for unsubscribing and second is the dialog, which lets the
        // caller dismiss it if the request is cancelled.
        return new Tuple<>(subscription, materialDialogUtil);
    }

    /**
     * Relies on a non-null banner, which both callers have already checked. On success it rewrites
     * the returned comment's reltime with BizUtils.timeConversion using the reply's ts, toasts
     * success and notifies the banner. Otherwise it toasts the server msg, or the default failure
     * text when msg is empty.
     */
    private static void commentResultResolve(R_comm_reply r_comm_reply, Fragment fragment, I_comment viewBanner) {
        viewBanner.getCommentBanner().commentEnable();
        if (isCommentOk(r_comm_reply)) {
            ResComment data = r_comm_reply.getData().getComment();
            data.setReltime(BizUtils.timeConversion(data.getReltime(), r_comm_reply.getTs()));

            ToastUtils.show(LibGlobal.getApp(), R.string.commentlist_comment_success_str);
            viewBanner.getCommentBanner().commentSuccess();
        } else {
            String msg = r_comm_reply.getMsg();
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.show(LibGlobal.getApp(), msg);
            } else {
                ToastUtils.show(LibGlobal.getApp(), R.string.commentlist_comment_fail_str);
            }
        }
    }

    /**
     * A null reply counts as a failure.
     */
    public static boolean isCommentOk(R_comm_reply r_comm_reply) {
        return r_comm_reply != null && r_comm_reply.isSucceed();
    }

    /**
     * Clamps the count to 0..999999. For example, 1234567 gives 999999 and -3 gives 0.
     */
    public static int getCommentNum(int realCommentNum) {
        if (realCommentNum > MAX_NUMBER) {
            realCommentNum = MAX_NUMBER;
        } else if (realCommentNum < 0) {
            realCommentNum = 0;
        }
        return realCommentNum;
    }

    /**
     * 存储两个对象
     */
    public static class Tuple<T1, T2> {
        public final T1 first;
        public final T2 second;

        public Tuple(T1 first, T2 second) {
            this.first = first;
            this.second = second;
        }
    }
}
