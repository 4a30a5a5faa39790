/*
 * Shows a phone-number and SMS-code login screen with WeChat, QQ and Sina buttons, and sends each
 * tap to a handler. Code requests and login go to the attached P_UserResigerPresenter. That
 * presenter calls back startCountDownTimer before it asks for a code, and resetCountDownTimer when
 * that request fails. Third-party taps go to the host activity's mThirdLoginUtil. The timer is
 * built in onCreateView, so the timer methods and onDestroyView depend on the view existing first.
 */
package com.zenmerex.home.module.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmerex.gaf.mvp.bijection.RequiresPresenter;
import com.zenmerex.gaf.mvp.expansion.data.BeamDataFragment;
import com.zenmerex.home.R;
import com.zenmerex.home.api.domain.R_user_login;
import com.zenmerex.home.utils.SmsCountDownTimer;

@RequiresPresenter(P_UserResigerPresenter.class)
public class F_UserResigerFragment extends BeamDataFragment<P_UserResigerPresenter, R_user_login>
        implements View.OnClickListener {

    private LinearLayout ll_weixin_layout;
    private LinearLayout ll_qq_layout;
    private LinearLayout ll_sina_layout;

    private EditText textTelephone;
    private EditText textVcode;
    private TextView textViewGetVcode;
    private TextView textRegisteLogin;

    private SmsCountDownTimer smsCountDownTimer = null;
    private ImageView iv_clear;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_userresiger, null);

        textTelephone = (EditText) v.findViewById(R.id.user_resiger_telephone);
        textVcode = (EditText) v.findViewById(R.id.user_resiger_vcode);
        textViewGetVcode = (TextView) v.findViewById(R.id.user_resiger_getvcode);
        textRegisteLogin = (TextView) v.findViewById(R.id.user_resiger_login);

        ll_weixin_layout = (LinearLayout) v.findViewById(R.id.ll_weixin);
        ll_qq_layout = (LinearLayout) v.findViewById(R.id.ll_qq);
        ll_sina_layout = (LinearLayout) v.findViewById(R.id.ll_sina);

        iv_clear = (ImageView) v.findViewById(R.id.iv_clear);

        textViewGetVcode.setOnClickListener(this);
        textRegisteLogin.setOnClickListener(this);
        ll_weixin_layout.setOnClickListener(this);
        ll_qq_layout.setOnClickListener(this);
        ll_sina_layout.setOnClickListener(this);
        iv_clear.setOnClickListener(this);
        // The timer runs for 121 * 1000 = 121000 ms and ticks every 1000 ms. It is given the
        // get-code button and the reply_send text.
        smsCountDownTimer = new SmsCountDownTimer(121 * 1000, 1000, textViewGetVcode, getString(R.string.reply_send));

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the countdown so it does not keep running once the view is gone.
        smsCountDownTimer.cancel();
    }

    /**
     * The presenter calls this when the code request fails. cancel stops the ticks, and the direct
     * onFinish call then runs the timer's finishing step at once instead of after the full 121
     * seconds.
     */
    public void resetCountDownTimer() {
        smsCountDownTimer.cancel();
        smsCountDownTimer.onFinish();
    }

    public void startCountDownTimer(){
        // Moves focus to the code field so the code can be typed while the countdown runs.
        textVcode.requestFocus();
        smsCountDownTimer.start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The casts in the three third-party branches require the host to be
        // A_UserResigerActivity. Any other host throws ClassCastException on those taps.
        if (id == R.id.ll_weixin) {
            ((A_UserResigerActivity) this.getActivity()).mThirdLoginUtil.loginByWeiXin();

        } else if (id == R.id.ll_qq) {
            ((A_UserResigerActivity) this.getActivity()).mThirdLoginUtil.loginByQQ();

        } else if (id == R.id.ll_sina) {
            ((A_UserResigerActivity) this.getActivity()).mThirdLoginUtil.loginBySina();

        } else if (id == R.id.user_resiger_getvcode) {
            //获取验证码
            getPresenter().getVerCode(textTelephone.getText().toString());

        } else if (id == R.id.user_resiger_login) {
            //登录
            getPresenter().login(textTelephone.getText().toString(), textVcode.getText().toString());
        } else if (id == R.id.iv_clear) {
            // The clear button empties only the phone field and refocuses it. The code field keeps
            // its text.
            textTelephone.setText("");
            textTelephone.requestFocus();
        }
    }

}
