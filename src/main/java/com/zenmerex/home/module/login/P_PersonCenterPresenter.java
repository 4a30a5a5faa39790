/*
 * Drives the profile screen's nickname change, phone binding and profile refresh against the home
 * API, and handles every reply on the main thread. changeNickName and bindTelphone check their
 * input locally, call the server, and on success call updateData. updateData refetches the user
 * center record, stores it through UserInfoUtils and pushes the fields to the
 * F_PersonCenterFragment view. Failures reported by the server appear as a toast of the response
 * message; transport errors get only BaseServiceResponse's handling.
 */
package com.zenmerex.home.module.login;

import com.zenmerex.gaf.mvp.expansion.data.BeamDataFragmentPresenter;
import com.zenmerex.home.R;
import com.zenmerex.home.api.domain.R_user_center;
import com.zenmerex.home.api.domain.R_user_setscrname;
import com.zenmerex.home.api.domain.R_user_vcode;
import com.zenmerex.home.api.domain.UserCenter;
import com.zenmerex.home.model.APIClientHome;
import com.zenmerex.home.utils.UserInfoUtils;
import com.zenmerex.home.utils.ValueUtil;
import com.zenmerex.libnews.utils.BaseServiceResponse;
import com.zenmerex.libnews.utils.ToastUtils;

import rx.android.schedulers.AndroidSchedulers;

public class P_PersonCenterPresenter extends BeamDataFragmentPresenter<F_PersonCenterFragment, R_user_center> {

    @Override
    protected void onCreateView(F_PersonCenterFragment view) {
        super.onCreateView(view);
    }

    /**
     * nickName must be non-null, because it is trimmed before any check. The trimmed value is the
     * one that is checked, sent and shown.
     */
    public void changeNickName(final String nickName) {
        // A lone byte-order mark counts as an empty nickname
        if (ValueUtil.isEmpty(nickName.trim()) || "\uFEFF".equals(nickName.trim())) {
            ToastUtils.showToast(getView().getActivity(), R.string.input_nick);
            return;
        }

        APIClientHome.getInstance().user_setscrname(nickName.trim())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseServiceResponse<R_user_setscrname>() {
                    @Override
                    public void onNext(R_user_setscrname r_user_setscrname) {
                        super.onNext(r_user_setscrname);
                        if (r_user_setscrname.isError()) {
                            ToastUtils.showToast(getView().getActivity(), r_user_setscrname.getMsg());
                        } else {
                            // The view shows the new name right away. The updateData call then
                            // refreshes it with the values the server returns.
                            getView().setNickName(nickName.trim());
                            ToastUtils.showToast(getView().getActivity(), R.string.nick_set_success);
                            updateData();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Empty input fails the isEmpty test before isPhoneNum runs. On success this only asks the
     * server to send a code, then opens the code screen through the host activity, which must be
     * an A_PersonCenterActivity. There is no onError override, so transport failures get only the
     * base handling.
     */
    public void bindTelphone(final String phone) {

        if (ValueUtil.isEmpty(phone) || (!ValueUtil.isPhoneNum(phone))) {
            ToastUtils.showToast(getView().getActivity(), R.string.phone_num_error);
            return;
        }

        APIClientHome.getInstance().user_vcode(phone)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseServiceResponse<R_user_vcode>() {
                    @Override
                    public void onNext(R_user_vcode r_user_vcode) {
                        super.onNext(r_user_vcode);
                        if (r_user_vcode.isError()) {
                            ToastUtils.showToast(getView().getActivity(), r_user_vcode.getMsg());
                        } else {
                            ((A_PersonCenterActivity) getView().getActivity()).startTelPhoneVcodeActivity(phone);
                            updateData();
                        }
                    }
                });
    }

    /**
     * On success the same record goes two ways. UserInfoUtils.login stores it as the session, and
     * the view's update receives the name, the phone and the QQ, Sina and WeChat ids.
     */
    public void updateData() {
        APIClientHome.getInstance().user_center()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseServiceResponse<R_user_center>() {
                    @Override
                    public void onNext(R_user_center r_user_center) {
                        super.onNext(r_user_center);
                        if (r_user_center.isError()) {
                            ToastUtils.showToast(getView().getActivity(), r_user_center.getMsg());
                        } else {
                            UserCenter ucInfo = r_user_center.getData().getUserCenter();
                            UserInfoUtils.getInstance().login(getView().getActivity(), ucInfo.getUid(), ucInfo.getScrname(), ucInfo.getPhone(), ucInfo.getIcon());
                            getView().update(ucInfo.getScrname(), ucInfo.getPhone(), ucInfo.getQquid(), ucInfo.getSinaweibouid(), ucInfo.getWeixinuid());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }
}
