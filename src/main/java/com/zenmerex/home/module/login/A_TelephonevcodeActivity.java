/*
 * Hosts the SMS-code fragment. On success, setBackResult stores the phone in the user-info
 * singleton, returns result code 102 to the person center and closes.
 */
package com.zenmerex.home.module.login;

import android.os.Bundle;

import com.zenmerex.home.R;
import com.zenmerex.home.utils.UserInfoUtils;
import com.zenmerex.libnews.base.PluginBaseActivity;

public class A_TelephonevcodeActivity extends PluginBaseActivity {
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_telephonevcode));
        addFragment(new F_TelephonevcodeFragment());
    }
    
    public void setBackResult(String phone){
    	UserInfoUtils.getInstance().setMobileNumber(phone);
    	setResult(A_PersonCenterActivity.RESIGERT_TELEPHONE);
		finish();
    }
}
