/*
 * Shows short toasts from a string resource or from text, and does nothing when the context is
 * null.
 */
package com.zenmerex.af.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static void show(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows text; null shows nothing.
     */
    public static void show(Context context, CharSequence text) {
        // Both checks come before makeText, so a null context or null text never reaches it.
        if (context != null && text != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
