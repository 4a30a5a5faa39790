/*
 * Makes a TextView a caption that a vertical drag can grow and scroll. onLayout posts a one-time
 * collapse after each reset. Touch moves go to dragBy, which changes the LayoutParams height
 * between the collapsed height and getEffectiveMaxHeight() and uses any travel left over to scroll
 * the text. On the way down it scrolls to the top before it shrinks. applyHeight is the only place
 * heights are written: it clamps the scroll to the new height and notifies the listener.
 * pendingReset, the LayoutParams height and the scroll position are the state these methods share.
 */
package com.zenmerex.libnews.view;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

/**
 * The caption of the photo screen. It starts collapsed at a few lines (getMinHeightScroll(), or
 * less when the text is shorter). Dragging it up makes it taller, up to the maximum height set
 * with setMaxHeight(float); beyond that the text scrolls inside. Dragging down scrolls back to the
 * top first and then shrinks it again. Each height change is written to the view's own
 * LayoutParams and reported through ILayoutChanged.
 */
public class ScrollTextView extends TextView {

    /**
     * Lines shown while collapsed.
     */
    private static final int MIN_LINES = 3;

    public interface ILayoutChanged {
        void onLayoutChanged(ViewGroup.LayoutParams params);
    }

    private ILayoutChanged ilayoutChanged;
    /**
     * -1, or any value not above the collapsed height, makes getEffectiveMaxHeight() fall back to
     * two thirds of the parent's or the screen's height.
     */
    private float maxHeight = -1;
    /**
     * Starts true so the first layout that has text collapses the caption; resetTextView sets it
     * again.
     */
    private boolean pendingReset = true;
    /**
     * Finger travel needed before a move counts as a drag; a gesture that stays within it ends as
     * a click.
     */
    private final int touchSlop;
    /**
     * downY is where the gesture began, used for the slop test; lastY is where the previous move
     * ended, so each move applies only the travel since then.
     */
    private float downY;
    private float lastY;
    private boolean dragging;

    public ScrollTextView(Context context) {
        this(context, null);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Lets awakenScrollBars in dragBy show a bar while the text scrolls.
        setVerticalScrollBarEnabled(true);
    }

    public void setIlayoutChanged(ILayoutChanged ilayoutChanged) {
        this.ilayoutChanged = ilayoutChanged;
    }

    /**
     * The tallest the caption may grow, in pixels. A value that is not larger than the collapsed
     * height (for example one computed before the screen was laid out) is replaced by a share of
     * the parent's or the screen's height.
     */
    public void setMaxHeight(float maxHeightPx) {
        this.maxHeight = maxHeightPx;
        ViewGroup.LayoutParams params = getLayoutParams();
        // Only shrinks: a caption already taller than the new limit is cut down at once, and a
        // shorter one keeps its height.
        if (params != null && params.height > getEffectiveMaxHeight()) {
            applyHeight(getEffectiveMaxHeight());
        }
    }

    /**
     * Collapses the caption and scrolls its text back to the top; called after new text is set.
     */
    public void resetTextView() {
        // The height is not changed here; requestLayout leads to onLayout, where the collapse
        // waits until the new text has a Layout.
        scrollTo(0, 0);
        pendingReset = true;
        requestLayout();
        invalidate();
    }

    /**
     * Collapsed height: the padding (the photo screen puts the title into the top padding) plus
     * MIN_LINES lines.
     */
    public int getMinHeightScroll() {
        // Example: padding 40 on top and 20 at the bottom with a line height of 30 gives 60 + 90 =
        // 150.
        return getCompoundPaddingTop() + getCompoundPaddingBottom() + getLineHeight() * MIN_LINES;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Waits for a Layout and a non-zero width because the content height can't be measured
        // before then; clearing the flag stops later layouts, including the one this post causes,
        // from collapsing again.
        if (pendingReset && getLayout() != null && getWidth() > 0) {
            pendingReset = false;
            // Changing the LayoutParams inside a layout pass is deferred to the next frame.
            post(new Runnable() {
                @Override
                public void run() {
                    scrollTo(0, 0);
                    // Text shorter than MIN_LINES keeps its own height: content 110 against a
                    // collapsed height of 150 gives 110.
                    applyHeight(Math.min(getContentHeight(), getMinHeightScroll()));
                }
            });
        }
    }

    /**
     * The height the whole text needs unscrolled; it is only the padding while no Layout exists.
     */
    private int getContentHeight() {
        Layout layout = getLayout();
        int textHeight = layout == null ? 0 : layout.getHeight();
        return textHeight + getCompoundPaddingTop() + getCompoundPaddingBottom();
    }

    /**
     * Example: min 150 and maxHeight -1 with a parent 900 tall give 600; with an unmeasured parent
     * the fallback of 0 is not above min, so a 1920-pixel screen gives 1280. The result is never
     * below min.
     */
    private int getEffectiveMaxHeight() {
        int min = getMinHeightScroll();
        if (maxHeight > min) {
            return (int) maxHeight;
        }
        int fallback = 0;
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup && ((ViewGroup) parent).getHeight() > 0) {
            fallback = ((ViewGroup) parent).getHeight() * 2 / 3;
        }
        if (fallback <= min) {
            fallback = getResources().getDisplayMetrics().heightPixels * 2 / 3;
        }
        return Math.max(min, fallback);
    }

    /**
     * Prefers the height last written to the LayoutParams, because a height set during a drag may
     * not be laid out yet; MATCH_PARENT and WRAP_CONTENT are negative and fall back to
     * getHeight().
     */
    private int getCurrentHeight() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && params.height >= 0) {
            return params.height;
        }
        return getHeight();
    }

    private void applyHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            return;
        }
        // setLayoutParams runs only when the height really changes; the scroll clamp and the
        // listener still run every time.
        if (params.height != height) {
            params.height = height;
            setLayoutParams(params);
        }
        // The scroll may not exceed the part of the content that doesn't fit: content 500 at
        // height 300 allows at most 200.
        int maxScroll = Math.max(0, getContentHeight() - height);
        if (getScrollY() > maxScroll) {
            scrollTo(0, maxScroll);
        }
        if (ilayoutChanged != null) {
            ilayoutChanged.onLayoutChanged(params);
        }
    }

    /**
     * Moves the caption by dy pixels of finger travel; positive when the finger moves up.
     */
    private void dragBy(int dy) {
        int content = getContentHeight();
        // Both bounds are capped by the content so short text is never stretched past itself, and
        // max is never below min; content 800, collapsed 150 and a limit of 600 give the range 150
        // to 600.
        int min = Math.min(content, getMinHeightScroll());
        int max = Math.max(min, Math.min(getEffectiveMaxHeight(), content));
        int height = getCurrentHeight();
        // Finger up: grow first, then scroll with what is left. From 580 with dy 50 the height
        // stops at 600 and the remaining 30 scroll the text.
        if (dy > 0) {
            if (height < max) {
                int newHeight = Math.min(max, height + dy);
                dy -= newHeight - height;
                height = newHeight;
                applyHeight(newHeight);
            }
            if (dy > 0) {
                int maxScroll = Math.max(0, content - height);
                scrollTo(0, Math.min(maxScroll, getScrollY() + dy));
            }
        } else if (dy < 0) {
            int up = -dy;
            if (getScrollY() > 0) {
                int newScroll = Math.max(0, getScrollY() - up);
                up -= getScrollY() - newScroll;
                scrollTo(0, newScroll);
            }
            if (up > 0 && height > min) {
                applyHeight(Math.max(min, height - up));
            }
        }
        awakenScrollBars();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Short text that already fits while collapsed has nothing to drag.
        if (getContentHeight() <= getMinHeightScroll() && getScrollY() == 0
                && getCurrentHeight() <= getMinHeightScroll()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates: the view itself moves while its height changes.
                downY = event.getRawY();
                lastY = downY;
                dragging = false;
                // Consuming the down event is what routes the later moves of the gesture here.
                return true;
            case MotionEvent.ACTION_MOVE:
                float y = event.getRawY();
                // lastY is reset when the slop is first passed, so the slop distance itself is not
                // applied as a jump.
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                    lastY = y;
                    if (getParent() != null) {
                        // From now on the ancestors can't take the gesture away.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    // Raw y grows downward, so lastY - y is positive when the finger moves up.
                    dragBy((int) (lastY - y));
                    lastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    // Only a gesture that never passed the slop counts as a tap.
                    performClick();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
