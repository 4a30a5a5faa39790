/*
 * Logs in with WeChat, which the app only offers once `com.tencent.mm` is registered as installed
 * with the shadow package manager. It then walks the person center through the avatar, nickname,
 * phone, binding Sina and logging out, checking each change on the server user keyed by the login
 * token. Activities started for a result do not run by themselves here. They are taken from the
 * `ShadowActivity` queue with `nextForResult` and answered by hand through `receiveResult`.
 * `answer` fills and confirms the latest edit dialog. A separate test checks that
 * `DialogUtil.askAlertDialog` falls back to the sure/cancel strings for blank button texts.
 */
package com.zenmerex.home.module.login;

import static com.zenmerex.home.MeTab.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.zenmerex.gaf.sdk.api.APIConsts;
import com.zenmerex.home.A_NewsHomeActivity;
import com.zenmerex.home.MeTab;
import com.zenmerex.home.utils.DialogUtil;
import com.zenmerex.home.utils.UserInfoUtils;
import com.zenmerex.qjxw.AppTestBase;
import com.zenmerex.qjxw.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Job 24: the person center after a WeChat login: avatar, nickname, phone, a second third-party
 * account, log out.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonCenterTest extends AppTestBase {

    @Test
    public void personCenterChangesAndBindsThenLogsOut() throws Exception {
        A_NewsHomeActivity home = MeTab.open().get();
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(home.getPackageManager()).installPackage(wx);
        A_UserResigerActivity login = MeTab.tap(home, R.id.layout_login, A_UserResigerActivity.class);
        Thread.sleep(2100); // sign-in taps within 2 s (wall clock) of the last one are ignored
        login.findViewById(R.id.ll_weixin).performClick();
        waitUntil("WeChat login", login::isFinishing);
        // Read only after the login screen closes, so it is the WeChat user's token; every later
        // `server.user` lookup uses it.
        String token = APIConsts.getDc();
        A_PersonCenterActivity pc = MeTab.tap(home, R.id.layout_login, A_PersonCenterActivity.class);
        ShadowActivity spc = shadowOf(pc);
        waitUntil("user center", () -> "WeChat Reader".equals(text(pc, R.id.nick_value)));

        // avatar: the camera is handed a content Uri; a picture from the gallery, cropped here and uploaded
        pc.findViewById(R.id.ll_user_icon).performClick();
        // Gives the picture-source dialog fragment time to commit so `findFragmentByTag` can see
        // it.
        runFor(100);
        Dialog choose = ((DialogFragment) pc.getSupportFragmentManager().findFragmentByTag("F_SelectPictureDialogFragment")).getDialog();
        choose.findViewById(R.id.btn_camera).performClick();
        // The camera request is only inspected, to see that the output is a content Uri, and never
        // answered; it is consumed so the gallery request comes next.
        assertEquals("content", ((Uri) nextForResult(spc).intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        choose.findViewById(R.id.btn_picture).performClick();
        File pic = new File(pc.getFilesDir(), "pick.png");
        // A real PNG is copied into the app's files directory so the crop and upload have image
        // data to read.
        Files.copy(new File("stubs/server/data/img/a1.png").toPath(), pic.toPath());
        spc.receiveResult(nextForResult(spc).intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        // The stored icon path containing "/icon/u" shows the upload reached the server.
        waitUntil("icon stored", () -> server.user(token).get("icon").getAsString().contains("/icon/u"));

        // The spaces around the typed nickname are expected to be trimmed both on screen and on
        // the server.
        answer(pc, R.id.ll_nick, R.id.user_nick, "  江上渔者 ");
        waitUntil("nick shown", () -> "江上渔者".equals(text(pc, R.id.nick_value)));
        assertEquals("江上渔者", server.user(token).get("scrname").getAsString());

        answer(pc, R.id.ll_telephone, R.id.user_telephone, "13900000024");
        IntentForResult[] codeScreen = new IntentForResult[1];
        // A one-element array lets the lambda hand the captured request out; the code screen is
        // started only after the server answers.
        waitUntil("code screen", () -> (codeScreen[0] = nextForResult(spc)) != null);
        // The code screen is built by hand from the captured intent, since Robolectric does not
        // start it.
        A_TelephonevcodeActivity tel = Robolectric.buildActivity(A_TelephonevcodeActivity.class, codeScreen[0].intent).setup().get();
        MeTab.type(tel, R.id.user_resiger_vcode, server.lastSmsCode("13900000024"));
        tel.findViewById(R.id.user_resiger_login).performClick();
        waitUntil("phone bound", tel::isFinishing);
        // Passing the code screen's result code back is what lets the person center show the bound
        // phone.
        spc.receiveResult(codeScreen[0].intent, shadowOf(tel).getResultCode(), null);
        waitUntil("phone shown", () -> "13900000024".equals(text(pc, R.id.telephone_value)));
        assertEquals("13900000024", server.user(token).get("phone").getAsString());

        // The sign-in debounce measures wall-clock time, so 2.1 s must really pass since the
        // WeChat tap.
        Thread.sleep(2100);
        pc.findViewById(R.id.ll_sina).performClick();
        waitUntil("Sina bound", () -> !text(pc, R.id.tv_sina_account).isEmpty());
        assertEquals("sina-standin-uid-0001", server.user(token).get("sinaweibouid").getAsString());
        MeTab.settle();

        pc.findViewById(R.id.ll_logout).performClick();
        // Checked without waiting, so logout clears the login state synchronously on the tap.
        assertFalse(UserInfoUtils.getInstance().isLogin());
        assertEquals(true, pc.isFinishing());
    }

    /** A question with blank button texts and no listeners still offers both buttons, with their usual texts. */
    @Test
    public void askDialogWithBlankButtonTextsCanBeAnswered() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Blank button texts and null listeners are passed on purpose.
        DialogUtil.askAlertDialog(a, "?", "", null, null, null, "", null, null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.sure), d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(a.getString(R.string.cancel), d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    /** Taps a row, types into its dialog and confirms. */
    private static void answer(Activity pc, int row, int field, String text) {
        pc.findViewById(row).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(field)).setText(text);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The next activity started for a result (plain starts are skipped). */
    private static IntentForResult nextForResult(ShadowActivity s) {
        IntentForResult r;
        // Plain `startActivity` calls are recorded with a negative request code; they are skipped
        // until a real for-result start is found, or null when the queue is empty.
        while ((r = s.getNextStartedActivityForResult()) != null && r.requestCode < 0) {
        }
        return r;
    }
}
