/*
 * Shared, static steps for the account and settings tests. open builds the home screen and moves
 * to its "me" tab. tap follows a row's click to the screen it starts. loginBySms drives that login
 * screen from phone entry through the code request to its finish, reading the code from
 * AppTestBase's server. text and type read and set a TextView by id.
 */
package com.zenmerex.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zenmerex.home.module.login.A_UserResigerActivity;
import com.zenmerex.qjxw.AppTestBase;
import com.zenmerex.qjxw.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Steps of the account and settings tests: the home screen's "me" tab, SMS login. */
public final class MeTab extends AppTestBase {

    /** The home screen as the splash starts it, switched to its "me" (settings) tab once settled. */
    public static ActivityController<A_NewsHomeActivity> open() {
        ActivityController<A_NewsHomeActivity> ctl = Robolectric.buildActivity(A_NewsHomeActivity.class).setup();
        // Lets the home screen's startup work run first, so the tab click meets a settled screen.
        settle();
        ctl.get().findViewById(R.id.home_tab_me).performClick();
        return ctl;
    }

    /** Taps a row and returns the screen it starts, created and resumed. */
    public static <T extends Activity> T tap(Activity from, int rowId, Class<T> screen) {
        from.findViewById(rowId).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails with the name of what actually started. When the click started nothing, next is
        // null, the check short-circuits, and the message shows "null".
        if (next == null || !screen.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + ", started " + next);
        }
        // Builds the started screen from the very intent the click produced, so its extras reach
        // the new screen.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Logs in from the settings page's login row with the SMS code the server sends. */
    public static void loginBySms(Activity home, String phone) {
        A_UserResigerActivity login = tap(home, R.id.layout_login, A_UserResigerActivity.class);
        type(login, R.id.user_resiger_telephone, phone);
        // Remembers the previous code, because a phone that already received one would otherwise
        // satisfy the wait at once.
        String before = server.lastSmsCode(phone);
        login.findViewById(R.id.user_resiger_getvcode).performClick();
        // Waits for a code different from the remembered one, so only this click's request counts.
        waitUntil("SMS code", () -> server.lastSmsCode(phone) != null && !server.lastSmsCode(phone).equals(before));
        settle(); // the code request's answer, sent without a session, would clear the login's token if it came later
        type(login, R.id.user_resiger_vcode, server.lastSmsCode(phone));
        login.findViewById(R.id.user_resiger_login).performClick();
        // On success the login screen finishes itself, and that serves as the sign that login
        // completed.
        waitUntil("logged in", login::isFinishing);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }
}
