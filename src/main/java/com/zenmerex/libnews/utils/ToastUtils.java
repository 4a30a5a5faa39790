/*
 * Every entry point funnels into show(), which drops null contexts and empty text, switches to the
 * application context and moves to the main thread when needed; doShow() then cancels the previous
 * toast kept in sToast and shows the new one.
 */
package com.zenmerex.libnews.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Short toasts of the news library (not the af ToastUtils). A new toast replaces the one still
 * showing, empty messages show nothing, and calls from other threads are posted to the main
 * thread.
 */
public class ToastUtils {

	/**
	 * Only doShow() reads or writes sToast, and it runs on the main thread, so the field is
	 * touched from that thread alone.
	 */
	private static Toast sToast;
	private static Handler sMainHandler;

	public static void showToast(Context ctx, String msg) {
		show(ctx, msg, false);
	}

	public static void showToast(Context ctx, @StringRes int resId) {
		if (ctx == null) {
			return;
		}
		String msg;
		try {
			// A missing resource id throws Resources.NotFoundException, a RuntimeException, and
			// then nothing is shown.
			msg = ctx.getResources().getString(resId);
		} catch (RuntimeException e) {
			return;
		}
		show(ctx, msg, false);
	}

	public static void showToastInCenter(Context ctx, String msg) {
		show(ctx, msg, true);
	}

	private static void show(Context ctx, final String msg, final boolean center) {
		if (ctx == null || TextUtils.isEmpty(msg)) {
			return;
		}
		// The application context keeps the posted Runnable and sToast from holding on to an
		// Activity.
		final Context appCtx = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			doShow(appCtx, msg, center);
		} else {
			synchronized (ToastUtils.class) {
				// The main-thread Handler is made once, under the class lock so two worker threads
				// cannot each create one.
				if (sMainHandler == null) {
					sMainHandler = new Handler(Looper.getMainLooper());
				}
			}
			sMainHandler.post(new Runnable() {
				@Override
				public void run() {
					doShow(appCtx, msg, center);
				}
			});
		}
	}

	private static void doShow(Context appCtx, String msg, boolean center) {
		// Cancelling first makes rapid calls replace the message instead of queueing several
		// toasts.
		if (sToast != null) {
			sToast.cancel();
		}
		Toast toast = Toast.makeText(appCtx, msg, Toast.LENGTH_SHORT);
		if (center) {
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		sToast = toast;
		toast.show();
	}
}
