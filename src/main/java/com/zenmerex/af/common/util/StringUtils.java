/*
 * Static null-or-empty checks for one piece of text or for a list of strings.
 */
package com.zenmerex.af.common.util;

/**
 * Emptiness checks. Only null and "" are empty (the text "null" is not).
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    /**
     * True when every value is non-empty (and at least one is given).
     */
    public static boolean areNotEmpty(String... values) {
        // A null array or no arguments gives false, so areNotEmpty() can't pass with nothing
        // checked.
        if (values == null || values.length == 0) {
            return false;
        }
        for (String v : values) {
            // Stops at the first empty value: ("a", "", "b") returns false after two checks.
            if (isEmpty(v)) {
                return false;
            }
        }
        return true;
    }
}
