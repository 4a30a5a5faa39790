/*
 * Robolectric tests that drive the article page's JavaScript bridge, both by calling it directly
 * and through its WebViewClient, and check what it does in response. Each test opens an article
 * with the ArticleTest helpers and fetches the bridge registered under "zenmerex" from the shadow
 * WebView. The bridge answers the page by loading "javascript:" URLs, so results are read as the
 * WebView's last loaded URL. Server answers arrive asynchronously, so waitUntil polls for them.
 * Image saves drop calls less than a second apart on the real clock, so pause sleeps between them.
 */
package com.zenmerex.libnews.module.nativenews;

import static com.zenmerex.libnews.module.nativenews.ArticleTest.html;
import static com.zenmerex.libnews.module.nativenews.ArticleTest.open;
import static com.zenmerex.libnews.module.nativenews.ArticleTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenmerex.libnews.LibConsts;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.module.audio.S_AudioService;
import com.zenmerex.libnews.module.normalweb.A_WebBrowserActivity;
import com.zenmerex.libnews.module.normalweb.F_WebBrowserFragment;
import com.zenmerex.newsapi.domain.news.ResAudio;
import com.zenmerex.qjxw.AppTestBase;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Jobs 6 and 33: the article page calls the app through its JS object "zenmerex" and through
 * links whose "~" parameter carries commands.
 */
@RunWith(RobolectricTestRunner.class)
public class WebInterfaceTest extends AppTestBase {

    /**
     * Robolectric records each javascript: call as a loaded URL, so this is the bridge's latest
     * answer to the page. String.valueOf turns "nothing loaded yet" into "null", so startsWith
     * inside waitUntil cannot throw.
     */
    private static String lastJs(WebView web) {
        return String.valueOf(shadowOf(web).getLastLoadedUrl());
    }

    /** Taps on the page closer than a second apart count as one (BizUtils.isDoubleClick). */
    private static void pause() {
        try {
            // 1100 ms clears the one-second window with some margin. A real sleep is needed
            // because the check reads wall time, not Robolectric's scheduler clock.
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            // An interrupted sleep could leave too short a gap, so the test fails instead of
            // carrying on.
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the href of the first anchor whose text starts with text. text goes into the regex
     * unescaped, so it must not contain metacharacters. The href is returned exactly as written in
     * the HTML, so entities such as &amp; are still in it.
     */
    private static String link(String html, String text) {
        Matcher m = Pattern.compile("<a href=\"([^\"]+)\">" + text).matcher(html);
        assertTrue(text, m.find());
        return m.group(1);
    }

    @Test
    public void pageDiggsOpensLinksPlaysMediaAndHidesTheBars() {
        // A bare Activity stands in for the list that starts the article; open launches
        // A_HtmlBrowserActivity from it for item 1001.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        A_HtmlBrowserActivity a = open(list, "1001");
        String html = html(a);
        WebView web = page(a).mWebView;
        WebInterface bridge = (WebInterface) shadowOf(web).getJavascriptInterface("zenmerex");

        // The server's answer comes back as javascript:<done>(json), carrying infoid, option and
        // the new digg and bury counts (here 20 and 6).
        bridge.load("1001", 1, "mcp.news.detail.diggDone", "mcp.news.detail.diggFail");
        waitUntil("digg answer", () -> lastJs(web).startsWith("javascript:mcp.news.detail.diggDone("));
        assertEquals("javascript:mcp.news.detail.diggDone({\"infoid\":\"1001\",\"option\":1,\"digg\":20,\"bury\":6})", lastJs(web));
        // Reopening the article renders diggnum 20. This shows the digg was stored on the server,
        // not only in the open page.
        assertTrue(html(open(list, "1001")).contains("<span id=\"diggnum\">20</span>"));

        // a "~" link runs its subscription command: another article opens
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The href is HTML-escaped, so &amp; is turned back into & first. A true return means the
        // client handled the URL itself instead of letting the WebView navigate.
        assertTrue(client.shouldOverrideUrlLoading(web, link(html, "地铁四号线年底通车").replace("&amp;", "&")));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(A_HtmlBrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1002", next.getStringExtra("id"));
        // a plain link opens the in-app browser
        client.shouldOverrideUrlLoading(web, link(html, "市政府网站公告"));
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(A_WebBrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://www.newsportal.example/page/7001.html", next.getStringExtra("url"));

        // the image viewer hides the bars; back closes it and brings them back
        bridge.batch("[{\"name\":\"bottomToolBar\",\"paras\":{\"display\":\"0\"},\"doneback\":\"mcp.news.detail.viewerOpen\"}]", 0);
        assertEquals(View.GONE, a.getToolbar().getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rl_bottom_menu).getVisibility());
        assertEquals("javascript:mcp.news.detail.viewerOpen()", lastJs(web));
        // While the viewer is open, back closes it instead of finishing the activity: the page
        // gets closeImgPlayer and the bars come back.
        a.onBackPressed();
        assertEquals("javascript:mcp.news.detail.closeImgPlayer()", lastJs(web));
        assertEquals(View.VISIBLE, a.getToolbar().getVisibility());
        assertFalse(a.isFinishing());

        String video = "http://media.newsportal.example/video/1302.mp4?uricode=v1302";
        // ShadowMediaPlayer can only prepare a source after media info is registered for it. Here
        // that is a 60000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(60000, 0));
        View player = a.findViewById(R.id.webVideoView);
        bridge.batch("[{\"name\":\"openVideoPlayer\",\"paras\":{\"url\":\"" + video + "\",\"start\":\"0\",\"full\":\"0\",\"live\":\"0\"}}]", 0);
        assertEquals(View.VISIBLE, player.getVisibility());
        bridge.closeVideoPlayer();
        assertEquals(View.GONE, player.getVisibility());

        // The audio command shows the audio view and starts S_AudioService. The ResAudio it passes
        // takes its id from the open article (1001), not from the paras.
        bridge.batch("[{\"name\":\"openAudioPlayer\",\"paras\":{\"url\":\"http://media.newsportal.example/audio/2201.mp3\","
                + "\"title\":\"早间新闻播报\",\"poster\":\"\",\"index\":\"0\",\"urls\":\"\"}}]", 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.webAudioView).getVisibility());
        Intent service = shadowOf(a).getNextStartedService();
        assertEquals(S_AudioService.class.getName(), service.getComponent().getClassName());
        ResAudio audio = (ResAudio) service.getSerializableExtra("ResAudio");
        assertEquals("http://media.newsportal.example/audio/2201.mp3", audio.getSourceurl());
        assertEquals("1001", audio.getId());
    }

    @Test
    public void diggFailureReachesThePageOnlyThroughAValidCallbackName() {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        A_HtmlBrowserActivity a = open(list, "1002");
        html(a);
        WebView web = page(a).mWebView;
        WebInterface bridge = (WebInterface) shadowOf(web).getJavascriptInterface("zenmerex");
        // The test server does not know item 99999 and refuses it. The fail callback receives the
        // code and the message as (3,"内容不存在").
        bridge.load("99999", 1, "mcp.news.detail.diggDone", "mcp.news.detail.diggFail");
        waitUntil("digg refused", () -> lastJs(web).startsWith("javascript:mcp.news.detail.diggFail("));
        assertEquals("javascript:mcp.news.detail.diggFail(3,\"内容不存在\")", lastJs(web));

        // a callback that is not a plain name is never run, and a refused option diggs nothing
        long diggs = server.requests().stream().filter("news_digg"::equals).count();
        // Neither callback below is a plain name; both contain parentheses or semicolons. The page
        // must therefore still show the earlier diggFail once both answers have arrived.
        bridge.load("1002", 3, "x", "alert(document.cookie);f");
        bridge.load("1002", 1, "alert(1);f", "f");
        waitUntil("answers", () -> server.requests().stream().filter("news_digg"::equals).count() == diggs + 2);
        // settle lets the answers queued on the main looper run before lastJs is read.
        settle();
        assertEquals("javascript:mcp.news.detail.diggFail(3,\"内容不存在\")", lastJs(web));
        assertTrue(html(open(list, "1002")).contains("<span id=\"diggnum\">10</span>"));
    }

    @Test
    public void mediaCommandsWithoutTheArticleAndLinksWithBadCommandsDoNotCrash() {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // the in-app browser's bridge has no article page: its media commands do nothing
        A_WebBrowserActivity.gotoActivity(list, "", "http://www.newsportal.example/page/7001.html", "");
        A_WebBrowserActivity b = Robolectric.buildActivity(A_WebBrowserActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        WebView plain = ((F_WebBrowserFragment) b.getSupportFragmentManager().findFragmentById(R.id.fragment)).mWebView;
        ((WebInterface) shadowOf(plain).getJavascriptInterface("zenmerex")).batch("[{\"name\":\"openVideoPlayer\",\"paras\":"
                + "{\"url\":\"x\",\"start\":\"0\",\"full\":\"0\",\"live\":\"0\"}},{\"name\":\"videoPause\",\"paras\":{}}]", 0);
        assertFalse(b.isFinishing());

        // a command link whose commands are no JSON opens in the in-app browser, like an undecodable one
        A_HtmlBrowserActivity a = open(list, "1001");
        html(a);
        WebView web = page(a).mWebView;
        String bad = "http://www.newsportal.example/cmd?~=W3tvb3Bz"; // "[{oops"
        // The "~" value decodes but is not JSON. The link is still consumed, and the whole URL
        // opens in the in-app browser.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, bad));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(A_WebBrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(bad, next.getStringExtra("url"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the image for real
    public void savedImageIsWrittenOnceAndNeedsStorage() {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        A_HtmlBrowserActivity a = open(list, "1001");
        // The article HTML wires this image to the page's saveImage function; the test then calls
        // the bridge's saveImage with the same URL.
        assertTrue(html(a).contains("mcp.news.detail.saveImage('http://img.newsportal.example/img/n2.png')"));
        WebInterface bridge = (WebInterface) shadowOf(page(a).mWebView).getJavascriptInterface("zenmerex");

        // With storage removed, the save fails with the no-sdcard toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        pause();
        bridge.saveImage("http://img.newsportal.example/img/n2.png");
        assertEquals(a.getString(R.string.bitmap_no_sdcard_save_fail), ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        pause();
        bridge.saveImage("http://img.newsportal.example/img/n2.png");
        assertEquals(a.getString(R.string.bitmap_save_success), ShadowToast.getTextOfLatestToast());
        // The file is stored under LibConsts.downloadPath, named after the URL's last path
        // segment.
        File saved = new File(LibConsts.downloadPath + "n2.png");
        assertTrue(saved.length() > 0);

        int toasts = ShadowToast.shownToastCount();
        // A call within a second of the last one is dropped entirely, so not even a toast is
        // shown.
        bridge.saveImage("http://img.newsportal.example/img/n2.png"); // a second tap within a second
        assertEquals(toasts, ShadowToast.shownToastCount());
        pause();
        bridge.saveImage("http://img.newsportal.example/img/n2.png");
        // After the pause, the same image already exists on disk, so the bitmap_savde string is
        // shown instead of a second write.
        assertEquals(a.getString(R.string.bitmap_savde), ShadowToast.getTextOfLatestToast());

        pause();
        // For an image the server does not have, the fail toast is shown and no partial file is
        // left behind.
        bridge.saveImage("http://img.newsportal.example/img/missing.png");
        assertEquals(a.getString(R.string.bitmap_save_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(LibConsts.downloadPath + "missing.png").exists());
    }
}
