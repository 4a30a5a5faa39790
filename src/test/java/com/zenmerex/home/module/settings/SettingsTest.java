package com.zenmerex.home.module.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.zenmerex.home.A_NewsHomeActivity;
import com.zenmerex.home.MeTab;
import com.zenmerex.home.module.normalweb.A_WebPageActivity;
import com.zenmerex.home.module.normalweb.F_WebPageFragment;
import com.zenmerex.home.utils.CustomizeMsgDialog;
import com.zenmerex.qjxw.AppTestBase;
import com.zenmerex.qjxw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 29 and 28: the settings page in the home screen, About, and clearing the cache. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

    @Test
    public void settingsPageShowsLoginRowVersionCacheAndAbout() {
        A_NewsHomeActivity home = MeTab.open().get();
        assertEquals(home.getString(R.string.login_rightnow), text(home, R.id.tv_login));
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_welcome).getVisibility());
        assertEquals("1.0.0", text(home, R.id.tv_version));
        assertTrue(text(home, R.id.tv_cache), text(home, R.id.tv_cache).matches("\\d+(\\.\\d+)?(B|KB|MB|GB)"));

        A_WebPageActivity about = MeTab.tap(home, R.id.layout_about_us, A_WebPageActivity.class);
        assertEquals(home.getString(R.string.about_us), about.getTitle().toString());
        F_WebPageFragment page = (F_WebPageFragment) about.getSupportFragmentManager().findFragmentById(R.id.fragment);
        String url = shadowOf(page.mWebView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://dx.newsportal.example/mcp/") && url.endsWith("about?ak=" + server.appKey()));
    }

    @Test
    public void clearCacheAfterConfirmDropsTheSize() throws Exception {
        A_NewsHomeActivity home = MeTab.open().get();
        waitUntil("news cached", () -> !"0MB".equals(sizeShownAfterReopen(home)));
        home.findViewById(R.id.layout_clear).performClick();
        CustomizeMsgDialog confirm = (CustomizeMsgDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.clear_date_question), confirm.tv_msg.getText().toString());
        confirm.okButton.performClick();
        assertEquals("0MB", text(home, R.id.tv_cache));
        waitUntil("cache cleared", () -> "0MB".equals(sizeShownAfterReopen(home)));
        assertNotEquals(true, confirm.isShowing());
    }

    /** Switches to the news tab and back, which has the settings page read the cache size again. */
    private static String sizeShownAfterReopen(A_NewsHomeActivity home) {
        home.findViewById(R.id.home_tab_news).performClick();
        home.findViewById(R.id.home_tab_me).performClick();
        return text(home, R.id.tv_cache);
    }

    private static String text(A_NewsHomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }
}
