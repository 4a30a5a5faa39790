/*
 * Turns a ShareConfigBean into the Umeng setup: the ordered list of share targets shown on the
 * board and the platform keys registered with PlatformConfig. Both live in static state, so
 * initConfig normally runs first; if the process restarts without it, ensureDisplayList rebuilds
 * them from the config saved in preferences.
 */
package com.zenmerex.libnews.socialize;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;

public class UmengShareConfig {

	/**
	 * Cached board targets; null until initConfig or ensureDisplayList builds it.
	 */
	private static SHARE_MEDIA[] displaylist = null;
	private static ShareConfigBean ShareConfigBeanTemp = null;

	public static void initConfig(Context mContext, ShareConfigBean configBean) {

		if (configBean == null) {
			throw new IllegalArgumentException("ShareConfigBean can not be null");
		}

		// Saving first lets ensureDisplayList rebuild the same setup later from preferences.
		Shaf2ObjUtil.save(mContext, configBean);

		if (ShareConfigBeanTemp != null) {
			ShareConfigBeanTemp = configBean;
		}

		boolean isHasWxCircle = configBean.isHasWxCircle();
		boolean isHasWx = configBean.isHasWx();

		boolean isHasQQ = configBean.isHasQQ();
		boolean isHasQzone = configBean.isHasQzone();

		boolean isHasSina = configBean.isHasSina();

		boolean hasSms = configBean.isHasSms();
		boolean hasEmail = configBean.isHasEmail();

		buildDisplayList(isHasWxCircle, isHasWx, isHasQQ, isHasQzone, isHasSina, hasSms, hasEmail);

		setPlatforms(configBean, isHasWxCircle, isHasWx, isHasQQ, isHasQzone, isHasSina);

		// Switches off the library's Log output once setup is done.
		Log.LOG = false;
	}

	/**
	 * Registers keys per platform only when both strings are non-empty; the flags passed in
	 * already come from the same emptiness checks, so each inner check repeats the outer one.
	 */
	private static void setPlatforms(ShareConfigBean configBean, boolean isHasWxCircle, boolean isHasWx, boolean isHasQQ, boolean isHasQzone, boolean isHasSina) {
		if (isHasWx || isHasWxCircle) {
			String wxAppKey = configBean.getWxKey();
			String wxSercet = configBean.getWxSecret();
			if (!TextUtils.isEmpty(wxAppKey) && !TextUtils.isEmpty(wxSercet)) {
				PlatformConfig.setWeixin(wxAppKey, wxSercet);
			}
		}

		if (isHasQQ || isHasQzone) {
			String qqId = configBean.getQqId();
			String qqKey = configBean.getQqKey();
			if (!TextUtils.isEmpty(qqId) && !TextUtils.isEmpty(qqKey)) {
				PlatformConfig.setQQZone(qqId, qqKey);
			}
		}

		if (isHasSina) {
			String sinaKey = configBean.getSinaKey();
			String sinaSecret = configBean.getSinaSecret();
			if (!TextUtils.isEmpty(sinaKey) && !TextUtils.isEmpty(sinaSecret)) {
				PlatformConfig.setSinaWeibo(sinaKey, sinaSecret);
			}
		}
	}

	/**
	 * Board order follows the checks below: wx and sina keys plus email give [WEIXIN_CIRCLE,
	 * WEIXIN, SINA, EMAIL]. The copy flag is not read here; UmengShareUtil adds that button
	 * itself.
	 */
	private static void buildDisplayList(boolean isHasWxCircle, boolean isHasWx, boolean isHasQQ, boolean isHasQzone, boolean isHasSina, boolean hasSms, boolean hasEmail) {
		ArrayList<SHARE_MEDIA> displayArrayList = new ArrayList<SHARE_MEDIA>();

		if (isHasWxCircle) {
			displayArrayList.add(SHARE_MEDIA.WEIXIN_CIRCLE);
		}
		if (isHasWx) {
			displayArrayList.add(SHARE_MEDIA.WEIXIN);
		}

		if (isHasQQ) {
			displayArrayList.add(SHARE_MEDIA.QQ);
		}
		if (isHasQzone) {
			displayArrayList.add(SHARE_MEDIA.QZONE);
		}

		if (isHasSina) {
			displayArrayList.add(SHARE_MEDIA.SINA);
		}

		if (hasSms) {
			displayArrayList.add(SHARE_MEDIA.SMS);
		}

		if (hasEmail) {
			displayArrayList.add(SHARE_MEDIA.EMAIL);
		}

		// toArray fills the presized array; with no targets the result is an empty array, not
		// null, so ensureDisplayList will not rebuild it.
		displaylist = new SHARE_MEDIA[displayArrayList.size()];
		displaylist = displayArrayList.toArray(displaylist);

	}

	/**
	 * Rebuilds from the saved config, and registers its keys, when nothing is cached. The clone stops callers from changing
	 * the cached array.
	 */
	public static SHARE_MEDIA[] ensureDisplayList(Context mContext) {
		if (displaylist == null) {
			ShareConfigBeanTemp = ensureUmengConfig(mContext);

			boolean isHasWxCircle = ShareConfigBeanTemp.isHasWxCircle();
			boolean isHasWx = ShareConfigBeanTemp.isHasWx();

			boolean isHasQQ = ShareConfigBeanTemp.isHasQQ();
			boolean isHasQzone = ShareConfigBeanTemp.isHasQzone();

			boolean isHasSina = ShareConfigBeanTemp.isHasSina();

			boolean hasSms = ShareConfigBeanTemp.isHasSms();
			boolean hasEmail = ShareConfigBeanTemp.isHasEmail();

			buildDisplayList(isHasWxCircle, isHasWx, isHasQQ, isHasQzone, isHasSina, hasSms, hasEmail);

			// Runs the same two steps as initConfig, without saving and without the logging
			// switch.
			setPlatforms(ShareConfigBeanTemp, isHasWxCircle, isHasWx, isHasQQ, isHasQzone, isHasSina);
		}

		return displaylist.clone();

	}

	/**
	 * Reads preferences only while nothing is cached; after that the stored bean is returned
	 * without reading again.
	 */
	public static ShareConfigBean ensureUmengConfig(Context mContext) {
		if (ShareConfigBeanTemp == null) {
			ShareConfigBeanTemp = Shaf2ObjUtil.read(mContext);
		}
		return ShareConfigBeanTemp;
	}

}
