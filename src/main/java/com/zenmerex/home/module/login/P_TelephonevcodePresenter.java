/*
 * Sends an SMS code to a phone number, then binds that number using the code the user enters, for
 * the F_TelephonevcodeFragment screen. getVerCode starts the view's countdown before the request
 * and resets it on a transport error. setPhone, once the server accepts, stores the number through
 * UserInfoUtils and hands it back to the host A_TelephonevcodeActivity.
 */
package com.zenmerex.home.module.login;

import com.zenmerex.gaf.mvp.expansion.data.BeamDataFragmentPresenter;
import com.zenmerex.home.R;
import com.zenmerex.home.api.domain.R_user_setphone;
import com.zenmerex.home.api.domain.R_user_vcode;
import com.zenmerex.home.model.APIClientHome;
import com.zenmerex.home.utils.UserInfoUtils;
import com.zenmerex.home.utils.ValueUtil;
import com.zenmerex.libnews.utils.BaseServiceResponse;
import com.zenmerex.libnews.utils.ToastUtils;

import rx.android.schedulers.AndroidSchedulers;

public class P_TelephonevcodePresenter extends BeamDataFragmentPresenter<F_TelephonevcodeFragment, R_user_vcode> {


    public void getVerCode(String phone) {
        if (ValueUtil.isEmpty(phone) || (!ValueUtil.isPhoneNum(phone))) {
            ToastUtils.showToast(getView().getActivity(), R.string.phone_num_error);
            return;
        }
        // The countdown starts before the request is sent. A server error reply only shows its
        // message and leaves the countdown running; a transport error resets it in onError below.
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

    public void setPhone(final String phone, String vcode) {
        // Only an empty code is rejected here, and phone is not checked again in this method. A
        // successful reply requires the host activity to be A_TelephonevcodeActivity, because of
        // the cast below.
        if (ValueUtil.isEmpty(vcode)) {
            ToastUtils.showToast(getView().getActivity(), R.string.code_null);
            return;
        }
        APIClientHome.getInstance().user_setphone(phone, vcode)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseServiceResponse<R_user_setphone>() {
                    @Override
                    public void onNext(R_user_setphone r_user_setphone) {
                        super.onNext(r_user_setphone);
                        if (r_user_setphone.isError()) {
                            ToastUtils.showToast(getView().getActivity(), r_user_setphone.getMsg());
                        } else {
                            UserInfoUtils.getInstance().setMobileNumber(phone);
                            ((A_TelephonevcodeActivity) getView().getActivity()).setBackResult(phone);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }
}
