/*
 * Checks whether a network is available and never throws: a missing context or service, or a
 * runtime error, reads as offline.
 */
package com.zenmerex.home.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state of the home module (af has its own NetWorkUtil.isNetworkConnected).
 */
public class NetworkUtil {

    /**
     * Whether a network is connected (or connecting).
     */
    public static boolean isNetworkAvailable(Context ctx) {
        if (ctx == null) {
            return false;
        }
        try {
            // Uses the application context so that no Activity is held through the system service.
            ConnectivityManager cm = (ConnectivityManager) ctx.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            // A network that is still connecting counts as available.
            return info != null && info.isConnectedOrConnecting();
        } catch (RuntimeException e) {
            return false;
        }
    }
}
