/*
 * Opens the home part's web page with the About URL and drives its `WebViewClient` by hand through
 * the shadow `WebView`. Links on the same site load in place. Links to other sites start an
 * outside view. A failed load shows the retry view until a later load finishes. The `zenmerex`
 * JavaScript bridge's `openview` command starts another web page. The back key first goes back in
 * history and only then closes the page.
 */
package com.zenmerex.home.module.normalweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zenmerex.home.R;
import com.zenmerex.home.model.APIClientHome;
import com.zenmerex.libnews.LibGlobal;
import com.zenmerex.qjxw.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 7: the home part's web page (About, pages the JS "openview" command opens): links load in
 * place, back goes back in history before closing, and a failed load shows the retry view.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest extends AppTestBase {

    @Test
    public void aboutPageGoesBackInHistoryRetriesAndOpensViews() {
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        String about = APIClientHome.getBASEURL() + "/about" + "?ak=" + LibGlobal.getInstance().AppKey();
        // `gotoActivity` only records the start on the plain activity; the page is then built from
        // that recorded intent.
        A_WebPageActivity.gotoActivity(settings, "关于我们", about, "");
        A_WebPageActivity a = Robolectric.buildActivity(A_WebPageActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        WebView web = ((F_WebPageFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment)).mWebView;
        assertEquals(about, shadowOf(web).getLastLoadedUrl());
        assertEquals("关于我们", a.getTitle().toString());

        WebViewClient client = shadowOf(web).getWebViewClient();
        String link = "http://www.newsportal.example/page/1001.html";
        // Returning true with the link now loaded means the page loaded it itself rather than
        // leaving it to the WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        // another site's link goes to the browser, not into this page with its bridge; no file access
        String away = "http://pages.elsewhere.example/x.html";
        assertTrue(client.shouldOverrideUrlLoading(web, away));
        // The last loaded URL is unchanged, so the other site's link was not loaded here.
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        assertEquals(away, shadowOf(a).getNextStartedActivity().getDataString());
        assertFalse(web.getSettings().getAllowFileAccess());
        // The error is reported first; the retry view is expected only once the page has finished.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", link);
        client.onPageFinished(web, link);
        View retry = a.findViewById(R.id.ll_neterror);
        assertEquals(View.VISIBLE, retry.getVisibility());
        TextView text = (TextView) a.findViewById(R.id.tv_neterror);
        assertEquals(a.getString(R.string.loading_error), text.getText().toString());
        // Retrying reloads the failed link and switches the message to the loading text.
        retry.performClick();
        assertEquals(a.getString(R.string.load_more), text.getText().toString());
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        // A resource loading before the page finishes marks the load as successful, so the retry
        // view is hidden.
        client.onLoadResource(web, link);
        client.onPageFinished(web, link);
        assertEquals(View.GONE, retry.getVisibility());

        InterfaceWeb bridge = (InterfaceWeb) shadowOf(web).getJavascriptInterface("zenmerex");
        // One `openview` command in a JSON array; its `url` and `title` become extras of the new
        // page's intent.
        bridge.batch("[{\"name\":\"openview\",\"paras\":{\"url\":\"" + link + "\",\"title\":\"绿地\"}}]", 0);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(A_WebPageActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(link, view.getStringExtra("url"));
        assertEquals("绿地", view.getStringExtra("title"));

        // Two history entries give the WebView an earlier page to go back to.
        shadowOf(web).pushEntryToHistory(about);
        shadowOf(web).pushEntryToHistory(link);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(a.isFinishing());
        // After the one `goBack` there is no earlier entry, so this back closes the page.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());
    }
}
