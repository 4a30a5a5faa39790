/*
 * Wraps one indeterminate progress dialog for a fragment. The dialog is built on the first show
 * call and reused afterwards, so whichever show variant runs first fixes the theme. Show and
 * dismiss are posted to the UI thread through the fragment's activity, so the fragment must be
 * attached whenever a method runs.
 */
package com.zenmerex.libnews.utils;

import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;

public class MaterialDialogUtilInFragment {

    private final Fragment fragment;
    /**
     * Created lazily by the first show call and kept across dismissals for reuse.
     */
    private MaterialDialog materialDialog;

    public MaterialDialogUtilInFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * 显示loadding
     *
     * @param strId 字符串资源
     */
    public void showMaterialIndeterminateProgressDialog(@StringRes int strId) {
        showMaterialIndeterminateProgressDialog(fragment.getActivity().getString(strId));
    }

    /**
     * 显示loadding
     *
     * @param strId 字符串资源
     */
    public void showMaterialIndeterminateProgressDialogThemeLight(@StringRes int strId) {
        showMaterialIndeterminateProgressDialogThemeLight(fragment.getActivity().getString(strId));
    }

    /**
     * Does nothing while the activity is finishing; a non-empty message replaces the dialog's
     * content on each show, and an already visible dialog is left untouched.
     */
    private void showMaterialIndeterminateProgressDialog(String msg) {
        if (!fragment.getActivity().isFinishing()) {
            if (materialDialog == null) {
                materialDialog = MaterialDialogBuilder.buildIndeterminateProgressDialog(fragment.getActivity(), msg);
            }
            if (!materialDialog.isShowing()) {
                if (!TextUtils.isEmpty(msg))
                    materialDialog.setContent(msg);
                fragment.getActivity().runOnUiThread(() -> {
                    materialDialog.show();
                });
            }
        }
    }

    /**
     * Builds the light-themed dialog only when none exists yet; after that it behaves exactly like
     * the default variant.
     */
    private void showMaterialIndeterminateProgressDialogThemeLight(String msg) {
        if (!fragment.getActivity().isFinishing()) {
            if (materialDialog == null) {
                materialDialog = MaterialDialogBuilder.buildIndeterminateProgressDialogThemeLight(fragment.getActivity(), msg);
            }
            if (!materialDialog.isShowing()) {
                if (!TextUtils.isEmpty(msg))
                    materialDialog.setContent(msg);
                fragment.getActivity().runOnUiThread(() -> {
                    materialDialog.show();
                });
            }
        }
    }

    /**
     * 关闭loadding
     */
    public void dismissMaterialProgressDialog() {
        // Dismisses only a showing dialog and keeps the instance so the next show can reuse it.
        if (materialDialog != null) {
            if (materialDialog.isShowing()) {
                fragment.getActivity().runOnUiThread(() -> {
                    materialDialog.dismiss();
                });
            }
        }
    }
}
