/*
 * Drives a paged comment list for one news item. Each refresh first fetches the pinned comments,
 * then the latest comments, and merges both into resCommentList with pinned items first. That list
 * is copied into the adapter with row types marked for the pinned label, the latest-comments
 * header and the row after it. Row and popup clicks handle liking, replying and copying. For popup
 * actions, currentPopUpid records whether the comment body or its quote was tapped. Replies typed
 * into the comment banner are submitted and inserted locally. Every network subscription goes into
 * one CompositeSubscription that is released in onDestroy.
 */
package com.zenmerex.libnews.module.newscommentlist;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import com.zenmerex.af.common.log.LogUtils;
import com.zenmerex.af.common.util.ToastUtils;
import com.zenmerex.gaf.mvp.expansion.list.BeamListFragmentPresenter;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.model.APIClient;
import com.zenmerex.libnews.module.videonewsdetail.A_VideoCommentListActivity;
import com.zenmerex.libnews.utils.BaseServiceResponse;
import com.zenmerex.libnews.utils.BizUtils;
import com.zenmerex.libnews.utils.MaterialDialogUtilInFragment;
import com.zenmerex.libnews.utils.comment.CommentUtils;
import com.zenmerex.libnews.utils.comment.I_Comment_result;
import com.zenmerex.libnews.utils.comment.I_comment;
import com.zenmerex.libnews.view.CommentBanner;
import com.zenmerex.newsapi.domain.ResComment;
import com.zenmerex.newsapi.domain.ResQuoteComment;
import com.zenmerex.newsapi.domain.ResVideo;
import com.zenmerex.newsapi.domain.comm.RD_comm_list;
import com.zenmerex.newsapi.domain.comm.RD_comm_top;
import com.zenmerex.newsapi.domain.comm.R_comm_digg;
import com.zenmerex.newsapi.domain.comm.R_comm_list;
import com.zenmerex.newsapi.domain.comm.R_comm_reply;
import com.zenmerex.newsapi.domain.comm.R_comm_top;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class P_CommentListPresenter extends
        BeamListFragmentPresenter<F_CommentListFragment, ResComment> {

    /**
     * Sent as cmd on a refresh, together with an empty last comment id.
     */
    private static final String CMD_NR = "nearer";
    /**
     * Sent as cmd when loading more, together with the id of the last item in the adapter.
     */
    private static final String CMD_FR = "farther";
    /**
     * Label given to the ClipData that clickCopy puts on the clipboard.
     */
    private static final String CP_LABEL = "CP_COMMENT";
    /**
     * Collects the pinned, latest, like and reply subscriptions so that onDestroy can unsubscribe
     * them all at once.
     */
    protected final CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    protected Context context;
    /**
     * Static, so it holds the time at which the most recently created presenter ran onCreate.
     */
    public static long UICON_LOAD_TIME_MILS = 0L;
    /**
     * When this is null, an empty list always gets the clickable empty view; otherwise that
     * happens only while BizUtils.isOffComment reports comments are not turned off.
     */
    protected ResVideo video;
    protected String infoId = "";
    /**
     * Id of the last comment shown. It is empty after a refresh and set from the adapter's last
     * item before loading more.
     */
    private String lastComidInList = "";
    private String cmd = CMD_NR;
    /**
     * Pinned comments followed by latest comments. dealRspTop may replace it with the response's
     * own list object.
     */
    private List<ResComment> resCommentList = new ArrayList<ResComment>();
    /**
     * Set to true before each latest-list request and recomputed only from a non-empty page. An
     * empty, failed or error page therefore leaves it true, and bindAdapter stops load-more.
     */
    private boolean hasNoMore = false;
    /**
     * Index where the latest comments begin, equal to the number of pinned comments; -1 while the
     * last valid pinned list was empty or none has arrived.
     */
    private int idxNewComment = -1;
    /**
     * 当前被评论的评论id
     */
    private String currentCommentId = "";

    /**
     * 是否是刷新
     */
    protected boolean isRefresh = false;

    /**
     * Stays -1 only when the fragment has no arguments bundle.
     */
    protected int model = -1;

    /**
     * 评论总数
     */
    public int repcount = 0;

    @Override
    protected void onCreate(F_CommentListFragment view, Bundle savedState) {
        super.onCreate(view, savedState);
        //获取数据
        Bundle bundle = view.getArguments();
        if (bundle != null) {
            this.infoId = bundle.getString(A_CommentListActivity.EXTRA_INFOID);
            this.model = bundle.getInt(A_VideoCommentListActivity.EXTRA_MODEL);
        }
        // The view's context is kept for toasts, string lookups and the clipboard service.
        context = getView().getContext();
        UICON_LOAD_TIME_MILS = System.currentTimeMillis();
        // The first load follows the same pinned-then-latest path as a pull-to-refresh.
        requestData();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Pull-to-refresh restarts the whole chain: pinned comments first, then latest comments.
        refreshData();
    }

    protected void requestData() {
        // Overridable entry point; here it just does a full refresh.
        refreshData();
    }

    protected void refreshData() {
        // isRefresh must be set before the requests start. The latest-list handlers read it to
        // replace the old latest comments rather than append, and to pick the refresh error
        // handling.
        isRefresh = true;
        resetLastComidAndCmd();
        requestTopCommentData();
    }

    protected void requsetResVideoByInfoid() {
        // Only turns a null or empty infoId into an empty string.
        infoId = TextUtils.isEmpty(infoId) ? "" : infoId;
    }

    /**
     * 加载更多评论
     */
    @Override
    public void onLoadMore() {
        // With an empty adapter there is no last comment id to page from, so it returns before the
        // base class starts its load-more handling.
        if (getAdapter().getCount() == 0) {
            return;
        }
        super.onLoadMore();
        this.isRefresh = false;
        // cmd and lastComidInList must be updated before the request, because
        // reqeuestLatestedCommentData reads them.
        setLastComidAndCmd();
        reqeuestLatestedCommentData();
    }//onLoadMore()

    private void setLastComidAndCmd() {
        cmd = CMD_FR;
        int count = getAdapter().getCount();
        if (count > 0) {
            // For example, with 25 items the id of item 24 becomes the paging anchor.
            lastComidInList = getAdapter().getItem(count - 1).getId();
        }
    }

    protected void resetLastComidAndCmd() {
        cmd = CMD_NR;
        lastComidInList = "";
    }

    /**
     * 下载置顶评论
     */
    private void requestTopCommentData() {
        // A missing EXTRA_INFOID leaves infoId null, so it is normalized before being sent.
        infoId = TextUtils.isEmpty(infoId) ? "" : infoId;
        Observable<R_comm_top> r_comm_topObservable = APIClient.getInstance().comm_top(infoId);
        Subscription subscriptionTop = r_comm_topObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseServiceResponse<R_comm_top>() {
                    @Override
                    public void onNext(R_comm_top result) {
                        super.onNext(result);
                        dealRspTop(result);
                        // The latest list is requested only after the pinned response has been
                        // handled, so idxNewComment is known when the two are merged. If the
                        // pinned request fails, the latest list is not requested.
                        reqeuestLatestedCommentData();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // With nothing shown yet the error view appears; otherwise only the
                        // refresh indicator stops and the old items stay.
                        if (getAdapter().getCount() == 0) {
                            getView().showError(e);
                        } else {
                            getView().stopRefresh();
                        }
                    }

                });
        mCompositeSubscription.add(subscriptionTop);
    }

    /**
     * 处理置顶评论数据
     *
     * @param result
     */
    private void dealRspTop(R_comm_top result) {
        if (result == null || result.isError()) {
            return;
        }
        // The list is cleared only for a valid response, so a failed or error response keeps the
        // old pinned items in front.
        resCommentList.clear();
        // idxNewComment is reset before the null checks, so a response without data leaves an
        // empty list with no pinned section.
        idxNewComment = -1;
        RD_comm_top data = result.getData();
        if (data == null) {
            return;
        }
        ArrayList<ResComment> dataList = data.getList();
        if (dataList == null) {
            return;
        }
        int size = dataList.size();
        if (size > 0) {
            // Only the first pinned comment gets type 2, the pinned label.
            dataList.get(0).setCommentType(2);//显示置顶评论标签
            // For example, 3 pinned comments give idxNewComment 3, so latest comments start at
            // index 3.
            idxNewComment = size;//拿到现在的位置
            for (int i = 0; i < size; i++) {
                ResComment tempComment = dataList.get(i);
                // Release times are converted relative to the response's server timestamp.
                tempComment.setReltime(BizUtils.timeConversion(tempComment.getReltime(), result.getTs()));
            }
            // When the pinned list is empty, resCommentList stays cleared and idxNewComment stays
            // -1.
            resCommentList = dataList;
        }

    }

    /**
     * 下载最新评论列表
     */
    protected void reqeuestLatestedCommentData() {
        infoId = TextUtils.isEmpty(infoId) ? "" : infoId;
        lastComidInList = TextUtils.isEmpty(lastComidInList) ? "" : lastComidInList;
        // Null or empty paging values are normalized to empty strings before they are sent.
        cmd = TextUtils.isEmpty(cmd) ? "" : cmd;
        hasNoMore = true;
        Observable<R_comm_list> r_comm_listObservable = APIClient.getInstance().comm_list(infoId,
                lastComidInList, cmd);
        Subscription subscriptionList = r_comm_listObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseServiceResponse<R_comm_list>() {
                    @Override
                    public void onNext(R_comm_list result) {
                        super.onNext(result);
                        // bindAdapter runs even when delRspLatested returns early, so pinned
                        // comments alone are still shown.
                        delRspLatested(result);
                        bindAdapter();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed refresh shows the error view or just stops refreshing; a failed
                        // load-more pauses the load-more footer instead.
                        if (isRefresh) {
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
        mCompositeSubscription.add(subscriptionList);
    }

    /**
     * 绑定适配器
     */
    private void bindAdapter() {
        // Row types are set on resCommentList before it is copied, so the adapter sees the updated
        // types.
        setCommentType();
        // The adapter is rebuilt from the whole merged list every time, not appended to.
        getAdapter().clear();
        getAdapter().addAll(resCommentList);
        getAdapter().notifyDataSetChanged();
        if (hasNoMore)
            getAdapter().stopMore();
    }

    /**
     * 设置评论类型（最新评论头，最后一条）
     */
    private void setCommentType() {
        if (resCommentList != null && resCommentList.size() > 0) {
            // For example, with 2 pinned and 5 latest comments, index 2 becomes the header (type
            // 1) and index 3 gets type 0. The first pinned item keeps type 2.
            if (idxNewComment > 0) {
                // 只有置顶评论、没有最新评论时不设置最新评论头
                if (resCommentList.size() > idxNewComment) {
                    resCommentList.get(idxNewComment).setCommentType(1);
                }
                if (resCommentList.size() > idxNewComment + 1) {
                    resCommentList.get(idxNewComment + 1).setCommentType(0);
                }
            } else {
                // With no pinned comments, the first comment gets the header and the second gets
                // type 0.
                resCommentList.get(0).setCommentType(1);
                if (resCommentList.size() > 1) {
                    resCommentList.get(1).setCommentType(0);
                }
            }
        }//end if
        else {
            // An empty list gets the clickable empty view unless a video is set and its turnoff
            // value means comments are off.
            if (video == null) {
                getView().findEmptyViewAndSetClickListener();
            } else if (!BizUtils.isOffComment(video.getTurnoff())) {
                getView().findEmptyViewAndSetClickListener();
            }
        }
    }

    /**
     * 处理最新评论列表数据
     *
     * @param result
     */
    private void delRspLatested(R_comm_list result) {
        // Error responses leave both the list and the comment count unchanged.
        if (result == null || result.isError()) {
            return;
        }
        RD_comm_list data = result.getData();
        if (data != null) {
            // The server's total count is kept in repcount so that local replies can increment it.
            repcount = data.getCnt();
            getView().setCommentNumber(data.getCnt());
            ArrayList<ResComment> dataList = data.getList();
            if (dataList == null) {
                return;
            }
            int size = dataList.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    ResComment tempComment = dataList.get(i);
                    tempComment.setReltime(BizUtils.timeConversion(tempComment.getReltime(), result.getTs()));
                }
                // A refresh replaces the accumulated latest comments, keeping the pinned ones in
                // front; otherwise the page is appended after the existing ones.
                if (isRefresh) {
                    // An idxNewComment of -1 means no pinned comments, so clearing starts at 0.
                    // For example, with idxNewComment 3 and 10 items, indices 3 to 9 are removed.
                    resCommentList.subList(Math.max(idxNewComment, 0), resCommentList.size()).clear();
                }
                resCommentList.addAll(dataList);
                // Pages hold at most 20 items. A page of 12, for instance, is taken as the last
                // one.
                hasNoMore = size < 20;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The listeners are dropped first, then the adapter and banner callback. Finally the
        // subscriptions are unsubscribed, so pending responses no longer reach the view.
        if(sendListener!=null)
            sendListener = null;
        if(imeStateChangeListenerInCommentList !=null)
            imeStateChangeListenerInCommentList = null;
        if(imeStateChangeListenerInVideoCommentList!=null)
            imeStateChangeListenerInVideoCommentList = null;
        if(danmakuSendListener !=null)
            danmakuSendListener = null;
        getAdapter().clear();
        getView().removeCommentBannerCallback();
        super.onDestroy();
        getView().dismissMaterialDialog();
        if (mCompositeSubscription.hasSubscriptions()) {
            // After unsubscribe, RxJava's CompositeSubscription also unsubscribes anything added
            // to it later.
            mCompositeSubscription.unsubscribe();
        }
    }

//------------------------------------------------------------------------------------------------------------

    /**
     * Pop 监听事件
     */
    private final PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
        }
    };

    /**
     * 评论列表item点击事件
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Returns early when BizUtils.isDoubleClick(500) reports a repeated click.
            if (BizUtils.isDoubleClick(500)) {
                return;
            }
            // Each clickable view carries its ResComment as its tag; views without one are
            // ignored.
            ResComment resComment = (ResComment) view.getTag();
            if (resComment == null)// 获取评论内容
            {
                return;
            }
            int id = view.getId();
            // The reply target is cleared on every click, so it only carries over from clickReply
            // to the send action.
            resetCommentId();
            if (id == R.id.ll_digg) {
                // The row's own like button means the comment itself, whatever popup came before.
                currentPopUpid = -1;
                clickDigg(resComment);
            } else if (id == R.id.rl_comment) {
                // Tapping the comment body or its quote only opens the popup and records which of
                // the two was tapped. The popup actions below rely on that.
                clickCommentRl(view);
            } else if (id == R.id.ll_quote) {
                clickCommentRl(view);
            } else if (id == R.id.ll_pop_support) {
                // Popup actions close the popup first and then act on the part recorded in
                // currentPopUpid.
                getView().dismissCommentListPopWindow();
                clickDigg(resComment);
            } else if (id == R.id.ll_pop_reply) {
                getView().dismissCommentListPopWindow();
                clickReply(resComment);
                if (getView().detilVideoView != null) {// 回复时隐藏弹幕
                    getView().detilVideoView.hideDanmaku();
                }
            } else if (id == R.id.ll_pop_copy) {
                getView().dismissCommentListPopWindow();
                clickCopy(resComment);
            }
        }
    };
    /**
     * Id of the view that opened the popup, or -1 once resolveCommentId has consumed it. clickCopy
     * reads it without resetting it.
     */
    private int currentPopUpid;

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public PopupWindow.OnDismissListener getOnDismissListener() {
        return onDismissListener;
    }

    /**
     * 重置被评论者id
     */
    private void resetCommentId() {
        currentCommentId = "";
    }

    /**
     * 评论点击时记录点击的控件并在其位置弹出操作窗口
     */
    private void clickCommentRl(View v) {
        // Stored before the popup is shown, because the later support, reply or copy click needs
        // to know which part was tapped.
        currentPopUpid = v.getId();
        int pos[] = new int[2];
        v.getLocationOnScreen(pos);
        int x = pos[0];
        int y = pos[1];
        // The popup is anchored at the tapped view's on-screen coordinates.
        getView().showCommetnListPopWindow(v, x, y);
    }

    private void clickDigg(ResComment resComment) {
        boolean isOnclickAble = true;
        // A like from the quote popup targets the quoted comment's id, not the row's own id.
        String commentid = resolveCommentId(resComment);
        if (TextUtils.isEmpty(commentid))
            commentid = "";
        // Any id already in the like cache counts as liked, and a repeat like is refused with a
        // toast.
        if (BizUtils.getDiggCacheHashList().containsKey(commentid))
            isOnclickAble = false;
        if (!isOnclickAble) {
            ToastUtils.show(context, R.string.commentlist_repeat_digg_forbidden_str);
            return;
        }
        requestDigg(resComment, commentid);
    }

    /**
     * 解析评论 ID，当回复具体是 Reply 还是 Quote来区分
     */
    private String resolveCommentId(ResComment resComment) {
        // Defaults to the row's own id. A quote tap with a non-empty quote list uses the first
        // quote's comid; an empty quote list falls back to the row's id.
        String commentId = resComment.getId(); // 获取评论id
        if (currentPopUpid == R.id.rl_comment) {
            commentId = resComment.getId();
        } else if (currentPopUpid == R.id.ll_quote) {
            ArrayList<ResQuoteComment> quoteCommentList = resComment.getQuoteList();
            if (quoteCommentList != null && quoteCommentList.size() > 0) {
                ResQuoteComment comment = quoteCommentList.get(0);
                commentId = comment.getComid() + "";
            }
        }
        // Reset so that a later action does not reuse a stale popup choice.
        currentPopUpid = -1;
        return commentId;
    }

    /**
     * 评论点击时弹出评论框
     */
    protected void clickReply(ResComment resComment) {
        // The reply target is resolved the same way as a like; an empty id aborts before the
        // keyboard opens.
        String commentId = resolveCommentId(resComment);
        if (TextUtils.isEmpty(commentId)) {
            return;
        }
        // 记录被评论者id
        currentCommentId = commentId;
        getView().showCommentBannerkeyBoard();
    }

    //------------------------------CommentBanner回调--------------------------------------------------------------------

    /**
     * 评论事件监听器
     */
    private CommentBanner.ViewClickListener sendListener = new CommentBanner.ViewClickListener() {
        @Override
        public void onSendClicked(String comment_text) {
            // If no reply target was chosen, currentCommentId is sent as an empty string.
            requestCommentReply(infoId, currentCommentId, comment_text);
        }

        @Override
        public void onCommentClicked() {

        }

        @Override
        public void onEditTextClicked() {
            // Tapping the input field pauses video playback.
            getView().pauseVideo();
        }
    };

    public CommentBanner.ViewClickListener getSendListener() {
        return sendListener;
    }

    /**
     * 输入法状态变化监听器
     */
    private CommentBanner.ImeStateChangeListener imeStateChangeListenerInCommentList =
            new CommentBanner.ImeStateChangeListener() {
                @Override
                public void onImeStateChange(boolean isShow) {
                    if (isShow) {
                        getView().setKeyBoardShowing(true);
                        getView().pauseVideo();
                    } else {
                        getView().setKeyBoardShowing(false);
                    }
                }
            };

    public CommentBanner.ImeStateChangeListener getImeStateChangeListenerInCommentList() {
        return imeStateChangeListenerInCommentList;
    }

    /**
     * 输入法状态变化监听器
     */
    private CommentBanner.ImeStateChangeListener imeStateChangeListenerInVideoCommentList =
            new CommentBanner.ImeStateChangeListener() {
                @Override
                public void onImeStateChange(boolean isShow) {
                    if (isShow) {
                        // Same as the comment-list listener, except that the video is paused
                        // before the keyboard flag is set.
                        getView().pauseVideo();
                        getView().setKeyBoardShowing(true);
                    } else {
                        getView().setKeyBoardShowing(false);
                    }
                }
            };

    public CommentBanner.ImeStateChangeListener getImeStateChangeListenerInVideoCommentList() {
        return imeStateChangeListenerInVideoCommentList;
    }

    //------------------------------------------------------------------------------------------------------------

    /**
     * 提交评论
     *
     * @param infoid     新闻infoid
     * @param comment_id 被评论者id
     * @param content    评论内容
     */
    private void requestCommentReply(String infoid, String comment_id, String content) {
        // CommentUtils returns both the submit subscription and a dialog helper. The subscription
        // is tracked for onDestroy, and the helper is stored on the view.
        CommentUtils.Tuple<Subscription, MaterialDialogUtilInFragment> tuple = CommentUtils.requestCommentSuscribe(
                getView(), new I_comment() {
                    @Override
                    public CommentBanner getCommentBanner() {
                        return getView().getComment_banner();
                    }
                }, infoid, comment_id, content,
                new I_Comment_result() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(R_comm_reply r_comm_reply) {
                        // Unsuccessful replies are ignored here, and the error and completion
                        // callbacks do nothing.
                        if (!r_comm_reply.isSucceed()) {
                            return;
                        }
                        dealCommentSuccess(r_comm_reply.getData().getComment());
                    }
                });

        mCompositeSubscription.add(tuple.first);
        getView().materialDialogUtilInFragment = tuple.second;
    }

    private void dealCommentSuccess(ResComment one_comment) {
        resetCommentId();
        // When the list is empty, a fresh list is made and hasNoMore is set, so load-more stops
        // after the single new comment.
        if (resCommentList == null || resCommentList.size() == 0) {
            hasNoMore = true;
            resCommentList = new ArrayList<ResComment>();
        }
        if (idxNewComment > 0) {
            // The new comment takes the first latest slot, after the pinned ones. For example,
            // with 2 pinned comments it goes to index 2 as the header, and the old header moves to
            // index 3 with type 0.
            resCommentList.add(idxNewComment, one_comment);
            resCommentList.get(idxNewComment).setCommentType(1);
            if (resCommentList.size() > idxNewComment + 1) {
                resCommentList.get(idxNewComment + 1).setCommentType(0);
            }
        } else {
            resCommentList.add(0, one_comment);
            resCommentList.get(0).setCommentType(1);
            if (resCommentList.size() > 1) {
                resCommentList.get(1).setCommentType(0);
            }
        }

        // The count is incremented locally rather than refetched from the server.
        repcount = repcount + 1;
        getView().setCommentNumber(repcount);
        getAdapter().clear();
        getAdapter().addAll(resCommentList);
        getAdapter().notifyDataSetChanged();

        // 更新最后一次评论id
        lastComidInList = getAdapter().getItem(getAdapter().getCount() - 1).getId();
        Intent intentComment = new Intent();
        // The result intent passes getCommentNumberTemp back to the calling activity.
        intentComment.putExtra(A_CommentListActivity.EXTRA_COMMENT_NUMBER, getView().getCommentNumberTemp());
        getView().getActivity().setResult(Activity.RESULT_OK, intentComment);
        if (hasNoMore) {
            getAdapter().stopMore();
        }
    }

    /**
     * 请求digg
     *
     * @param r_comment
     * @param commentid
     */
    private void requestDigg(final ResComment r_comment, final String commentid) {
        Observable<R_comm_digg> r_comm_diggObservable = APIClient.getInstance().comm_digg(commentid);
        Subscription subscription = r_comm_diggObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseServiceResponse<R_comm_digg>() {
            @Override
            public void onNext(R_comm_digg r_comm_digg) {
                super.onNext(r_comm_digg);
                // A response with an error is only logged; the like cache is left unchanged.
                if (r_comm_digg.isError()) {
                    LogUtils.e(context.getString(R.string.commentlist_digg_request_fail_str));
                    return;
                }
                // When the liked id is the row's own, the cache stores its digg count plus one (7
                // becomes 8). A quoted id is incremented in the cache, or starts at 1.
                if (r_comment.getId().contentEquals(commentid)) {
                    BizUtils.getDiggCacheHashList().put(commentid, r_comment.getDigg() + 1);
                } else if (BizUtils.getDiggCacheHashList().containsKey(commentid)) {
                    int old = BizUtils.getDiggCacheHashList().getDigg(commentid);
                    BizUtils.getDiggCacheHashList().put(commentid, old + 1);
                } else {
                    BizUtils.getDiggCacheHashList().put(commentid, 1);
                }
                // The cache is saved after every successful like, then the adapter redraws.
                BizUtils.getDiggCacheHashList().save();
                ToastUtils.show(context, context.getString(R.string.commentlist_digg_request_success_str));
                getAdapter().notifyDataSetChanged();
            }
        });

        mCompositeSubscription.add(subscription);
    }//end requestDigg method

    /**
     * 复制评论
     */
    private void clickCopy(ResComment resComment) {

        // If the popup was opened by neither the comment body nor the quote, an empty string is
        // copied.
        String commentText = "";
        if (currentPopUpid == R.id.rl_comment)// 复制评论
        {
            commentText = resComment.getContent();
        } else if (currentPopUpid == R.id.ll_quote) {
            ArrayList<ResQuoteComment> quoteCommentList = resComment.getQuoteList();
            if (quoteCommentList != null && quoteCommentList.size() > 0) {
                ResQuoteComment comment = quoteCommentList.get(0);
                commentText = comment.getContent();
            }
        }
        // The chosen text is put on the system clipboard, and a toast confirms the copy.
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText(CP_LABEL, commentText));
        ToastUtils.show(context, R.string.commentlist_comment_copyed_str);
    }

    /**
     * 弹幕发送监听器
     */
    public CommentBanner.DanmakuViewClickListener danmakuSendListener = new CommentBanner.DanmakuViewClickListener() {

        @Override
        public void onSendClicked(String comment_text) {
            // 网络发送评论
            requestCommentReply(infoId, currentCommentId, comment_text);
        }

        @Override
        public void onCommentClicked() {
        }

        @Override
        public void onEditTextClicked() {
            getView().pauseVideo();
        }

        @Override
        public void onDanmakuSendClicked(String danmaku_text) {
            // 发送弹幕
            getView().detilVideoView.addDanmaku(danmaku_text);
        }
    };


}
