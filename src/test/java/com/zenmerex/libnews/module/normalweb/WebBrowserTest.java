/*
 * Checks the in-app browser that ModuleMgr.doAction opens. open parses an item from JSON, lets
 * ModuleMgr choose the activity, asserts it is the web browser and builds it from the captured
 * intent. page returns its fragment so the test can reach the WebView. Robolectric's shadow
 * WebView loads nothing, so the test calls the WebViewClient and WebChromeClient callbacks by
 * hand. It then reads the last loaded URL, history and goBack count from the shadow.
 */
package com.zenmerex.libnews.module.normalweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.module.ModuleMgr;
import com.zenmerex.libnews.module.nativenews.A_HtmlBrowserActivity;
import com.zenmerex.newsapi.domain.ResInfo;
import com.zenmerex.qjxw.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 7: items of model 7 (and of unknown models) open the in-app browser; back goes back in the
 * page's history, and a failed load shows the retry view.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBrowserTest extends AppTestBase {

    private static A_WebBrowserActivity open(Activity from, String json) {
        ModuleMgr.doAction(from, new Gson().fromJson(json, ResInfo.class));
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(A_WebBrowserActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(A_WebBrowserActivity.class, next).setup().get();
    }

    private static F_WebBrowserFragment page(A_WebBrowserActivity a) {
        return (F_WebBrowserFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    @Test
    public void webItemOpensGoesBackInHistoryAndRetriesAfterAnError() {
        // A plain activity serves only as the caller whose started intents can be read.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // Read before opening, so the page view count can be shown to rise by exactly one.
        int views = server.info("7001").get("pageview").getAsInt();
        A_WebBrowserActivity a = open(list, server.info("7001").toString());
        WebView web = page(a).mWebView;
        String url = "http://www.newsportal.example/page/7001.html";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The title arrives through the chrome client and must appear in the toolbar once the page
        // finishes.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "市政府网站");
        client.onPageFinished(web, url);
        assertEquals("市政府网站", a.getToolbar().getTitle().toString());
        waitUntil("read counted", () -> server.info("7001").get("pageview").getAsInt() == views + 1);

        // a plain link stays in this page; a command link opens the article it names
        assertFalse(client.shouldOverrideUrlLoading(web, "http://www.newsportal.example/page/1002.html"));
        // A result of true means the WebView does not load this link itself. The activity started
        // instead is checked next to be the article page with id 1002.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://www.newsportal.example/cmd?~="
                + "W3sibmFtZSI6InN1YnNjcmlwdGlvbiIsInBhcmFzIjp7Im1vZGVsIjoiMiIsImlkIjoiMTAwMiJ9fV0%3D"));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(A_HtmlBrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1002", next.getStringExtra("id"));

        // Two history entries let the browser go back once. When a page finishes with history
        // present, the close button is shown.
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).pushEntryToHistory("http://www.newsportal.example/page/1002.html");
        client.onPageFinished(web, "http://www.newsportal.example/page/1002.html");
        assertEquals(View.VISIBLE, a.findViewById(R.id.toolbar_close).getVisibility());
        // With history present, back calls goBack once and the activity keeps running.
        a.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(a.isFinishing());

        String link = "http://www.newsportal.example/page/1002.html";
        // An error followed by the finish callback shows the retry view with the loading error
        // text. Retry reloads the same link, and a clean start and finish hide the retry view and
        // show the WebView again.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", link);
        client.onPageFinished(web, link);
        View retry = a.findViewById(R.id.ll_neterror);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(a.getString(R.string.loading_error), ((TextView) a.findViewById(R.id.tv_neterror)).getText().toString());
        retry.performClick();
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        client.onPageStarted(web, link, null);
        client.onPageFinished(web, link);
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());

        // The close button finishes the activity even though history remains.
        a.findViewById(R.id.toolbar_close).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void unknownModelOpensTheErrorPageAndBackWithoutHistoryCloses() {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // Model 99 also opens the web browser, which loads an error page carrying the model and
        // the id as query parameters.
        A_WebBrowserActivity a = open(list, "{\"infoid\":\"9001\",\"model\":99,\"title\":\"新栏目\"}");
        assertEquals("http://dx.newsportal.example/mcp/error?model=99&id=9001", shadowOf(page(a).mWebView).getLastLoadedUrl());
        // With no history, back finishes the activity instead of calling goBack.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
