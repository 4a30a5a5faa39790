/*
 * Provides static checks for blank text, the phone number format and whether the WeChat package is
 * installed. They never throw, and null input always counts as empty or invalid.
 */
package com.zenmerex.home.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.regex.Pattern;

/**
 * Input checks of the account screens.
 */
public class ValueUtil {

    /** A mainland mobile number: 11 digits starting with 13-19. */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /** WeChat's package. */
    private static final String WX_PACKAGE = "com.tencent.mm";

    /**
     * True for null, "" and text of blanks only.
     */
    public static boolean isEmpty(String s) {
        // Trims first, so "   " counts as empty.
        return s == null || s.trim().length() == 0;
    }

    public static boolean isPhoneNum(String s) {
        // Only surrounding blanks are trimmed, so an inner space or a country prefix makes the
        // number fail.
        return s != null && PHONE.matcher(s.trim()).matches();
    }

    /**
     * Whether WeChat is installed (WeChat login and share need it).
     */
    public static boolean isWXAppInstalledAndSupported(Context ctx) {
        if (ctx == null) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which reads
            // as not installed.
            PackageInfo info = ctx.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
