/*
 * Hosts the personal-center screen. It creates the third-party login helper that the fragment's
 * bind buttons use, and adds the profile fragment. startTelPhoneVcodeActivity opens the code-entry
 * screen, and that screen's result comes back through onActivityResult. Result code 102 there
 * means a phone was bound, so the fragment refreshes the number and reloads its data.
 */
package com.zenmerex.home.module.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenmerex.home.R;
import com.zenmerex.libnews.base.PluginBaseActivity;
import com.zenmerex.libnews.utils.ToastUtils;
import com.umeng.socialize.UMShareAPI;

public class A_PersonCenterActivity extends PluginBaseActivity {

    private F_PersonCenterFragment fragment;
    /**
     * Serves as both the request code and the expected result code; A_TelephonevcodeActivity
     * returns it through setResult when binding succeeds.
     */
    public static final int RESIGERT_TELEPHONE = 102;

    public ThirdLoginUtil mThirdLoginUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_personnalcenter));
        // Created before the fragment so that the fragment's click handlers find it through this
        // public field.
        mThirdLoginUtil = new ThirdLoginUtil(this);
        fragment = new F_PersonCenterFragment();
        addFragment(fragment);
    }

    public static void gotoActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, A_PersonCenterActivity.class);
        context.startActivity(intent);
    }

    public void startTelPhoneVcodeActivity(String phone) {
        Intent intent = new Intent(this, A_TelephonevcodeActivity.class);
        intent.putExtra("phone", phone);
        startActivityForResult(intent, RESIGERT_TELEPHONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded first so the sharing SDK can complete any third-party authorization that
        // returned here.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Tests the result code, not the request code, because the code screen sets 102 as its
        // result.
        if (resultCode == RESIGERT_TELEPHONE) {
            ToastUtils.showToast(this,R.string.phone_num_bind_success);
            fragment.bindMobile();
            fragment.getPresenter().updateData();
        }
    }
}
