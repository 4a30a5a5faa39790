/*
 * Screen where the user enters the SMS code for the phone passed in the host intent's "phone"
 * extra, and submits both. A countdown on the get-code button starts as soon as the view is built.
 * startCountDownTimer and resetCountDownTimer let outside callers restart the countdown or end it
 * early. Requesting a code and submitting both go through the presenter.
 */
package com.zenmerex.home.module.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmerex.gaf.mvp.bijection.RequiresPresenter;
import com.zenmerex.gaf.mvp.expansion.data.BeamDataFragment;
import com.zenmerex.home.R;
import com.zenmerex.home.api.domain.R_user_vcode;
import com.zenmerex.home.utils.SmsCountDownTimer;

@RequiresPresenter(P_TelephonevcodePresenter.class)
public class F_TelephonevcodeFragment extends BeamDataFragment<P_TelephonevcodePresenter, R_user_vcode> implements View.OnClickListener {

    private TextView vcode_phone_textview, user_resiger_getvcode;
    private TextView user_resiger_login;//手机号登陆按钮

    private EditText editTextVcode;

    /**
     * 短信验证码等待计时
     */
    private SmsCountDownTimer smsCountDownTimer = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_telephonevcode, null);

        vcode_phone_textview = (TextView) view.findViewById(R.id.vcode_phone);
        user_resiger_getvcode = (TextView) view.findViewById(R.id.user_resiger_getvcode);
        editTextVcode = (EditText) view.findViewById(R.id.user_resiger_vcode);
        user_resiger_login = (TextView) view.findViewById(R.id.user_resiger_login);

        vcode_phone_textview.setText(getActivity().getIntent().getStringExtra("phone"));
        user_resiger_getvcode.setOnClickListener(this);

        user_resiger_login.setOnClickListener(this);
        // 121000 ms in total with 1000 ms ticks, i.e. 121 ticks; the timer is given the button and
        // its get_code label.
        smsCountDownTimer = new SmsCountDownTimer(1000 * 121, 1000, user_resiger_getvcode, getString(R.string.get_code));
        smsCountDownTimer.start();

        return view;
    }

    @Override
    public void onClick(View v) {
        // Both actions take the phone from the read-only label, so it stays the number passed in.
        int viewId = v.getId();
        if (viewId == R.id.user_resiger_getvcode) {
            // 获取验证码
            getPresenter().getVerCode(vcode_phone_textview.getText().toString());

        } else if (viewId == R.id.user_resiger_login) {
            // 手机号登陆
            getPresenter().setPhone(vcode_phone_textview.getText().toString(), editTextVcode.getText().toString());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops further ticks from touching a button whose view is gone.
        smsCountDownTimer.cancel();
    }

    public void resetCountDownTimer() {
        smsCountDownTimer.cancel();
        // cancel only stops the ticks; calling onFinish directly runs the timer's end-of-countdown
        // step now rather than after the remaining time.
        smsCountDownTimer.onFinish();
    }

    public void startCountDownTimer() {
        // Moves focus to the code field so the newly sent code can be typed straight away.
        editTextVcode.requestFocus();
        smsCountDownTimer.start();
    }
}
