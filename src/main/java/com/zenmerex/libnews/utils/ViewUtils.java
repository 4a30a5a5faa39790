package com.zenmerex.libnews.utils;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.TouchDelegate;
import android.view.View;

public class ViewUtils {
    private ViewUtils() {
    }

    public static void increaseHitRectBy(int percent, final View v) {
        increaseHitRectBy(percent, percent, percent, percent, v);
    }

    /**
     * Returns early when v has no parent, since the enlarged area lives on the parent's
     * TouchDelegate.
     */
    private static void increaseHitRectBy(final int topPercent, final int leftPercent,
                                          final int bottomPercent,
                                          final int rightPercent,
                                          final View v) {
        final View parent = (View) v.getParent();
        if (parent == null) {
            return;
        }
        if (v.getContext() == null) {
            return;
        }
        // Deferred so the hit rect is read after layout, because before layout it is all zero.
        parent.post(() -> {
            float densityDpi = v.getContext().getResources().getDisplayMetrics().densityDpi;
            // 扩大后的触摸区域
            Rect rect = new Rect();
            v.getHitRect(rect);
            rect.top -= transformToDensityPixel(topPercent, densityDpi);
            rect.left -= transformToDensityPixel(leftPercent, densityDpi);
            rect.bottom += transformToDensityPixel(bottomPercent, densityDpi);
            rect.right += transformToDensityPixel(rightPercent, densityDpi);
            // A parent holds one TouchDelegate, so enlarging another child of the same parent
            // replaces this one.
            parent.setTouchDelegate(new TouchDelegate(rect, v));
        });
    }

    private static int transformToDensityPixel(int regularPixel, float densityDpi) {
        return (int) (regularPixel * densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
