/*
 * Loads a key-value asset file once in the constructor, then answers every lookup from memory,
 * trimming values and falling back to the given default for absent keys.
 */
package com.zenmerex.af.common.config;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Properties;

/**
 * Read-only settings from a java.util.Properties file in the app's assets (read as UTF-8). A
 * missing file gives empty settings.
 */
public class PropertiesConfig {

    private final Properties properties = new Properties();

    public PropertiesConfig(Context context, String assetFileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetFileName);
            // The reader decodes the bytes as UTF-8, so non-ASCII values can stand in the asset as
            // plain text.
            properties.load(new InputStreamReader(in, Charset.forName("UTF-8")));
        } catch (IOException e) {
            // no such asset: every key has its default
        } finally {
            // Closing in finally releases the asset whether the load succeeded or threw.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public String getString(String key, String def) {
        String v = properties.getProperty(key);
        // A key present with a blank value gives "", not def; " x " gives "x".
        return v == null ? def : v.trim();
    }
}
