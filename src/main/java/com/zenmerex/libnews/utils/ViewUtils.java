/*
 * Enlarges a view's touch area by installing a TouchDelegate on its parent. The delegate covers
 * the view's hit rectangle grown on each side by a dp amount converted to pixels for the device
 * density.
 */
package com.zenmerex.libnews.utils;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.TouchDelegate;
import android.view.View;

public class ViewUtils {
    private ViewUtils() {
    }

    /**
     * Grows all four sides by the same dp amount.
     */
    public static void increaseHitRectBy(int dp, final View v) {
        increaseHitRectBy(dp, dp, dp, dp, v);
    }

    private static void increaseHitRectBy(final int topDp, final int leftDp,
                                          final int bottomDp,
                                          final int rightDp,
                                          final View v) {
        final View parent = (View) v.getParent();
        // Without a parent there is nothing to hold the delegate, so the call does nothing.
        if (parent == null) {
            return;
        }
        if (v.getContext() == null) {
            return;
        }
        // Deferred through post so the hit rect is read on a later main-thread pass, by which time
        // layout has normally given the view its bounds.
        parent.post(() -> {
            float densityDpi = v.getContext().getResources().getDisplayMetrics().densityDpi;
            // 扩大后的触摸区域
            Rect rect = new Rect();
            v.getHitRect(rect);
            rect.top -= transformToDensityPixel(topDp, densityDpi);
            rect.left -= transformToDensityPixel(leftDp, densityDpi);
            rect.bottom += transformToDensityPixel(bottomDp, densityDpi);
            rect.right += transformToDensityPixel(rightDp, densityDpi);
            // A view holds only one TouchDelegate, so this replaces any delegate set on the parent
            // earlier, including one for a sibling.
            parent.setTouchDelegate(new TouchDelegate(rect, v));
        });
    }

    /**
     * Scales against the 160 dpi baseline and truncates. For example, 10 dp at 480 dpi gives 10 *
     * 480 / 160 = 30 px.
     */
    private static int transformToDensityPixel(int dp, float densityDpi) {
        return (int) (dp * densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
