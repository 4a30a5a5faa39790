/*
 * Sizes a view's height from a given width and aspect ratio and writes the result into the view's
 * layout params.
 */
package com.zenmerex.af.common.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * View sizing.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Sets v's height (in its current layout params, at once) to width * ratioH / ratioW.
     */
    public static void setViewHeight(View v, int width, int ratioW, int ratioH) {
        // A zero ratioW would divide by zero, so the view is left unchanged.
        if (v == null || ratioW == 0) {
            return;
        }
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        // The product is taken in long so width * ratioH can't overflow int; 1080 wide at 16:9
        // gives 9720 / 16 = 607, truncated.
        int height = (int) ((long) width * ratioH / ratioW);
        if (lp == null) {
            // A view with no params gets new ones that match its parent's width.
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            lp.height = height;
        }
        // Setting the params back makes the view lay out again, so the height also takes effect
        // when lp was changed in place.
        v.setLayoutParams(lp);
    }
}
