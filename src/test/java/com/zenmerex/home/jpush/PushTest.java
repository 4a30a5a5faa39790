/*
 * Tests push handling through the app's own code: the settings checkbox that stops and resumes
 * JPush and keeps the choice, the registration id reaching the server, and how an opened
 * notification is routed. startHome builds the home screen from a given intent or a default one.
 * openNotification broadcasts JPush's notification-opened action with a JSON extra whose t names
 * the model and i the id, as the error url's "model=99&id=5" shows.
 */
package com.zenmerex.home.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import cn.jpush.android.api.JPushInterface;

import com.zenmerex.home.A_NewsHomeActivity;
import com.zenmerex.libnews.module.nativenews.A_HtmlBrowserActivity;
import com.zenmerex.libnews.module.normalweb.A_WebBrowserActivity;
import com.zenmerex.libnews.module.videonewsdetail.A_VideoCommentListActivity;
import com.zenmerex.qjxw.AppTestBase;
import com.zenmerex.qjxw.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs 30–32: the push switch in settings, the registration id reaching the server, and an
 * opened notification opening its item through the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestBase {

    private static A_NewsHomeActivity startHome(Intent extra) {
        // A null argument means a plain launch intent; a passed intent, such as one a notification
        // started, is used as is so its extras reach the screen.
        Intent intent = extra != null ? extra : new Intent(RuntimeEnvironment.getApplication(), A_NewsHomeActivity.class);
        return Robolectric.buildActivity(A_NewsHomeActivity.class, intent).setup().get();
    }

    private static void openNotification(String extra) {
        // setPackage restricts delivery to the app's own receivers, and every broadcast carries
        // the same message id.
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .setPackage(PushUtils.PKG_NAME)
                .putExtra(JPushInterface.EXTRA_MSG_ID, "m1")
                .putExtra(JPushInterface.EXTRA_EXTRA, extra);
        RuntimeEnvironment.getApplication().sendBroadcast(opened);
        // Lets the receiver run before the caller checks which activities were started.
        waitUntil("broadcast", () -> true);
    }

    @Test
    public void registrationIdReachesServer() {
        // Scans every broadcast the application sent and keeps the last registration-id one, so a
        // later registration wins over an earlier one.
        Application app = RuntimeEnvironment.getApplication();
        Intent reg = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (JPushInterface.ACTION_REGISTRATION_ID.equals(i.getAction())) {
                reg = i;
            }
        }
        // Requires that a registration broadcast was sent; without one, reg is null here and the
        // test ends with a NullPointerException.
        String id = reg.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID);
        // Passes once the server has recorded this id through the app's user_regpushid request.
        waitUntil("user_regpushid", () -> server.pushIds().contains(id));
    }

    @Test
    public void switchSavesChoiceAndStopsOrResumesPush() {
        Context app = RuntimeEnvironment.getApplication();
        A_NewsHomeActivity home = startHome(null);
        home.findViewById(R.id.home_tab_me).performClick();
        CheckBox cb = (CheckBox) home.findViewById(R.id.cb_push);
        // Push starts enabled: the box is checked and JPush does not report itself stopped.
        assertTrue(cb.isChecked());
        assertFalse(JPushInterface.isPushStopped(app));

        // A single click unchecks the box, which both saves false through PushUtils and stops
        // JPush.
        cb.performClick();
        assertFalse(PushUtils.getCanPush());
        assertTrue(JPushInterface.isPushStopped(app));
        // the next start keeps the choice
        PushUtils.initJPush();
        assertTrue(JPushInterface.isPushStopped(app));
        // A fresh home screen shows the saved choice in its checkbox.
        A_NewsHomeActivity again = startHome(null);
        assertFalse(((CheckBox) again.findViewById(R.id.cb_push)).isChecked());

        ((CheckBox) again.findViewById(R.id.cb_push)).performClick();
        // Checking the box again saves true and resumes JPush, restoring the starting state.
        assertTrue(PushUtils.getCanPush());
        assertFalse(JPushInterface.isPushStopped(app));
    }

    @Test
    public void openedNotificationOpensItemThroughHome() {
        Application app = RuntimeEnvironment.getApplication();
        // app not in front: the home screen starts with the message and opens the article
        openNotification("{\"t\":2,\"i\":\"1001\"}");
        // Read from the application, because the receiver starts the home screen from outside any
        // activity.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(A_NewsHomeActivity.class.getName(), home.getComponent().getClassName());
        // The home screen reads the message from its starting intent and passes it on to the
        // article screen, with 1001 as the "id" extra.
        A_NewsHomeActivity homeActivity = startHome(home);
        Intent article = shadowOf(homeActivity).getNextStartedActivity();
        assertEquals(A_HtmlBrowserActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("1001", article.getStringExtra("id"));

        // app in front: the live home screen opens a video directly, an unknown model an error page
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // Makes ActivityManager report the home screen as the top task, and the routing then goes
        // through the live screen instead of a new start.
        task.topActivity = new ComponentName(app, A_NewsHomeActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        openNotification("{\"t\":13,\"i\":\"1301\"}");
        // Read from homeActivity, because here the existing home screen starts the video screen
        // itself.
        Intent video = shadowOf(homeActivity).getNextStartedActivity();
        assertEquals(A_VideoCommentListActivity.class.getName(), video.getComponent().getClassName());
        // An unknown model 99 falls back to A_WebBrowserActivity, with an error url built from the
        // message's model and id.
        openNotification("{\"t\":99,\"i\":\"5\"}");
        Intent error = shadowOf(homeActivity).getNextStartedActivity();
        assertEquals(A_WebBrowserActivity.class.getName(), error.getComponent().getClassName());
        assertTrue(error.getStringExtra("url").contains("error?model=99&id=5"));
    }
}
