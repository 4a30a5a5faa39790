/*
 * Looks up the InputMethodManager of the given context to open or close the soft keyboard; a null
 * context or view, or a missing service, makes either call do nothing.
 */
package com.zenmerex.libnews.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard.
 */
public class KeyBoardUtils {

	/**
	 * Opens the keyboard for whatever view has the focus.
	 */
	public static void showKeyboard(Context ctx) {
		if (ctx == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// toggleSoftInput acts on the window that has input focus, not on a given view, and
			// toggles: when the keyboard is already shown this call hides it.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	/**
	 * Closes the keyboard of view's window.
	 */
	public static void hideKeyboard(Context ctx, View view) {
		if (ctx == null || view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Only the view's window token is used, so any view in the same window serves.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
