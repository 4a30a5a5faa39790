/*
 * Abstract share entry point: a subclass supplies the config through getConfigBean, init()
 * persists and registers it, and share() opens the share board for one entry. onActivityResult
 * hands platform results back to UMShareAPI.
 */
package com.zenmerex.libnews.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.zenmerex.libnews.base.ISocializeShare;
import com.zenmerex.libnews.base.SocializeShareEntry;
import com.umeng.socialize.UMShareAPI;

public abstract class UmengShare implements ISocializeShare {

	private UmengShareUtil umengShareUtil = null;

	public void init(Context context) {
			UmengShareConfig.initConfig(context, getConfigBean());
	}

	@Override
	public void share(Activity mContext, SocializeShareEntry entry) {

		// A new UmengShareUtil is built on each call, replacing the previous one; the display list
		// comes from the cached or saved config.
		umengShareUtil = new UmengShareUtil(mContext, UmengShareConfig.ensureDisplayList(mContext), entry.getTitle(), entry.getText(), entry.getTargetUrl(),
				entry.getImagePath(), UmengShareConfig.ensureUmengConfig(mContext).isHasCopy());

		umengShareUtil.share(entry.getSuccessCallback());
	}

	@NonNull
	public abstract ShareConfigBean getConfigBean();

	@Override
	public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
		UMShareAPI.get(context).onActivityResult(requestCode, resultCode, data);
	}

}
