/*
 * Covers the settings page shown as the home activity's "me" page: the login row, version, cache
 * size and About link. It also checks that the avatar still follows `E_ChangeIcon` events after
 * the page's view is rebuilt, and that clearing the cache takes a confirmation. The update tests
 * change the shared `server.update()` offer. A copy taken when the test object is made is written
 * back after each test. The tests cover the quiet check at start, the user's check from the
 * version row and a forced update that returns when home is reopened.
 */
package com.zenmerex.home.module.settings;

import static com.zenmerex.home.MeTab.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.gson.JsonObject;
import com.zenmerex.home.A_NewsHomeActivity;
import com.zenmerex.home.MeTab;
import com.zenmerex.home.module.login.E_ChangeIcon;
import com.zenmerex.home.module.normalweb.A_WebPageActivity;
import com.zenmerex.home.module.normalweb.F_WebPageFragment;
import com.zenmerex.home.utils.CustomizeMsgDialog;
import com.zenmerex.libnews.utils.RxBus;
import com.zenmerex.qjxw.AppTestBase;
import com.zenmerex.qjxw.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 29, 28 and 27: the settings page in the home screen, About, clearing the cache, and the
 * check for update (also the home screen's quiet check at start).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

    @Test
    public void settingsPageShowsLoginRowVersionCacheAndAbout() {
        A_NewsHomeActivity home = MeTab.open().get();
        assertEquals(home.getString(R.string.login_rightnow), text(home, R.id.tv_login));
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_welcome).getVisibility());
        assertEquals("1.0.0", text(home, R.id.tv_version));
        // The size is a number with an optional decimal part and a unit of B, KB or MB.
        assertTrue(text(home, R.id.tv_cache).matches("\\d+(\\.\\d+)?(B|KB|MB)"));

        A_WebPageActivity about = MeTab.tap(home, R.id.layout_about_us, A_WebPageActivity.class);
        assertEquals(home.getString(R.string.about_us), about.getTitle().toString());
        F_WebPageFragment page = (F_WebPageFragment) about.getSupportFragmentManager().findFragmentById(R.id.fragment);
        String url = shadowOf(page.mWebView).getLastLoadedUrl();
        // The URL is matched by its start and end only, with the server's app key as the `ak`
        // parameter.
        assertTrue(url, url.startsWith("http://dx.newsportal.example/mcp/") && url.endsWith("about?ak=" + server.appKey()));
    }

    /** The page's view destroyed and made again (detach, attach): the avatar still follows E_ChangeIcon. */
    @Test
    public void avatarFollowsChangeAfterViewIsRecreated() {
        A_NewsHomeActivity home = MeTab.open().get();
        Fragment me = home.getSupportFragmentManager().findFragmentById(R.id.home_me);
        // Detaching and attaching destroys and re-creates the fragment's view, so the event
        // subscription must survive that.
        home.getSupportFragmentManager().beginTransaction().detach(me).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(me).commitNow();
        RxBus.getDefault().post(new E_ChangeIcon());
        assertNotNull(home.findViewById(R.id.img_icon).getTag()); // Glide's request for the new avatar
    }

    @Test
    public void clearCacheAfterConfirmDropsTheSize() {
        A_NewsHomeActivity home = MeTab.open().get();
        // The size is read again by switching tabs, so the starting cache must not already be
        // empty.
        assertTrue(!"0MB".equals(sizeShownAgain(home)));
        home.findViewById(R.id.layout_clear).performClick();
        CustomizeMsgDialog confirm = (CustomizeMsgDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.clear_date_question), confirm.tv_msg.getText().toString());
        confirm.okButton.performClick();
        // The row shows 0MB at once; the wait below checks that a fresh read also gives 0MB once
        // clearing is done.
        assertEquals("0MB", text(home, R.id.tv_cache));
        waitUntil("cache cleared", () -> "0MB".equals(sizeShownAgain(home)));
    }

    /** Back to the news tab and "me" again: the settings page reads the cache size anew. */
    private static String sizeShownAgain(A_NewsHomeActivity home) {
        // Leaving for the news tab and coming back makes the settings page read the cache size
        // anew.
        home.findViewById(R.id.home_tab_news).performClick();
        home.findViewById(R.id.home_tab_me).performClick();
        return text(home, R.id.tv_cache);
    }

    /**
     * JUnit makes a new test object for each test, so this copy is the offer as it was before that
     * test changed it.
     */
    private final JsonObject offer = server.update().deepCopy();

    @After
    public void restoreOffer() {
        // Every saved entry is written back over whatever the test set.
        offer.entrySet().forEach(e -> server.update().add(e.getKey(), e.getValue()));
    }

    /** Not newer, or no download address: "no update", said only to the user's check. */
    @Test
    public void noUpdateWhenNotNewerElseChangeLogDialogDownloads() {
        // An empty download address makes the offer unusable.
        server.update().addProperty("url", "");
        A_NewsHomeActivity home = MeTab.open().get();
        ((F_SettingsFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_me)).getPresenter().checkUpdate(false);
        MeTab.settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        server.update().add("url", offer.get("url"));
        // The same version as the installed app counts as no update, which the user's own check
        // reports with a toast.
        server.update().addProperty("version", "1.0.0");
        home.findViewById(R.id.layout_version).performClick();
        waitUntil("no update", () -> home.getString(R.string.updater_no_update).equals(ShadowToast.getTextOfLatestToast()));

        // A higher version with the address restored brings the change-log dialog.
        server.update().addProperty("version", "1.1.0");
        home.findViewById(R.id.layout_version).performClick();
        waitUntil("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith(offer.get("content").getAsString()));
        // An offer that is not forced can be dismissed.
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        // The installer is started from the application once the download completes, so it is
        // polled for.
        waitUntil("installer", () -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The package is shared through the app's file provider as a content Uri, and read
        // permission is granted with the flag.
        assertTrue(install[0].getData().toString().startsWith("content://com.zenmerex.qjxw.fileprovider/"));
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void forcedUpdateAtStartCannotBeDismissedAndComesBack() {
        // `force` set to 1 makes the dialog at start impossible to dismiss.
        server.update().addProperty("force", 1);
        ActivityController<A_NewsHomeActivity> first = MeTab.open();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        // The first home is destroyed while its dialog is up; the new home must raise a dialog of
        // its own.
        first.pause().stop().destroy(); // replaced under the dialog, as a push opening a new home does
        A_NewsHomeActivity home = MeTab.open().get();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != dialog && !shadowOf(again).isCancelable());
        assertEquals(home.getString(R.string.libupdater_exit), again.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // In the forced dialog the negative button is exit, and it closes the home activity.
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Gives the exit a moment of scheduler time before the check.
        runFor(10);
        assertTrue(home.isFinishing());
    }
}
