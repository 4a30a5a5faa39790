/*
 * Reads screen size and density from the context's display metrics and converts dp values to
 * pixels.
 */
package com.zenmerex.af.common.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes in pixels.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /**
     * dp to whole pixels, rounded.
     */
    public static int dp2PxInt(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5 px.
        return (int) (dp * metrics(context).density + 0.5f);
    }

    /**
     * The context must be non-null; every public method goes through here.
     */
    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
