/*
 * Stores a ShareConfigBean's platform keys and its SMS, email and copy flags in the private
 * "lib_news_socialize" preferences file, and rebuilds a bean from that file. UmengShareConfig
 * saves through save() on init and falls back to read() when no bean is cached, so both methods
 * must use the same keys.
 */
package com.zenmerex.libnews.socialize;

import android.content.Context;
import android.content.SharedPreferences;

public class Shaf2ObjUtil {
	private static final String SHAF_NAME_SOCIALIZE = "lib_news_socialize";
	private static final String KEY_WX_KEY = "socialize.wxAppKey";
	private static final String KEY_WX_SECRET = "socialize.wxSercet";
	private static final String KEY_QQ_ID = "socialize.qqId";
	private static final String KEY_QQ_KEY = "socialize.qqKey";
	private static final String KEY_SINA_KEY = "socialize.sinaKey";
	private static final String KEY_SINA_SECRET = "socialize.sinaSecret";
	private static final String KEY_HAS_SMS = "socialize.hasSms";
	private static final String KEY_HAS_EMAIL = "socialize.hasEmail";
	private static final String KEY_HAS_COPY = "socialize.hasCopy";

	/**
	 * Writes all nine fields through one editor, replacing whatever an earlier save stored.
	 */
	public static void save(Context mContext, ShareConfigBean configBean) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHAF_NAME_SOCIALIZE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreferences.edit();

		edit.putString(KEY_WX_KEY, configBean.getWxKey());
		edit.putString(KEY_WX_SECRET, configBean.getWxSecret());
		edit.putString(KEY_QQ_ID, configBean.getQqId());
		edit.putString(KEY_QQ_KEY, configBean.getQqKey());
		edit.putString(KEY_SINA_KEY, configBean.getSinaKey());
		edit.putString(KEY_SINA_SECRET, configBean.getSinaSecret());

		edit.putBoolean(KEY_HAS_SMS, configBean.isHasSms());
		edit.putBoolean(KEY_HAS_EMAIL, configBean.isHasEmail());
		edit.putBoolean(KEY_HAS_COPY, configBean.isHasCopy());

		// commit() writes synchronously on the calling thread, so the file is updated before
		// initConfig goes on.
		edit.commit();

	}

	public static ShareConfigBean read(Context mContext) {

		SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHAF_NAME_SOCIALIZE, Context.MODE_PRIVATE);

		if (sharedPreferences == null) {
			return null;
		}

		// Missing keys default to empty strings and false, so a file that was never saved yields a
		// bean whose isHas checks all return false.
		String wxKey = sharedPreferences.getString(KEY_WX_KEY, "");
		String wxSecret = sharedPreferences.getString(KEY_WX_SECRET, "");
		String qqId = sharedPreferences.getString(KEY_QQ_ID, "");
		String qqKey = sharedPreferences.getString(KEY_QQ_KEY, "");
		String sinaKey = sharedPreferences.getString(KEY_SINA_KEY, "");
		String sinaSecret = sharedPreferences.getString(KEY_SINA_SECRET, "");
		boolean hasSms = sharedPreferences.getBoolean(KEY_HAS_SMS, false);
		boolean hasEmail = sharedPreferences.getBoolean(KEY_HAS_EMAIL, false);
		boolean hasCopy = sharedPreferences.getBoolean(KEY_HAS_COPY, false);

		ShareConfigBean.Builder builder = new ShareConfigBean.Builder();

		// This build() result is discarded: it returns the builder's own bean, which the flag
		// setters below keep changing and which the final build() returns.
		builder.setWx(wxKey, wxSecret).setQQ(qqId, qqKey).setSina(sinaKey, sinaSecret).build();

		if (hasSms) {
			builder.setSms();
		}

		if (hasEmail) {
			builder.setEmail();
		}

		if (hasCopy) {
			builder.setCopy();
		}

		return builder.build();
	}
}
