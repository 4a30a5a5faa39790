package com.zenmerex.home.module.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.zenmerex.home.A_NewsHomeActivity;
import com.zenmerex.home.MeTab;
import com.zenmerex.qjxw.AppTestBase;
import com.zenmerex.qjxw.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 27: check for update from the settings page, and the home screen's quiet check at start. */
@RunWith(RobolectricTestRunner.class)
public class CheckUpdateTest extends AppTestBase {

    private JsonObject offer;
    private long checksBefore;

    @Before
    public void keepOffer() {
        offer = server.update().deepCopy();
    }

    @After
    public void restoreOffer() {
        for (String k : offer.keySet()) {
            server.update().add(k, offer.get(k));
        }
    }

    @Test
    public void noUpdateWhenNotNewerElseChangeLogDialogDownloads() {
        server.update().addProperty("version", "1.0.0");
        checksBefore = checks();
        A_NewsHomeActivity home = MeTab.open().get();
        waitUntil("quiet start check", () -> checks() >= checksBefore + 2);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        home.findViewById(R.id.layout_version).performClick();
        waitUntil("no update", () -> home.getString(R.string.updater_no_update).equals(ShadowToast.getTextOfLatestToast()));

        server.update().addProperty("version", "1.1.0");
        home.findViewById(R.id.layout_version).performClick();
        waitUntil("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith(offer.get("content").getAsString()));
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Application app = RuntimeEnvironment.getApplication();
        Intent[] install = new Intent[1];
        waitUntil("installer", () -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
    }

    @Test
    public void forcedUpdateAtStartCannotBeDismissedAndComesBack() {
        server.update().addProperty("force", 1);
        ActivityController<A_NewsHomeActivity> first = MeTab.open();
        waitUntil("update dialog at start", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        // the home screen is replaced under the dialog (as a push opening a new one does)
        first.pause().stop().destroy();
        A_NewsHomeActivity home = MeTab.open().get();
        waitUntil("offered again", () -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.libupdater_exit), again.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        runFor(10);
        assertTrue(home.isFinishing());
    }

    /** An offer without a download address: the automatic check stays quiet, the user's check says "no update". */
    @Test
    public void noDownloadAddressIsQuietWhenAutomatic() {
        server.update().addProperty("url", "");
        A_NewsHomeActivity home = MeTab.open().get();
        F_SettingsFragment settings = (F_SettingsFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_me);
        checksBefore = checks();
        settings.getPresenter().checkUpdate(false);
        waitUntil("automatic check", () -> checks() > checksBefore);
        runFor(100);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        settings.getPresenter().checkUpdate(true);
        waitUntil("no update", () -> home.getString(R.string.updater_no_update).equals(ShadowToast.getTextOfLatestToast()));
    }

    private long checks() {
        return server.requests().stream().filter("sys_checkupdate"::equals).count();
    }
}
