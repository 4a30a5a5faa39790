package com.zenmerex.home.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.zenmerex.gaf.sdk.api.APIConsts;
import com.zenmerex.home.A_NewsHomeActivity;
import com.zenmerex.home.utils.UserInfoUtils;
import com.zenmerex.qjxw.AppTestBase;
import com.zenmerex.qjxw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 23: third-party (QQ) login from the login screen, completed by the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest extends AppTestBase {

    @Test
    public void qqLoginSignsInWithTheQqProfile() {
        ActivityController<A_NewsHomeActivity> homeCtl = Robolectric.buildActivity(A_NewsHomeActivity.class).setup();
        A_NewsHomeActivity home = homeCtl.get();
        home.findViewById(R.id.home_tab_me).performClick();
        home.findViewById(R.id.layout_login).performClick();
        A_UserResigerActivity login = Robolectric.buildActivity(A_UserResigerActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        homeCtl.pause().stop();

        login.findViewById(R.id.ll_qq).performClick();
        waitUntil("login screen closes", login::isFinishing);
        assertTrue(UserInfoUtils.getInstance().isLogin());
        assertEquals("qq-standin-openid-0001", server.user(APIConsts.getDc()).get("qquid").getAsString());

        homeCtl.restart().resume();
        assertEquals("QQ Reader", ((TextView) home.findViewById(R.id.tv_login)).getText().toString());
    }
}
