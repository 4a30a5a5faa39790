/*
 * Both builders return a built but not yet shown MaterialDialog and differ only in the light
 * theme; the caller shows it and later dismisses it.
 */
package com.zenmerex.libnews.utils;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

/**
 * Builds the waiting dialogs (an endless progress circle beside a message) that
 * MaterialDialogUtilInFragment shows. The dialogs can't be dismissed by the user.
 */
public class MaterialDialogBuilder {

	public static MaterialDialog buildIndeterminateProgressDialog(Context ctx, String content) {
		// progress(true, 0) makes the progress indeterminate, so the max of 0 plays no part; a
		// null message becomes "", and cancelable(false) turns off the back key and outside taps,
		// so only code can close the dialog.
		return new MaterialDialog.Builder(ctx)
				.content(content == null ? "" : content)
				.progress(true, 0)
				.cancelable(false)
				.build();
	}

	public static MaterialDialog buildIndeterminateProgressDialogThemeLight(Context ctx, String content) {
		return new MaterialDialog.Builder(ctx)
				.content(content == null ? "" : content)
				.progress(true, 0)
				.theme(Theme.LIGHT)
				.cancelable(false)
				.build();
	}
}
