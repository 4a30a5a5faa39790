package com.zenmerex.home.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmerex.home.A_NewsHomeActivity;
import com.zenmerex.home.utils.UserInfoUtils;
import com.zenmerex.qjxw.AppTestBase;
import com.zenmerex.qjxw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 22: log in by SMS code from the settings page's login row. */
@RunWith(RobolectricTestRunner.class)
public class SmsLoginTest extends AppTestBase {

    @Test
    public void smsCodeLogsInAndSettingsShowsTheUser() {
        ActivityController<A_NewsHomeActivity> homeCtl = Robolectric.buildActivity(A_NewsHomeActivity.class).setup();
        A_NewsHomeActivity home = homeCtl.get();
        home.findViewById(R.id.home_tab_me).performClick();
        TextView name = (TextView) home.findViewById(R.id.tv_login);
        assertEquals(home.getString(R.string.login_rightnow), name.getText().toString());

        home.findViewById(R.id.layout_login).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        homeCtl.pause().stop();
        A_UserResigerActivity login = Robolectric.buildActivity(A_UserResigerActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.user_resiger_telephone)).setText("13900000022");
        TextView getCode = (TextView) login.findViewById(R.id.user_resiger_getvcode);
        getCode.performClick();
        waitUntil("SMS code", () -> server.lastSmsCode("13900000022") != null);
        runFor(5000);
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString(), getCode.getText().toString().matches("11[56]s"));

        ((EditText) login.findViewById(R.id.user_resiger_vcode)).setText(server.lastSmsCode("13900000022"));
        login.findViewById(R.id.user_resiger_login).performClick();
        waitUntil("login screen closes", login::isFinishing);
        assertTrue(UserInfoUtils.getInstance().isLogin());
        assertEquals("13900000022", UserInfoUtils.getInstance().getMobileNumber());

        homeCtl.restart().resume();
        assertEquals(server.userByPhone("13900000022").get("scrname").getAsString(), name.getText().toString());
    }
}
