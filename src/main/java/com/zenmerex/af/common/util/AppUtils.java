/*
 * Reads the app's own version name from the package manager and turns every failure into an empty
 * string.
 */
package com.zenmerex.af.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Facts about the app package.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * The app's versionName, or "" when it cannot be read.
     */
    public static String getVerName(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
