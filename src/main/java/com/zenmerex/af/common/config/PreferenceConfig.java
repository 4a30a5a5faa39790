/*
 * Reads and writes string and boolean settings in one private preferences file, which the
 * constructor opens once and every getter and setter then shares.
 */
package com.zenmerex.af.common.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept in one SharedPreferences file; every set is saved at once.
 */
public class PreferenceConfig {

    private final SharedPreferences preferences;

    public PreferenceConfig(Context context, String prefsName) {
        preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public void setString(String key, String value) {
        // apply() updates the in-memory copy at once and writes to disk later, so a get right
        // after returns the new value; each setter commits its own edit.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
