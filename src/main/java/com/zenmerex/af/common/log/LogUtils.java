/*
 * Static helpers that log error, info and debug messages under one fixed tag.
 */
package com.zenmerex.af.common.log;

import android.util.Log;

/**
 * Logging under one tag; a null message is logged as "null".
 */
public final class LogUtils {

    /**
     * Filtering logcat by this tag shows every message these helpers write.
     */
    private static final String TAG = "zenmerex";

    private LogUtils() {
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
