/*
 * Handles SMS-code login for F_UserResigerFragment. getVerCode checks the number, starts the
 * view's countdown and asks the server for a code. login exchanges the phone and code for a user
 * record. After a successful login the user is stored through UserInfoUtils, an E_ChangeIcon event
 * goes out on RxBus, and the host activity finishes.
 */
package com.zenmerex.home.module.login;

import android.os.Bundle;

import com.zenmerex.gaf.mvp.expansion.data.BeamDataFragmentPresenter;
import com.zenmerex.home.R;
import com.zenmerex.home.api.domain.R_user_login;
import com.zenmerex.home.api.domain.R_user_vcode;
import com.zenmerex.home.api.domain.UserCenter;
import com.zenmerex.home.model.APIClientHome;
import com.zenmerex.home.utils.UserInfoUtils;
import com.zenmerex.home.utils.ValueUtil;
import com.zenmerex.libnews.utils.BaseServiceResponse;
import com.zenmerex.libnews.utils.RxBus;
import com.zenmerex.libnews.utils.ToastUtils;

import rx.android.schedulers.AndroidSchedulers;

public class P_UserResigerPresenter extends BeamDataFragmentPresenter<F_UserResigerFragment, R_user_login> {

    /**
     * Both lifecycle overrides only delegate to the base presenter.
     */
    @Override
    protected void onCreate(F_UserResigerFragment view, Bundle savedState) {
        super.onCreate(view, savedState);
    }

    @Override
    protected void onCreateView(F_UserResigerFragment view) {
        super.onCreateView(view);
    }

    public void getVerCode(String phone) {
        if (ValueUtil.isEmpty(phone) || (!ValueUtil.isPhoneNum(phone))) {
            ToastUtils.showToast(getView().getActivity(), R.string.phone_num_error);
            return;
        }
        // The countdown starts before the network call. If the call fails outright, onError resets
        // it so a new code can be requested. A server error reply only shows its message and
        // leaves the countdown running.
        getView().startCountDownTimer();
        APIClientHome.getInstance().user_vcode(phone)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseServiceResponse<R_user_vcode>() {
                    @Override
                    public void onNext(R_user_vcode r_user_vcode) {
                        super.onNext(r_user_vcode);
                        if (r_user_vcode.isError()) {
                            ToastUtils.showToast(getView().getActivity(), r_user_vcode.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        getView().resetCountDownTimer();
                    }
                });
    }

    public void login(String telephone, String vcode) {
        // Only the code is checked here; telephone is sent as typed.
        if (ValueUtil.isEmpty(vcode)) {
            ToastUtils.showToast(getView().getActivity(), R.string.code_null);
            return;
        }

        APIClientHome.getInstance().user_login(telephone, vcode)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseServiceResponse<R_user_login>() {
                    @Override
                    public void onNext(R_user_login r_user_login) {
                        super.onNext(r_user_login);
                        // Success is decided by an empty message, not by isError. Any non-empty
                        // msg, for example a notice sent along with data, is shown as a toast and
                        // the login is not completed.
                        if (!ValueUtil.isEmpty(r_user_login.getMsg())) {
                            ToastUtils.showToast(getView().getActivity(), r_user_login.getMsg());
                        } else {
                            UserCenter ucinfo = r_user_login.getData().getUserinfo();
                            UserInfoUtils.getInstance().login(getView().getActivity(), ucinfo.getUid(), ucinfo.getScrname(), ucinfo.getPhone(), ucinfo.getIcon());
                            RxBus.getDefault().post(new E_ChangeIcon());
                            getView().getActivity().finish();
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // The toast joins the vcode_fail text with the exception's message. A null
                        // e shows nothing.
                        if (e != null) {
                            ToastUtils.showToast(getView().getActivity(), getView().getString(R.string.vcode_fail) + e.getMessage());
                        }
                    }
                });
    }
}
