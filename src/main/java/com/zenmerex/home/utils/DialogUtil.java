/*
 * Builds non-cancelable alert dialogs for an Activity. CreateAlertDialog sets the optional custom
 * view and icon, adds a button only for each listener passed in, and returns the builder unshown.
 * oneAlertDialog and askAlertDialog call it, add a no-op button wherever a listener was null, and
 * then show the dialog. As a result, each dialog always has its buttons and can only be closed
 * through them.
 */
package com.zenmerex.home.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.zenmerex.home.R;

/**
 * AlertDialog对话框统一样式
 *
 */
public final class DialogUtil {
    /* 横向进度条 */
    public static ProgressDialog horizontalProgressDialog = null;

    /**
     * 创建只有确定按钮的对话框
     *
     * @param context              上下文
     * @param msg                  显示内容
     * @param title                对话框标题
     * @param drawable             显示图标
     * @param okOnClickListener    OK按钮监听
     */
    public static void oneAlertDialog(Activity context, String msg,
                                      String title, Drawable drawable,
                                      DialogInterface.OnClickListener okOnClickListener) {

        // Listeners are passed as null, so the builder gets no button here; the positive button is
        // added below.
        AlertDialog.Builder builder = CreateAlertDialog(context, msg, title, null, drawable,
                context.getString(R.string.sure), context.getString(R.string.cancel), null, null);

        // Without a listener the button still appears and simply closes the dialog.
        if (okOnClickListener == null) {
            builder.setPositiveButton(context.getString(R.string.sure), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        } else {
            builder.setPositiveButton(context.getString(R.string.sure), okOnClickListener);
        }

        builder.show();
    }

    /**
     * 创建确定/取消按钮的对话框
     *
     * @param context                  上下文
     * @param msg                      显示内容
     * @param title                    对话框标题
     * @param view                     自定义对话框内容样式
     * @param drawable                 显示图标
     * @param okTxt                    OK按钮显示文字
     * @param cancelTxt                Cancel按钮显示文字
     * @param okOnClickListener        OK按钮监听
     * @param cancelOnClickListener    Cancel按钮监听
     */
    public static void askAlertDialog(Activity context, String msg,
                                      String title, View view, Drawable drawable, String okTxt, String cancelTxt,
                                      DialogInterface.OnClickListener okOnClickListener,
                                      DialogInterface.OnClickListener cancelOnClickListener) {

        // 点击按钮
        AlertDialog.Builder builder = CreateAlertDialog(context, msg, title, view, drawable,
                (ValueUtil.isEmpty(okTxt)) ? context.getString(R.string.sure) : okTxt,
                (ValueUtil.isEmpty(cancelTxt)) ? context.getString(R.string.cancel) : cancelTxt,
                okOnClickListener, cancelOnClickListener);
        // CreateAlertDialog already added each button whose listener is non-null; these two checks
        // add the missing ones with the same fallback text, so both buttons are always present.
        if (okOnClickListener == null) {
            builder.setPositiveButton((ValueUtil.isEmpty(okTxt)) ? context.getString(R.string.sure) : okTxt, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }
        if (cancelOnClickListener == null) {
            builder.setNegativeButton((ValueUtil.isEmpty(cancelTxt)) ? context.getString(R.string.cancel) : cancelTxt,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        }
        // Back presses and outside taps do not dismiss the dialog; only the buttons close it.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Returned unshown so callers can still add buttons or change settings before calling show().
     */
    public static AlertDialog.Builder CreateAlertDialog(Activity context,
                                                        String msg, String title, View view, Drawable drawable,
                                                        String okTxt, String cancelTxt,
                                                        DialogInterface.OnClickListener okOnClickListener,
                                                        DialogInterface.OnClickListener cancelOnClickListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // 设置对话框的view
        if (view != null) {
            builder.setView(view);
        }
        // 设置图标
        if (drawable != null) {
            builder.setIcon(drawable);
        }
        // 点击按钮
        if (okOnClickListener != null) {
            // A button is set only when its listener is given, and okTxt and cancelTxt are used
            // exactly as passed, with no fallback text here.
            builder.setPositiveButton(okTxt, okOnClickListener);
        }
        if (cancelOnClickListener != null) {
            builder.setNegativeButton(cancelTxt, cancelOnClickListener);
        }
        // 点击取消
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            // The cancel listener does nothing, so a cancel has no side effect.
            public void onCancel(DialogInterface dialog) {
            }
        });
        builder.setCancelable(false);

        return builder;
    }
}
