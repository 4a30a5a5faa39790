package com.zenmerex.gaf.sdk.api;

import android.content.Context;

import com.zenmerex.af.common.config.PreferenceConfig;
import com.zenmerex.af.common.config.PropertiesConfig;

/**
 * The API's shared settings: app key and secret (from the properties app_key and app_secret) and
 * the session token dc, kept in the preferences. {@link #create} may be called more than once;
 * only the first call with settings counts.
 */
public final class APIConsts {

    private static final String KEY_APP_KEY = "app_key";
    private static final String KEY_APP_SECRET = "app_secret";
    private static final String PREF_DC = "gaf_api_dc";

    private static PreferenceConfig preferences;
    private static boolean created;
    private static String appKey = "";
    private static String appSecret = "";
    private static String dc = "";

    private APIConsts() {
    }

    public static synchronized void create(Context ctx, PropertiesConfig properties, PreferenceConfig prefs) {
        if (created) {
            return;
        }
        if (properties != null) {
            appKey = nonNull(properties.getString(KEY_APP_KEY, ""));
            appSecret = nonNull(properties.getString(KEY_APP_SECRET, ""));
        }
        if (prefs != null) {
            preferences = prefs;
            dc = nonNull(prefs.getString(PREF_DC, ""));
        }
        created = properties != null && prefs != null;
    }

    public static synchronized String getAppKey() {
        return appKey;
    }

    public static synchronized String getAppSecret() {
        return appSecret;
    }

    /**
     * The session token, "" when there is none; never null.
     */
    public static synchronized String getDc() {
        return dc;
    }

    /**
     * Keeps the session token (null counts as "") and saves it.
     */
    public static synchronized void setDc(String value) {
        dc = nonNull(value);
        if (preferences != null) {
            preferences.setString(PREF_DC, dc);
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
