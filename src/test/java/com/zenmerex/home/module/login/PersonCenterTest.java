package com.zenmerex.home.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenmerex.gaf.sdk.api.APIConsts;
import com.zenmerex.home.A_NewsHomeActivity;
import com.zenmerex.home.utils.UserInfoUtils;
import com.zenmerex.qjxw.AppTestBase;
import com.zenmerex.qjxw.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Job 24: the person center, reached from the settings page after a WeChat login: avatar,
 * nickname, phone binding, a second third-party account, log out.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonCenterTest extends AppTestBase {

    @Test
    public void personCenterChangesAndBindsThenLogsOut() throws Exception {
        ActivityController<A_NewsHomeActivity> homeCtl = Robolectric.buildActivity(A_NewsHomeActivity.class).setup();
        A_NewsHomeActivity home = homeCtl.get();
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = wx.packageName;
        shadowOf(home.getPackageManager()).installPackage(wx);
        home.findViewById(R.id.home_tab_me).performClick();
        home.findViewById(R.id.layout_login).performClick();
        A_UserResigerActivity login = Robolectric.buildActivity(A_UserResigerActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.ll_weixin).performClick();
        waitUntil("WeChat login", login::isFinishing);
        String token = APIConsts.getDc();

        home.findViewById(R.id.layout_login).performClick();
        A_PersonCenterActivity pc = Robolectric.buildActivity(A_PersonCenterActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        TextView nick = (TextView) pc.findViewById(R.id.nick_value);
        waitUntil("user center", () -> "WeChat Reader".equals(nick.getText().toString()));

        // avatar: pick a picture from the gallery; it is cropped and uploaded
        pc.findViewById(R.id.ll_user_icon).performClick();
        runFor(100);
        ShadowActivity spc = shadowOf(pc);
        ((android.support.v4.app.DialogFragment) pc.getSupportFragmentManager().findFragmentByTag("F_SelectPictureDialogFragment"))
                .getDialog().findViewById(R.id.btn_picture).performClick();
        File pic = new File(pc.getFilesDir(), "pick.png");
        Files.copy(new File("stubs/server/data/img/a1.png").toPath(),
                pic.toPath(), StandardCopyOption.REPLACE_EXISTING);
        spc.receiveResult(nextForResult(spc).intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(pic)));
        waitUntil("icon stored", () -> server.user(token).get("icon").getAsString().contains("/icon/u"));

        // nickname
        pc.findViewById(R.id.ll_nick).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.user_nick)).setText("  江上渔者 ");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("nick shown", () -> "江上渔者".equals(nick.getText().toString()));
        assertEquals("江上渔者", server.user(token).get("scrname").getAsString());

        // phone: number -> code screen -> back with result 102
        pc.findViewById(R.id.ll_telephone).performClick();
        d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.user_telephone)).setText("13900000024");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitUntil("code screen", () -> (started[0] = nextForResult(spc)) != null);
        ShadowActivity.IntentForResult codeScreen = started[0];
        A_TelephonevcodeActivity tel = Robolectric.buildActivity(A_TelephonevcodeActivity.class, codeScreen.intent).setup().get();
        ((EditText) tel.findViewById(R.id.user_resiger_vcode)).setText(server.lastSmsCode("13900000024"));
        tel.findViewById(R.id.user_resiger_login).performClick();
        waitUntil("phone bound", tel::isFinishing);
        spc.receiveResult(codeScreen.intent, shadowOf(tel).getResultCode(), null);
        assertEquals("13900000024", ((TextView) pc.findViewById(R.id.telephone_value)).getText().toString());
        assertEquals("13900000024", server.user(token).get("phone").getAsString());

        // a second account: Sina
        runFor(2500);
        pc.findViewById(R.id.ll_sina).performClick();
        TextView sina = (TextView) pc.findViewById(R.id.tv_sina_account);
        waitUntil("Sina bound", () -> sina.getText().length() > 0);
        JsonObject user = server.user(token);
        assertEquals("sina-standin-uid-0001", user.get("sinaweibouid").getAsString());

        pc.findViewById(R.id.ll_logout).performClick();
        assertTrue(pc.isFinishing());
        assertFalse(UserInfoUtils.getInstance().isLogin());
        homeCtl.pause().resume();
        assertEquals(home.getString(R.string.login_rightnow), ((TextView) home.findViewById(R.id.tv_login)).getText().toString());
    }

    /** The next activity started for a result (plain starts are skipped). */
    private static ShadowActivity.IntentForResult nextForResult(ShadowActivity s) {
        ShadowActivity.IntentForResult r;
        while ((r = s.getNextStartedActivityForResult()) != null && r.requestCode < 0) {
        }
        return r;
    }
}
