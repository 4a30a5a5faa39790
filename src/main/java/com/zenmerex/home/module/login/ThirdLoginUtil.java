/*
 * Signs a user in, or binds a social account to the current user, through WeChat, QQ or Sina using
 * the UMeng share SDK. Each public entry point ignores repeat taps, records its platform code in
 * the shared platform field and calls authlogin. Once authorization completes, a wait dialog
 * appears and getPlatformInfo reads the profile and reduces it to uid, name and photo URL. It
 * sends these to the openid-login endpoint or the set-openuid endpoint, depending on isBind.
 * Replies are handled on the main thread, close the dialog, and on success are announced on RxBus
 * as E_LoginSuccess or E_BindAccount.
 */
package com.zenmerex.home.module.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.zenmerex.home.R;
import com.zenmerex.home.api.domain.R_user_openid_login;
import com.zenmerex.home.api.domain.R_user_setopenuid;
import com.zenmerex.home.api.domain.UserCenter;
import com.zenmerex.home.model.APIClientHome;
import com.zenmerex.home.utils.UserInfoUtils;
import com.zenmerex.home.utils.ValueUtil;
import com.zenmerex.libnews.utils.BaseServiceResponse;
import com.zenmerex.libnews.utils.BizUtils;
import com.zenmerex.libnews.utils.RxBus;
import com.zenmerex.libnews.utils.ToastUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;

public class ThirdLoginUtil {
    /**
     * Every dialog, toast and SDK call uses this activity. It is assigned only in the constructor.
     */
    private Activity activity;
    private ProgressDialog waitDialog = null;

    /**
     * Each login or bind call sets this field, and getPlatformInfo reads it only when it builds
     * the server request. So the request carries the code of the most recent call.
     */
    private int platform;
    public static final int THIRD_PARAM_SINA = 1;
    public static final int THIRD_PARAM_QQ = 2;
    public static final int THIRD_PARAM_WEIXIN = 3;

    public ThirdLoginUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * When BizUtils.isDoubleClick(2000) returns true, the call does nothing. Only WeChat is also
     * checked for an installed, supported client, and a toast is shown when that check fails.
     */
    public void loginByWeiXin() {
        if (!BizUtils.isDoubleClick(2000)) {
            if (ValueUtil.isWXAppInstalledAndSupported(activity)) {
                platform = THIRD_PARAM_WEIXIN;
                authlogin(SHARE_MEDIA.WEIXIN, false);
            } else {
                ToastUtils.showToast(activity, activity.getString(R.string.weixin_not_install));
            }
        }
    }

    public void loginByQQ() {
        if (!BizUtils.isDoubleClick(2000)) {
            platform = THIRD_PARAM_QQ;
            authlogin(SHARE_MEDIA.QQ, false);
        }
    }

    public void loginBySina() {
        if (!BizUtils.isDoubleClick(2000)) {
            platform = THIRD_PARAM_SINA;
            authlogin(SHARE_MEDIA.SINA, false);
        }
    }

    /**
     * The bind methods match the login methods except that they pass isBind = true. That selects
     * the set-openuid endpoint instead of openid login.
     */
    public void bindByWeiXin() {
        if (!BizUtils.isDoubleClick(2000)) {
            if (!ValueUtil.isWXAppInstalledAndSupported(activity)) {
                ToastUtils.showToast(activity, activity.getString(R.string.weixin_not_install));
            } else {
                platform = THIRD_PARAM_WEIXIN;
                authlogin(SHARE_MEDIA.WEIXIN, true);
            }
        }
    }

    public void bindByQQ() {
        if (!BizUtils.isDoubleClick(2000)) {
            platform = THIRD_PARAM_QQ;
            authlogin(SHARE_MEDIA.QQ, true);
        }
    }

    public void bindBySina() {
        if (!BizUtils.isDoubleClick(2000)) {
            platform = THIRD_PARAM_SINA;
            authlogin(SHARE_MEDIA.SINA, true);
        }
    }

    /**
     * Returns early if the activity is missing or finishing, so no dialog is shown on a closing
     * window. One dialog is created and then reused; its settings and key listener are applied
     * again on each call.
     */
    private void showWaitDialog() {

        if (activity == null || activity.isFinishing())
            return;

        if (null == waitDialog)
            waitDialog = new ProgressDialog(activity);

        waitDialog.setMessage(activity.getString(R.string.dealing));
        waitDialog.setIndeterminate(true);
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.setCancelable(true);
        final long startTime = System.currentTimeMillis();
        waitDialog.show();
        // Swallow the back key during the first two seconds after showing
        waitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                long endTime = System.currentTimeMillis();
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Example: a back press 1500 ms after show is consumed. At 2500 ms this
                    // returns false, and since the dialog is cancelable the press can dismiss it.
                    if (endTime - startTime < 2 * 1000) {
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
        });
    }

    private void hideWaitDialog() {
        if (null != waitDialog)
            waitDialog.dismiss();
    }

    /**
     * Runs SDK authorization for media; isBind is only passed through to getPlatformInfo. The
     * error and cancel paths hide the wait dialog and show a toast.
     */
    private void authlogin(final SHARE_MEDIA media, final boolean isBind) {
        UMShareAPI.get(activity).doOauthVerify(activity, media, new UMAuthListener() {
            // Each listener has its own counter. It starts at 1, passes the 1 % 10 check once and
            // becomes 2. It only grows inside that check, so 2 % 10 never equals 1 again.
            int qqLoginFlag = 1;

            @Override
            public void onComplete(SHARE_MEDIA share_media, int status, Map<String, String> map) {
                // The dialog is shown on every completion, including repeated QQ ones that skip
                // the fetch.
                showWaitDialog();
                if (share_media.equals(SHARE_MEDIA.QQ)) {
                    // Only the first QQ completion fetches the platform info
                    if (qqLoginFlag % 10 == 1) {
                        getPlatformInfo(activity, share_media, isBind);
                        qqLoginFlag++;
                    }
                } else {
                    getPlatformInfo(activity, share_media, isBind);
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int status, Throwable throwable) {
                hideWaitDialog();
                ToastUtils.showToast(activity, activity.getString(R.string.auth_error));
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int status) {
                hideWaitDialog();
                ToastUtils.showToast(activity, activity.getString(R.string.auth_cancle));
            }
        });
    }

    /**
     * Reads the authorized profile and sends it to the server. Every outcome, whether profile
     * error, cancel, server reply or server error, ends by hiding the wait dialog.
     */
    private void getPlatformInfo(Activity activity, final SHARE_MEDIA share_media, final boolean isBind) {
        UMShareAPI.get(activity).getPlatformInfo(activity, share_media, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA share_media, int status, Map<String, String> map) {
                // QQ and WeChat give flat map keys, while Sina gives a JSON string under "result".
                // If that JSON fails to parse, uid keeps the map's openid entry, name and
                // photoUrl stay empty, and the server request is still sent.
                String uid = "";
                String photoUrl = "";
                String name = "";
                // This default stays in effect for any media the branches below do not match.
                uid = map.get("openid");
                if (share_media.equals(SHARE_MEDIA.QQ)) {
                    uid = map.get("openid");
                    name = map.get("screen_name");
                    photoUrl = map.get("profile_image_url");
                } else if (share_media.equals(SHARE_MEDIA.WEIXIN)) {
                    uid = map.get("openid");
                    name = map.get("nickname");
                    photoUrl = map.get("headimgurl");
                } else if (share_media.equals(SHARE_MEDIA.SINA)) {
                    String result = map.get("result");
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        uid = jsonObject.getString("id");
                        name = jsonObject.getString("screen_name");
                        photoUrl = jsonObject.getString("profile_image_url");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                }

                if (isBind) {
                    // Copies are needed because name and photoUrl are reassigned above, so the
                    // anonymous subscriber cannot capture them.
                    final String finalPhotoUrl = photoUrl;
                    final String finalName = name;
                    APIClientHome.getInstance().user_setopenuid(platform, uid, name, photoUrl)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new BaseServiceResponse<R_user_setopenuid>() {
                                @Override
                                public void onNext(R_user_setopenuid r_user_setopenuid) {
                                    super.onNext(r_user_setopenuid);
                                    hideWaitDialog();
                                    if (!r_user_setopenuid.isError()) {
                                        ToastUtils.showToast(activity, R.string.bind_account_success);
                                        // Subscribers get the platform code together with the
                                        // photo and name from the social profile, not from the
                                        // server reply.
                                        RxBus.getDefault().post(new E_BindAccount(platform, finalPhotoUrl, finalName));
                                    } else {
                                        hideWaitDialog();
                                        ToastUtils.showToast(activity, r_user_setopenuid.getMsg());
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    hideWaitDialog();
                                }
                            });

                } else {
                    APIClientHome.getInstance().user_openid_login(platform, uid, name, photoUrl)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new BaseServiceResponse<R_user_openid_login>() {
                                @Override
                                public void onNext(R_user_openid_login r_user_openid_login) {
                                    super.onNext(r_user_openid_login);
                                    hideWaitDialog();
                                    if (!r_user_openid_login.isError()) {
                                        ToastUtils.showToast(activity, R.string.auth_success);
                                        // The user record from the server, not the social profile,
                                        // is stored as the signed-in user.
                                        UserCenter userCenter = r_user_openid_login.getData().getUserCenter();
                                        UserInfoUtils.getInstance().login(activity, userCenter.getUid(), userCenter.getScrname(),
                                                userCenter.getPhone(), userCenter.getIcon());
                                        RxBus.getDefault().post(new E_LoginSuccess());
                                    } else {
                                        ToastUtils.showToast(activity, r_user_openid_login.getMsg());
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    hideWaitDialog();
                                }
                            });
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int status, Throwable throwable) {
                hideWaitDialog();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int status) {
                hideWaitDialog();
            }
        });
    }

    /**
     * Callback type that reports whether a logout succeeded.
     */
    public interface ILogoutListener {
        void onLogout(boolean success);
    }
}
