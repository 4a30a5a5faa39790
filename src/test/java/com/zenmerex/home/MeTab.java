package com.zenmerex.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zenmerex.home.module.login.A_UserResigerActivity;
import com.zenmerex.qjxw.AppTestBase;
import com.zenmerex.qjxw.R;
import com.zenmerex.stubserver.NewsServer;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test steps shared by the account and settings tests: the home screen's "me" tab, SMS login. */
public final class MeTab extends AppTestBase {

    private MeTab() {
    }

    /** The home screen as the splash starts it, switched to its "me" (settings) tab. */
    public static ActivityController<A_NewsHomeActivity> open() {
        ActivityController<A_NewsHomeActivity> ctl = Robolectric.buildActivity(A_NewsHomeActivity.class).setup();
        ctl.get().findViewById(R.id.home_tab_me).performClick();
        return ctl;
    }

    /** Taps a row of the settings page and returns the screen it starts, created and resumed. */
    public static <T extends Activity> T tap(Activity from, int rowId, Class<T> screen) {
        from.findViewById(rowId).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !screen.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + ", started " + next);
        }
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Logs in from the settings page's login row with the SMS code the server sends. */
    public static void loginBySms(Activity home, NewsServer server, String phone) {
        A_UserResigerActivity login = tap(home, R.id.layout_login, A_UserResigerActivity.class);
        ((EditText) login.findViewById(R.id.user_resiger_telephone)).setText(phone);
        String before = server.lastSmsCode(phone);
        login.findViewById(R.id.user_resiger_getvcode).performClick();
        waitUntil("SMS code", () -> server.lastSmsCode(phone) != null && !server.lastSmsCode(phone).equals(before));
        ((EditText) login.findViewById(R.id.user_resiger_vcode)).setText(server.lastSmsCode(phone));
        login.findViewById(R.id.user_resiger_login).performClick();
        waitUntil("logged in", (Callable<Boolean>) login::isFinishing);
    }
}
