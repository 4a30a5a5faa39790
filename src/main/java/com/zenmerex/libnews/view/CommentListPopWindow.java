/*
 * Wraps a PopupWindow holding support, reply and copy actions shown over a fragment's comment
 * list. The constructor inflates and measures the content once, keeps its size for positioning,
 * and sends each of the three actions to the single supplied click listener. showPop copies the
 * anchor view's tag onto each action so the listener can tell which item was tapped, then places
 * the popup centered horizontally at a vertical offset kept on screen and below any video view.
 */
package com.zenmerex.libnews.view;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zenmerex.af.common.util.ScreenUtils;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.module.videolive.V_DjVideoView;

/**
 * Description: 评论回复复制的PopupWindow的封装
 */
public class CommentListPopWindow {

    private int popupWidth = 0;
    private int popupHeight = 0;
    private final Fragment fragment;
    private View ll_pop_reply;
    private View ll_pop_support;
    private View ll_pop_copy;
    private PopupWindow popupWindow;
    private final View.OnClickListener onClickListener;
    private final PopupWindow.OnDismissListener onDismissListener;

    public CommentListPopWindow(Fragment fragment, @NonNull View.OnClickListener onClickListener,
                                @NonNull PopupWindow.OnDismissListener onDismissListener) {
        this.fragment = fragment;
        this.onClickListener = onClickListener;
        this.onDismissListener = onDismissListener;
        initPopWindow();
    }

    private void initPopWindow() {
        // Needs the fragment attached at construction time, since the inflater comes from its
        // activity.
        View popView = fragment.getActivity().getLayoutInflater().inflate(R.layout.pop_item_comment_list, null);

        popupWindow = new PopupWindow(popView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setAnimationStyle(R.style.PopMenuAnimation);
        // Measured unconstrained so that popupWidth and popupHeight give its natural size for
        // positioning before it is ever shown.
        popView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWidth = popView.getMeasuredWidth();
        popupHeight = popView.getMeasuredHeight();

        ll_pop_support = popView.findViewById(R.id.ll_pop_support);
        ll_pop_support.setOnClickListener(onClickListener);

        ll_pop_reply = popView.findViewById(R.id.ll_pop_reply);
        ll_pop_reply.setOnClickListener(onClickListener);

        ll_pop_copy = popView.findViewById(R.id.ll_pop_copy);
        ll_pop_copy.setOnClickListener(onClickListener);

        popupWindow.setOnDismissListener(onDismissListener);
    }

    public void showPop(View v, int x, int y, V_DjVideoView mVideoView) {

        // The three actions carry the anchor's tag, so one shared listener learns which comment
        // they apply to.
        Object tag = v.getTag();
        ll_pop_support.setTag(tag);
        ll_pop_reply.setTag(tag);
        ll_pop_copy.setTag(tag);
        // A negative y falls back to the popup's own height.
        if (y < 0) {
            y = popupHeight;
        }
        int oldY = y;
        // With screen 1920, popup height 300 and y 1700, the popup flips up to y 1400.
        if ((popupHeight + oldY) > ScreenUtils.getScreenHeight(fragment.getActivity()))
            y = oldY - popupHeight;
        // Keeps the popup below the status bar and the video view; e.g. with a 60 px status bar
        // and a 600 px video view, y is at least 660.
        if (mVideoView != null && y < (getStatusBarHeight(v) + mVideoView.getHeight()))
            y = getStatusBarHeight(v) + mVideoView.getHeight();
        //居中显示在评论view下方
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY,
                (ScreenUtils
                        .getScreenWidth
                                (fragment.getActivity()) - popupWidth) / 2, y);

        // Focusable and outside-touch settings are applied after showing, so update() is needed
        // for them to take effect.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    /**
     * 获取顶部状态栏高度
     */
    public int getStatusBarHeight(View view) {
        // The top of the window's visible frame is the space taken by the status bar; the view's
        // context must be an Activity for the cast.
        Rect visibleFrame = new Rect();
        ((Activity) (view.getContext())).getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(visibleFrame);
        return visibleFrame.top;
    }

    /**
     * 回收popup
     */
    public void dismissPopUp() {
        // Null-checked although the constructor always creates the window.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

}
