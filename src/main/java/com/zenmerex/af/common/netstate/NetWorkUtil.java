/*
 * Tells whether the device has a connected active network, and answers false whenever any step of
 * that lookup gives nothing.
 */
package com.zenmerex.af.common.netstate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state.
 */
public final class NetWorkUtil {

    private NetWorkUtil() {
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // With no default network this is null, which counts as not connected; a network that is
        // still connecting also gives false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
