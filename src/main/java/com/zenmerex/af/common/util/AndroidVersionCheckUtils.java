/*
 * A single static check of the running platform's API level against Honeycomb.
 */
package com.zenmerex.af.common.util;

import android.os.Build;

/**
 * Platform version checks.
 */
public final class AndroidVersionCheckUtils {

    private AndroidVersionCheckUtils() {
    }

    /**
     * True on Android 3.0 (API 11) and later.
     */
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
