/*
 * Drives the login screen opened from the login row of the home activity's "me" page, and checks
 * both the screens and what the shared `server` recorded. The SMS test types a number and waits
 * for the server to issue a code. It then checks the resend countdown, logs in and checks that the
 * row shows the user's server name. It then imitates a new process by clearing the `UserInfoUtils`
 * singleton and re-running the application's `onCreate`, so the name can only come from stored
 * state. The refusal test shows that a malformed number never reaches the server and a wrong code
 * creates no user. The QQ test checks the `qquid` stored under the login token.
 */
package com.zenmerex.home.module.login;

import static com.zenmerex.home.MeTab.text;
import static com.zenmerex.home.MeTab.type;
import static org.junit.Assert.*;

import android.view.View;

import com.zenmerex.gaf.sdk.api.APIConsts;
import com.zenmerex.home.A_NewsHomeActivity;
import com.zenmerex.home.MeTab;
import com.zenmerex.home.utils.UserInfoUtils;
import com.zenmerex.qjxw.AppTestBase;
import com.zenmerex.qjxw.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 22 and 23: log in from the settings page's login row by SMS code (the login survives a
 * restart) or with QQ through the sign-in stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    @Test
    public void smsCodeLogsInAndSettingsShowsTheUser() throws Exception {
        ActivityController<A_NewsHomeActivity> homeCtl = MeTab.open();
        A_NewsHomeActivity home = homeCtl.get();
        assertEquals(home.getString(R.string.login_rightnow), text(home, R.id.tv_login));
        A_UserResigerActivity login = MeTab.tap(home, R.id.layout_login, A_UserResigerActivity.class);
        // Stopping home here means the later `restart().resume()` runs its resume path again,
        // which is what redraws the login row.
        homeCtl.pause().stop();
        type(login, R.id.user_resiger_telephone, "13900000022");
        View getCode = login.findViewById(R.id.user_resiger_getvcode);
        getCode.performClick();
        waitUntil("SMS code", () -> server.lastSmsCode("13900000022") != null);
        settle(); // as in MeTab.loginBySms: the code's answer comes before the login's
        // The clock moves five seconds into the countdown, so the button reads 115s or 116s,
        // depending on whether a tick falls on the start; the pattern accepts both.
        runFor(5000);
        assertFalse(getCode.isEnabled());
        assertTrue(text(login, R.id.user_resiger_getvcode).matches("11[56]s"));

        type(login, R.id.user_resiger_vcode, server.lastSmsCode("13900000022"));
        login.findViewById(R.id.user_resiger_login).performClick();
        waitUntil("login screen closes", login::isFinishing);
        assertEquals("13900000022", UserInfoUtils.getInstance().getMobileNumber());
        homeCtl.restart().resume();
        // The expected name is read from the user the server created for this number, not written
        // into the test.
        String name = server.userByPhone("13900000022").get("scrname").getAsString();
        assertEquals(name, text(home, R.id.tv_login));

        // a new process: nothing in memory, the application starts again
        homeCtl.pause().stop().destroy();
        // Clearing `mInstance` forces the next `getInstance` to build a fresh object; otherwise
        // the final check could pass from memory alone.
        Field kept = UserInfoUtils.class.getDeclaredField("mInstance");
        kept.setAccessible(true);
        kept.set(null, null);
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(name, text(MeTab.open().get(), R.id.tv_login));
    }

    @Test
    public void badNumberAndWrongCodeAreRefused() {
        A_UserResigerActivity login = MeTab.tap(MeTab.open().get(), R.id.layout_login, A_UserResigerActivity.class);
        View getCode = login.findViewById(R.id.user_resiger_getvcode);
        // The request count is taken before the tap, so an unchanged count proves the short number
        // was rejected locally.
        int calls = server.requests().size();
        type(login, R.id.user_resiger_telephone, "1234567");
        getCode.performClick();
        assertEquals(login.getString(R.string.phone_num_error), ShadowToast.getTextOfLatestToast());
        // Lets queued work run, so a countdown started by mistake would have disabled the button
        // by now.
        runFor(100);
        assertTrue(getCode.isEnabled());
        assertEquals(calls, server.requests().size());

        type(login, R.id.user_resiger_telephone, "13900000023");
        getCode.performClick();
        waitUntil("SMS code", () -> server.lastSmsCode("13900000023") != null);
        // The typed code is chosen to differ from the issued one: if the server sent 000000,
        // 111111 is typed; otherwise 000000.
        type(login, R.id.user_resiger_vcode, server.lastSmsCode("13900000023").equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.user_resiger_login).performClick();
        waitUntil("refused", () -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(UserInfoUtils.getInstance().isLogin());
        // A refused code must not leave a user record behind for the number.
        assertNull(server.userByPhone("13900000023"));

        // Advances past the whole countdown with margin, after which the button is enabled again
        // and shows the resend text.
        runFor(121000); // the countdown ends: a new code can be asked for
        assertTrue(getCode.isEnabled());
        assertEquals(login.getString(R.string.reply_send), text(login, R.id.user_resiger_getvcode));
    }


    @Test
    public void qqLoginSignsInWithTheQqProfile() throws Exception {
        ActivityController<A_NewsHomeActivity> homeCtl = MeTab.open();
        A_UserResigerActivity login = MeTab.tap(homeCtl.get(), R.id.layout_login, A_UserResigerActivity.class);
        homeCtl.pause().stop();
        // The debounce measures wall-clock time, which Robolectric's scheduler does not advance,
        // so a real sleep is needed.
        Thread.sleep(2100); // sign-in taps within 2 s (wall clock) of the last one are ignored
        login.findViewById(R.id.ll_qq).performClick();
        waitUntil("login screen closes", login::isFinishing);
        // `APIConsts.getDc()` after login is the token the server keys users by.
        assertEquals("qq-standin-openid-0001", server.user(APIConsts.getDc()).get("qquid").getAsString());
        homeCtl.restart().resume();
        assertEquals("QQ Reader", MeTab.text(homeCtl.get(), R.id.tv_login));
    }
}
