/*
 * Loads a paged list of comments and routes taps on its rows to digg, copy, reply or source-link
 * actions. Pages come from the home API, keyed by idx, with a cursor taken from the id of the last
 * loaded item. Paging stops on a short page or when the last page had fewer than 20 items. Row
 * views carry their comment in the view tag, and one shared click listener reads it. The listener
 * either diggs at once or opens a lazily built popup whose buttons act on the comment, id and text
 * cached by the last doComment call.
 */
package com.zenmerex.home.module.mycomment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zenmerex.af.common.log.LogUtils;
import com.zenmerex.af.common.util.ScreenUtils;
import com.zenmerex.af.common.util.StringUtils;
import com.zenmerex.af.common.util.ToastUtils;
import com.zenmerex.gaf.mvp.expansion.list.BeamListFragmentPresenter;
import com.zenmerex.home.api.domain.comment.RD_user_comlist;
import com.zenmerex.home.api.domain.comment.R_user_comlist;
import com.zenmerex.home.api.domain.comment.ResCommentHome;
import com.zenmerex.home.model.APIClientHome;
import com.zenmerex.libnews.model.APIClient;
import com.zenmerex.libnews.module.ModuleMgr;
import com.zenmerex.libnews.utils.BaseServiceResponse;
import com.zenmerex.libnews.utils.BizUtils;
import com.zenmerex.newsapi.domain.ResComment;
import com.zenmerex.newsapi.domain.ResQuoteComment;
import com.zenmerex.newsapi.domain.comm.R_comm_digg;
import com.zenmerex.qjxw.R;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Description：首页评论
 */
public class P_MyCommentListPresenter extends BeamListFragmentPresenter<F_MyCommentListFragment, ResCommentHome> implements ICommentMgr {


    /**
     * Set in onCreate and used by initPopWindow, so the popup cannot be built before onCreate has
     * run.
     */
    private LayoutInflater inflater = null;
    /** 弹出背景的实际宽度与高度 **/
    private int popupWidth = 0;
    /**
     * Both sizes stay 0 until initPopWindow measures the popup; showPop uses them for placement.
     */
    private int popupHeight = 0;
    /**
     * 弹窗PopupWindow
     */
    private PopupWindow popupWindow;
    // 缓存一下当前点击的评论数据
    public ResComment currComment = null;
    /**
     * This can differ from currComment's own id: after a tap on the quote block it holds the
     * quoted comment's id and text. The popup buttons always use whatever the latest doComment
     * call stored.
     */
    private String currCommentID = null;
    private String currCommentText = null;

    /**
     * Read from the "idx" argument and passed to user_comlist on every load; it stays 0 without
     * arguments.
     */
    private int idx = 0;
    /**
     * Set from the last successful response: true when that page returned at least 20 items.
     */
    private boolean hasNextPager = false;

    @Override
    protected void onCreate(F_MyCommentListFragment view, Bundle savedState) {
        super.onCreate(view, savedState);
        Bundle bundle = getView().getArguments();
        if (bundle != null) {
            idx = bundle.getInt("idx");
        }
        inflater = LayoutInflater.from(getView().getContext());
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // A refresh sends an empty cursor with "nearer" and replaces the adapter contents only
        // once the response succeeds.
        loadDataIsFirst(true);
    }


    @Override
    public void onLoadMore() {
        // Nothing happens while the list is empty.
        if (getAdapter().getCount() != 0) {
            // Pages hold 20 items, so a count that is not a multiple of 20 means the last page was
            // short. For example, 45 % 20 = 5 stops paging, while at 40 the decision falls to
            // hasNextPager.
            if (getAdapter().getCount() % 20 > 0) {
                //最后一页，不能加载了
                getAdapter().stopMore();
            } else {
                if (!hasNextPager) {
                    //无下一页，不能加载了
                    getAdapter().stopMore();
                } else {
                    loadDataIsFirst(false);
                }
            }
        }
    }

    public void loadDataIsFirst(final boolean isRefresh) {
        // The cursor stays empty for a refresh or an empty list; otherwise it is the last item's
        // id, and the "farther" direction pages past it.
        String cursorId = "";
        if (!isRefresh) {
            if (getAdapter().getCount() > 0) {
                cursorId = getAdapter().getItem(getAdapter().getCount() - 1).getId();
            }
        }
        APIClientHome.getInstance().user_comlist(idx, cursorId + "", isRefresh ? "nearer" : "farther")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseServiceResponse<R_user_comlist>() {
                    @Override
                    public void onNext(R_user_comlist res) {
                        super.onNext(res);
                        if (res.isSucceed()) {
                            // A page of exactly 20 keeps paging on. If the next page comes back
                            // empty, the count is still a multiple of 20 but hasNextPager is now
                            // false, so onLoadMore stops.
                            hasNextPager = res.getData().getList().size() >= 20;
                            if (isRefresh) {
                                // Clearing only on success means a failed refresh keeps the rows
                                // already shown.
                                getAdapter().clear();
                            }
                            for (int i = 0; i < res.getData().getList().size(); i++) {
                                ResCommentHome commentHome = res.getData().getList().get(i);
                                // Relative time is computed against the server timestamp in the
                                // response, not the device clock.
                                commentHome.setReltime(BizUtils.timeConversion(commentHome.getReltime(), res.getTs()));// 用服务器给的当前时间做对比
                                // Adds the view's currenttime as a query string, so the avatar URL
                                // changes whenever that value changes.
                                commentHome.setUicon(commentHome.getUicon() + "?" + getView().currenttime);// 头像时间
                            }
                            getAdapter().addAll(res.getData().getList());
                        } else {
                            // An unsuccessful response pauses load-more so the user can retry,
                            // while a failed refresh shows the error view instead.
                            if (!isRefresh) {
                                getAdapter().pauseMore();
                            } else {
                                try {
                                    getView().showError(null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // With nothing loaded, the error view is shown. Otherwise existing rows
                        // are kept and only the refresh spinner or the load-more footer is reset.
                        if (getAdapter().getCount() == 0) {
                            getView().showError(e);
                        } else {
                            if (isRefresh) {
                                getView().stopRefresh();
                            } else {
                                getAdapter().pauseMore();
                            }
                        }
                    }
                });
    }


    private final PopupWindow.OnDismissListener onDismissListene = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {

        }
    };

    public PopupWindow.OnDismissListener getOnDismissListener() {
        return onDismissListene;
    }


    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Returns early when BizUtils.isDoubleClick(500) reports a repeated tap.
            if (BizUtils.isDoubleClick(500)) {
                return;
            }
            ResComment comment = null;
            try {
                // A missing tag or a failed cast leaves comment null, and the click is then
                // ignored.
                comment = (ResComment) v.getTag();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (comment != null) {
                final int viewId = v.getId();
                if (viewId == R.id.ll_digg) {//赞

                    doDigg(v, comment, comment.getId());

                } else if (viewId == R.id.rl_comment) {//弹出内容的点击事件
                    doComment(v, comment, comment.getId(), comment.getContent());
                } else if (viewId == R.id.ll_quote) {
                    // The view holder shows ll_quote only when the quote list is non-empty, so the
                    // first entry exists for this branch.
                    ResQuoteComment quoteComment = comment.getQuoteList().get(0);
                    // The popup then acts on the quoted comment's id and text, but currComment
                    // stays the outer comment, so a reply still uses the outer comment's infoid.
                    doComment(v, comment, quoteComment.getComid() + "", quoteComment.getContent());
                } else if (viewId == com.zenmerex.home.R.id.tv_src_url) {
                    ModuleMgr.doAction(getView().getContext(), comment);
                }
            }
        }
    };

    public OnClickListener getOnClickListener() {
        return onClickListener;
    }

    @Override
    public void doComment(View view, ResComment rescomment, String commentid, String commenttext) {
        currComment = rescomment;
        currCommentID = commentid;
        currCommentText = commenttext;
        // Screen coordinates of the tapped view; showPop uses its top edge as the popup's y.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];

        showPop(view, x, y);
    }

    /**
     * 赞
     *
     * @param view
     * @param commentid
     */
    @Override
    public void doDigg(View view, final ResComment comment, final String commentid) {
        // An empty id does nothing. An id already in the digg cache only shows a toast and sends
        // no request.
        if (!StringUtils.isEmpty(commentid)) {
            if (BizUtils.getDiggCacheHashList().containsKey(commentid)) {
                ToastUtils.show(getView().getContext(), com.zenmerex.home.R.string.no_more_zan);
            } else {
                APIClient.getInstance()
                        .comm_digg(commentid)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseServiceResponse<R_comm_digg>() {
                            @Override
                            public void onNext(R_comm_digg res) {
                                super.onNext(res);
                                if (res.isError()) {
                                    LogUtils.e(P_MyCommentListPresenter.this.getView().getResources().getString(com.zenmerex.home.R.string.server_zan_error));
                                } else {
                                    // When the id is the comment's own, the cached count is its
                                    // digg + 1. Otherwise, as with a quoted id from the popup, the
                                    // adapter data is searched: an id not in the list gives 0 + 1
                                    // = 1.
                                    if (comment.getId().equals(commentid)) {
                                        BizUtils.getDiggCacheHashList().put(commentid, comment.getDigg() + 1);
                                    } else {
                                        // 找寻对应的 item
                                        BizUtils.getDiggCacheHashList().put(commentid, getResCommentDigg(commentid, getAdapter().getAllData()) + 1);
                                    }
                                    // 保存数据
                                    BizUtils.getDiggCacheHashList().save();
                                    // Rebinding lets each view holder read the new cache entry and
                                    // update its icon and count.
                                    ToastUtils.show(getView().getContext(), com.zenmerex.home.R.string.zan_success);
                                    // 刷新界面
                                    getAdapter().notifyDataSetChanged();
                                }
                            }
                        });
            }
        }
    }


    @Override
    public void doCopy(String commentText) {
        ClipboardManager cmb = (ClipboardManager) getView().getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(commentText);
        ToastUtils.show(getView().getActivity(), com.zenmerex.home.R.string.comment_copied);
    }

    /**
     * Linear scan of the loaded items; returns 0 when no item has the id.
     */
    private int getResCommentDigg(String commentid, List<ResCommentHome> commentLinkedList) {
        for (int i = 0; i < commentLinkedList.size(); i++) {
            if (commentid.equals(commentLinkedList.get(i).getId())) {
                return commentLinkedList.get(i).getDigg();
            }
        }
        return 0;
    }

    private void initPopWindow() {
        // Inflated without a parent and measured UNSPECIFIED, so the popup's natural size is known
        // before it is first shown.
        View popupWindow_view = inflater.inflate(com.zenmerex.home.R.layout.list_item_pop, null, false);
        popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setAnimationStyle(com.zenmerex.home.R.style.PopMenuAnimation);
        popupWindow_view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        //计算弹出window的宽度
        popupWidth = popupWindow_view.getMeasuredWidth();
        //计算弹出window的高度
        popupHeight = popupWindow_view.getMeasuredHeight();
        // 绑定事件
        popupWindow_view.findViewById(com.zenmerex.home.R.id.ll_pop_speech).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button dismisses first, then acts on the fields cached by the last
                // doComment call.
                popupWindow.dismiss();
                doDigg(null, currComment, currCommentID);
            }
        });
        popupWindow_view.findViewById(com.zenmerex.home.R.id.ll_pop_reply).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (currComment != null) {
                    // Opens the reply dialog for the outer comment's infoid, addressed to
                    // currCommentID, which is the quoted id when the popup came from a quote.
                    F_CommentFragment.showDialog(getView().getActivity(), getView().getActivity().getSupportFragmentManager(), currComment.getInfoid(), currCommentID);
                }
            }
        });
        popupWindow_view.findViewById(com.zenmerex.home.R.id.ll_pop_copy).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                doCopy(currCommentText);
            }
        });
    }

    public void showPop(View parent, int x, int y) {
        // Built once on first use and reused for every later tap.
        if (popupWindow == null) {
            initPopWindow();
        }

        // Example with screen height 1920 and popupHeight 200: y = 1800 gives 2000 > 1920, so mY
        // becomes 1600 and the popup opens above the tap point. A y of -50 first becomes 200.
        int mY = y;
        // 点击位置在屏幕上方之外时，y赋值为获取的popup高度
        if (y < 0) {
            mY = popupHeight;
        }
        // 超出屏幕底部时显示在点击位置上方
        if ((mY + popupHeight) > ScreenUtils.getScreenHeight(getView().getContext())) {
            mY = mY - popupHeight;
        }
        // Centred horizontally; with a 1080 px screen and a 400 px popup, x = (1080 - 400) / 2 =
        // 340.
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, (ScreenUtils.getScreenWidth(getView().getContext()) - popupWidth) / 2, mY);
        // 使其聚焦
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Focus and outside-touch settings are changed after showing, so update() is needed to
        // apply them to the popup already on screen.
        popupWindow.update();
    }
}
