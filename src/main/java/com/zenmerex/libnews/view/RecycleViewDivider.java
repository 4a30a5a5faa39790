/*
 * getItemOffsets reserves a strip of dividerHeight pixels after every item, the last included, and
 * onDraw paints a rectangle into that strip for each attached child before the children are drawn.
 * The orientation given to the constructor decides both the strip and the drawing, and anything
 * but LinearLayoutManager.VERTICAL or HORIZONTAL is rejected.
 */
package com.zenmerex.libnews.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A plain line between list rows: below each row for a vertical list, right of each row for a
 * horizontal one. The line is dividerHeight pixels thick in dividerColor.
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {

    /**
     * FILL style in the given colour; set once and reused for every rectangle.
     */
    private final Paint paint = new Paint();
    private final int orientation;
    private final int dividerHeight;

    public RecycleViewDivider(Context context, int orientation, int dividerHeight, int dividerColor) {
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("orientation must be VERTICAL or HORIZONTAL");
        }
        this.orientation = orientation;
        this.dividerHeight = dividerHeight;
        paint.setColor(dividerColor);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // The offset sits on the bottom (vertical) or right (horizontal) edge only, so the
            // first item has no line before it and the last one has one after it.
            outRect.set(0, 0, 0, dividerHeight);
        } else {
            outRect.set(0, 0, dividerHeight, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // The line spans the list's width inside its padding, not the child's own width.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The line starts right after the child's bottom margin and follows translationY,
                // so it moves with item animations. Example: bottom 100, bottomMargin 4,
                // translationY 0 and dividerHeight 2 give a rectangle from y 104 to 106.
                int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
                c.drawRect(left, top, right, top + dividerHeight, paint);
            }
        } else {
            int top = parent.getPaddingTop();
            int bottom = parent.getHeight() - parent.getPaddingBottom();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Mirrors the vertical case: the strip starts after the right margin, follows
                // translationX and spans the list's height inside its padding.
                int left = child.getRight() + lp.rightMargin + Math.round(child.getTranslationX());
                c.drawRect(left, top, left + dividerHeight, bottom, paint);
            }
        }
    }
}
