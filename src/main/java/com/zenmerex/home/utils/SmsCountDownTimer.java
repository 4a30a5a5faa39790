/*
 * Drives a button's disabled countdown with Android's CountDownTimer and restores the button with
 * finishText at the end. It holds only a WeakReference to the button.
 */
package com.zenmerex.home.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * Counts down on the "get code" button after a code was sent: the button is disabled and shows
 * the seconds left, then is enabled again with finishText. onFinish() also serves as a reset.
 * The button is held weakly, so a screen that is gone is not touched.
 */
public class SmsCountDownTimer extends CountDownTimer {

    private final WeakReference<TextView> buttonRef;
    private final String finishText;

    /**
     * For example 60000 ms with a 1000 ms interval gives one tick about every second for a minute.
     */
    public SmsCountDownTimer(long millisInFuture, long countDownInterval, TextView button, String finishText) {
        super(millisInFuture, countDownInterval);
        this.buttonRef = new WeakReference<>(button);
        this.finishText = finishText;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        TextView button = buttonRef.get();
        if (button == null) {
            // Stops the timer once the button has been collected; no further callbacks update a
            // view.
            cancel();
            return;
        }
        button.setEnabled(false);
        button.setClickable(false);
        // Integer division rounds down, so 59400 ms left shows "59s".
        button.setText((millisUntilFinished / 1000) + "s");
    }

    @Override
    public void onFinish() {
        TextView button = buttonRef.get();
        if (button == null) {
            // Nothing is restored when the button is already gone.
            return;
        }
        button.setEnabled(true);
        button.setClickable(true);
        button.setText(finishText);
    }
}
