/*
 * Keeps the process-wide state of the news library in static fields. init stores the Application,
 * builds the one LibGlobal with its properties and preferences, resets the stored video position
 * and rewrites LibConsts.downloadPath. The getters throw until init has run. The URL helpers read
 * formats from app.properties and fall back to a fixed form when a format is missing or malformed.
 * Every parameter they insert is URL-encoded.
 */
package com.zenmerex.libnews;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.zenmerex.af.common.config.PreferenceConfig;
import com.zenmerex.af.common.config.PropertiesConfig;
import com.zenmerex.libnews.module.nativenews.TWebBrowserManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Process-wide holder of the news library: the application, the settings read from
 * assets/app.properties, the preferences, and the position a list video was left at.
 * LibGlobal.init(Application) must run first in Application.onCreate, because BizUtils reads
 * getApp() while its class loads.
 */
public class LibGlobal {

	/** The settings file in assets. */
	public static final String PROPERTIES_FILE = "app.properties";
	/** The SharedPreferences file behind getPreferenceConfig(). */
	public static final String PREFERENCE_NAME = "libnews_config";

	/** Keys of app.properties. */
	public static final String KEY_APP_KEY = "app_key";
	/**
	 * Read by AppBaseURL; a missing or empty value falls back to DEF_BASE_URL.
	 */
	public static final String KEY_BASE_URL = "base_url";
	public static final String KEY_ERROR_MODEL_URL = "error_model_url";
	public static final String KEY_CROP_IMG_URL = "crop_img_url";
	public static final String KEY_DOWNLOAD_DIR = "download_dir";

	/**
	 * The base address used whenever app.properties gives none.
	 */
	private static final String DEF_BASE_URL = "http://dx.newsportal.example/mcp/";

	private static Application sApp;
	private static LibGlobal sInstance;

	/**
	 * Where the list player stopped (ms), so the detail player can resume there; 0 means none.
	 */
	private static volatile long sVideoPauserTime = 0L;

	private final PropertiesConfig propertiesConfig;
	private final PreferenceConfig preferenceConfig;

	/**
	 * Private, so instances come only from init.
	 */
	private LibGlobal(Application app) {
		propertiesConfig = new PropertiesConfig(app, PROPERTIES_FILE);
		preferenceConfig = new PreferenceConfig(app, PREFERENCE_NAME);
	}

	/**
	 * Stores the application and reads its settings. Calling it again does nothing.
	 */
	public static synchronized void init(Application app) {
		if (app == null) {
			throw new IllegalArgumentException("Application can not be null");
		}
		// Calling init again with the same Application keeps the existing instance; a different
		// Application replaces the instance and re-reads its settings.
		if (sInstance != null && sApp == app) {
			return;
		}
		sApp = app;
		sInstance = new LibGlobal(app);
		sVideoPauserTime = 0L;
		// Runs after the instance exists, because buildDownloadPath reads download_dir from its
		// properties.
		LibConsts.downloadPath = sInstance.buildDownloadPath(app);
	}

	public static Application getApp() {
		if (sApp == null) {
			throw new IllegalStateException("LibGlobal.init(Application) has not run");
		}
		return sApp;
	}

	public static LibGlobal getInstance() {
		if (sInstance == null) {
			throw new IllegalStateException("LibGlobal.init(Application) has not run");
		}
		return sInstance;
	}

	public static long getVideoPauserTime() {
		return sVideoPauserTime;
	}

	public static void setVideoPauserTime(long ms) {
		// Negative positions are stored as 0, which reads as "no position".
		sVideoPauserTime = ms < 0 ? 0L : ms;
	}

	public PropertiesConfig getPropertiesConfig() {
		return propertiesConfig;
	}

	public PreferenceConfig getPreferenceConfig() {
		return preferenceConfig;
	}

	/**
	 * The key this app is registered under ("ak" of every request).
	 */
	public String AppKey() {
		// Returns "" when app_key is missing.
		return propertiesConfig.getString(KEY_APP_KEY, "");
	}

	/**
	 * The endpoint of the news API, e.g. "http://dx.newsportal.example/mcp/".
	 */
	public String AppBaseURL() {
		String url = propertiesConfig.getString(KEY_BASE_URL, DEF_BASE_URL);
		// Trims the configured value, so stray blanks in the file do not end up in request URLs.
		return TextUtils.isEmpty(url) ? DEF_BASE_URL : url.trim();
	}

	/**
	 * The page shown for content whose model the app can't open. The format in app.properties
	 * takes the model and the id (both URL-encoded) as two %s.
	 */
	public String getErrorModelUrl(String model, String id) {
		String fmt = propertiesConfig.getString(KEY_ERROR_MODEL_URL, "");
		if (TextUtils.isEmpty(fmt)) {
			fmt = AppBaseURL() + "error?model=%s&id=%s";
		}
		try {
			// For example model "2" and id "a b" are inserted as "2" and "a+b".
			return String.format(Locale.US, fmt.trim(), encode(model), encode(id));
		} catch (RuntimeException e) {
			// A malformed format throws at run time; the default form is then built by
			// concatenation instead.
			return AppBaseURL() + "error?model=" + encode(model) + "&id=" + encode(id);
		}
	}

	/**
	 * The address of the image cut to w x h by the image server. The format in app.properties
	 * takes mode, w, h, quality (%d each) and the URL-encoded url (%s), in that order, and may
	 * use positional arguments. Without a format the url is returned unchanged.
	 */
	public String getCrop_Img_Url(int mode, int w, int h, int quality, String url) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		String fmt = propertiesConfig.getString(KEY_CROP_IMG_URL, "");
		// A missing format or a non-positive size leaves the original address unchanged.
		if (TextUtils.isEmpty(fmt) || w <= 0 || h <= 0) {
			return url;
		}
		try {
			// quality is inserted as given, without a range check.
			return String.format(Locale.US, fmt.trim(), mode, w, h, quality, encode(url));
		} catch (RuntimeException e) {
			// A format whose placeholders do not fit these five arguments falls back to the
			// original address.
			return url;
		}
	}

	public TWebBrowserManager getWebBrowserManager() {
		return TWebBrowserManager.getManager();
	}

	/**
	 * Saved pictures go to the public pictures folder, in a sub-folder named by app.properties
	 * (default "qjxw"); the path ends with '/'.
	 */
	private String buildDownloadPath(Context ctx) {
		String dirName = propertiesConfig.getString(KEY_DOWNLOAD_DIR, "qjxw");
		if (TextUtils.isEmpty(dirName)) {
			dirName = "qjxw";
		}
		File base = null;
		try {
			// Tried first; it can fail or return null where external storage is not available.
			base = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		} catch (RuntimeException e) {
			// no external storage API: fall back below
		}
		if (base == null) {
			// Next is the app's own pictures folder, and last its internal files folder, so some
			// path is always returned.
			base = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		}
		if (base == null) {
			base = ctx.getFilesDir();
		}
		String path = new File(base, dirName.trim()).getAbsolutePath();
		// getAbsolutePath has no trailing separator, so one is appended; callers can then add a
		// file name directly.
		return path.endsWith(File.separator) ? path : path + File.separator;
	}

	private static String encode(String s) {
		// A null value becomes "", so a missing id still produces a well-formed URL.
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported on Java platforms, so in practice this branch is not
			// reached.
			return s;
		}
	}
}
