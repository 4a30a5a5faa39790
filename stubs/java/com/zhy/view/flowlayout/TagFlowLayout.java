// Stand-in for com.zhy TagFlowLayout: a ViewGroup that lays its children out left to right in wrapping rows.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class TagFlowLayout extends ViewGroup {
    private final int hSpace;
    private final int vSpace;
    /** Rows beyond this many are not shown (their children get an empty frame). */
    private int maxLines = Integer.MAX_VALUE;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Gaps here are a fixed 8 dp, whereas com.zhy's FlowLayout has no spacing of its own and
        // spaces tags by the children's margins, which this stub ignores.
        hSpace = Math.round(8 * density);
        vSpace = Math.round(8 * density);
    }

    void setMaxLines(int maxLines) {
        this.maxLines = maxLines <= 0 ? Integer.MAX_VALUE : maxLines;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int inner = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }
        int[] used = flow(inner, false);
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : resolveSize(used[0] + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(used[1] + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        flow(r - l - getPaddingLeft() - getPaddingRight(), true);
    }

    /**
     * Walks the children in order, breaking a row when the next child does not fit. Returns the
     * widest row and the total height; with place set, it also lays the children out.
     */
    private int[] flow(int inner, boolean place) {
        int x = 0;
        int y = 0;
        int line = 0;
        int lineHeight = 0;
        int maxWidth = 0;
        int lastBottom = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            if (x > 0 && x + cw > inner) {
                line++;
                y += lineHeight + vSpace;
                x = 0;
                lineHeight = 0;
            }
            if (line >= maxLines) {
                if (place) {
                    child.layout(0, 0, 0, 0);
                }
                continue;
            }
            if (place) {
                int left = getPaddingLeft() + x;
                int top = getPaddingTop() + y;
                child.layout(left, top, left + cw, top + ch);
            }
            x += cw + hSpace;
            lineHeight = Math.max(lineHeight, ch);
            maxWidth = Math.max(maxWidth, x - hSpace);
            lastBottom = y + lineHeight;
        }
        return new int[]{maxWidth, lastBottom};
    }
}
