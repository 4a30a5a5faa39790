/*
 * Formats the current time with a pattern the caller gives; dateFormatYMD is a ready
 * year-month-day pattern.
 */
package com.zenmerex.af.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting.
 */
public final class TimeUtils {

    public static final String dateFormatYMD = "yyyy-MM-dd";

    private TimeUtils() {
    }

    /**
     * Now, in the given SimpleDateFormat pattern.
     */
    public static String getCurrentDate(String pattern) {
        // A new formatter on every call, so no formatter instance is shared between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }
}
