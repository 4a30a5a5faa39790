/*
 * Inflates a fixed layout and exposes its four text views, so callers only set texts and an OK
 * listener. Cancel already dismisses, and a touch outside the dialog cancels it.
 */
package com.zenmerex.home.utils;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.StyleRes;
import android.widget.TextView;

import com.zenmerex.home.R;

/**
 * A confirm dialog with a title, a message and Cancel / OK. The views exist as soon as the
 * dialog is constructed, so callers fill the fields and set the click listeners before show().
 */
public class CustomizeMsgDialog extends Dialog {

    /**
     * Public so that callers set the texts and listeners directly; they are filled in the
     * constructor and never null afterwards as long as the layout has these ids.
     */
    public TextView tv_title;
    public TextView tv_msg;
    public TextView cancelButton;
    public TextView okButton;

    public CustomizeMsgDialog(Context context, @StyleRes int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_customize_msg);
        tv_title = (TextView) findViewById(R.id.cmd_tv_title);
        tv_msg = (TextView) findViewById(R.id.cmd_tv_msg);
        cancelButton = (TextView) findViewById(R.id.cmd_btn_cancel);
        okButton = (TextView) findViewById(R.id.cmd_btn_ok);
        // Only Cancel gets a listener here; OK does nothing until the caller sets one.
        cancelButton.setOnClickListener(v -> dismiss());
        // A touch outside the dialog cancels it just as the Cancel button does.
        setCanceledOnTouchOutside(true);
    }
}
