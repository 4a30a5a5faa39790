/*
 * Hosts the login fragment and reacts to a login finishing. It creates the third-party login
 * helper with itself, listens on RxBus for E_LoginSuccess, and forwards activity results to
 * UMShareAPI so that authorization callbacks arrive. On a successful login it announces an avatar
 * change and closes itself. The subscription lives from onCreate to onDestroy.
 */
package com.zenmerex.home.module.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenmerex.home.R;
import com.zenmerex.libnews.base.PluginBaseActivity;
import com.zenmerex.libnews.utils.RxBus;
import com.umeng.socialize.UMShareAPI;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Login screen: phone number and SMS code (F_UserResigerFragment), or a third-party account
 * through mThirdLoginUtil. A successful third-party login closes the screen; the phone login is
 * closed by its presenter.
 */
public class A_UserResigerActivity extends PluginBaseActivity {

    /**
     * Public so that other code holding this activity can start a third-party login; it is created
     * in onCreate, so it is null before then.
     */
    public ThirdLoginUtil mThirdLoginUtil;

    /**
     * Kept so that onDestroy can unsubscribe; otherwise the bus would keep this activity alive and
     * could call finish() on it after it is gone.
     */
    private Subscription loginSubscription;

    /**
     * Only starts the screen; the result of the login comes back through RxBus, not through an
     * activity result.
     */
    public static void gotoActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, A_UserResigerActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.home_login));
        mThirdLoginUtil = new ThirdLoginUtil(this);
        addFragment(new F_UserResigerFragment());
        // ThirdLoginUtil posts E_LoginSuccess once the server has accepted the account and the
        // user is stored. The settings page reloads its avatar on E_ChangeIcon.
        loginSubscription = RxBus.getDefault().toObserverable(E_LoginSuccess.class)
                .subscribe(new Action1<E_LoginSuccess>() {
                    @Override
                    public void call(E_LoginSuccess e_loginSuccess) {
                        // The avatar event is posted before finish(), so listeners see the new
                        // user while this screen is still open.
                        RxBus.getDefault().post(new E_ChangeIcon());
                        finish();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ and Sina authorization results come back through UMShareAPI.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Checks for null and for an earlier unsubscribe, so an onDestroy that runs after a failed
        // onCreate or a second time does not throw.
        if (loginSubscription != null && !loginSubscription.isUnsubscribed()) {
            loginSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
