/*
 * Asks the server whether a newer app version exists and hands the answer to the updater library.
 * checkUpdate subscribes to sys_checkupdate and receives the reply on the main thread. It then
 * either builds a VersionBean for VersionManager.versionCheck or shows a toast. The
 * isUserClickCheckUp flag decides whether the "no update" and failure messages appear, so a check
 * not started by the user stays silent in those cases.
 */
package com.zenmerex.home.module.settings;

import android.text.TextUtils;

import com.zenmerex.gaf.mvp.expansion.data.BeamDataFragmentPresenter;
import com.zenmerex.home.R;
import com.zenmerex.home.api.domain.checkupdate.CheckUpdate;
import com.zenmerex.home.api.domain.checkupdate.R_sys_checkupdate;
import com.zenmerex.home.model.APIClientHome;
import com.zenmerex.libnews.utils.BaseServiceResponse;
import com.zenmerex.libnews.utils.ToastUtils;
import com.zenmerex.libupdater.VersionBean;
import com.zenmerex.libupdater.VersionManager;

import rx.android.schedulers.AndroidSchedulers;

public class P_SettingsPresenter extends BeamDataFragmentPresenter<F_SettingsFragment, R_sys_checkupdate> {

    /**
     * F_SettingsFragment's version row calls this with true; a caller passing false gets no toast
     * for the no-update or failed cases.
     */
    public void checkUpdate(boolean isUserClickCheckUp) {
        // observeOn switches to the main thread before onNext, so the toasts and VersionManager
        // calls run on the UI thread.
        APIClientHome.getInstance().sys_checkupdate()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseServiceResponse<R_sys_checkupdate>() {
                    @Override
                    public void onNext(R_sys_checkupdate r_sys_checkupdate) {
                        super.onNext(r_sys_checkupdate);
                        if (r_sys_checkupdate.isSucceed()) {
                            CheckUpdate cp = r_sys_checkupdate.getData().getCheckUpdate();
                            // No update data, or an empty download URL, means there is no update to
                            // offer; only a check the user started says so.
                            if (cp == null || TextUtils.isEmpty(cp.getUrl())) {
                                if (isUserClickCheckUp) {
                                    ToastUtils.showToast(getView().getActivity(), R.string.updater_no_update);
                                }
                            } else {
                                // content:1.一个更新的提示信息,cp.getContent()
                                VersionBean bean = new VersionBean(cp.getVersion(),
                                        cp.getUrl(), cp.getContent(), cp.getForce(),
                                        cp.getFilesize());
                                VersionManager.versionCheck(getView().getActivity(), bean, isUserClickCheckUp);
                            }
                        } else {
                            // A reply that is not marked successful shows the server's message,
                            // again only for a check started by the user.
                            if (isUserClickCheckUp) {
                                ToastUtils.showToast(getView().getActivity(), r_sys_checkupdate.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parsing errors go only to BaseServiceResponse's onError, with
                        // no extra toast even for a check started by the user.
                        super.onError(e);
                    }
                });
    }

}
