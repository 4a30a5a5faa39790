/*
 * Opens article 1001 through ModuleMgr as a list would and exercises the toolbar's share board and
 * favorite icon. The board is the latest dialog; its labels are read and tapped by text, and the
 * server's share_count for the article is compared before and after to see which share paths are
 * reported. Favorites are checked through NewsFavoriter's saved records and through the icon's
 * drawable resource. The last test clears PlatformConfig's static key map and UmengShareConfig's
 * cached display list by reflection, so the board is built as in a process that shares before
 * init.
 */
package com.zenmerex.libnews.module.nativenews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.google.gson.Gson;
import com.umeng.socialize.PlatformConfig;
import com.zenmerex.favorite.NewsFavoriter;
import com.zenmerex.favorite.ResFavorited;
import com.zenmerex.libnews.NewsSDK;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.module.ModuleMgr;
import com.zenmerex.libnews.socialize.UmengShareConfig;
import com.zenmerex.newsapi.domain.ResInfo;
import com.zenmerex.qjxw.AppTestBase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Share (job 19) and favorite (job 20) from the article screen's toolbar, the article opened as
 * ModuleMgr opens a model-2 news item; share goes through the Umeng stand-in that HomeApplication
 * installs, favorites through NewsFavoriter.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareFavoriteTest extends AppTestBase {

    private static final String ID = "1001";

    @Test
    public void shareBySmsIsReportedToTheServer() throws Exception {
        A_HtmlBrowserActivity article = openArticle();
        // The count may already be nonzero, so each test compares against its own starting value.
        int before = shareCount();

        article.ic_share.performClick();
        // Eight entries, in this order, with copy link last.
        assertEquals(Arrays.asList("WeChat Moments", "WeChat", "QQ", "Qzone", "Weibo", "SMS", "Email", "复制链接"),
                boardLabels());
        tapBoard("SMS");

        Intent sms = shadowOf(article).getNextStartedActivity();
        // An SMS share starts ACTION_SENDTO on "sms:", with a body that begins with the title and
        // a space and contains the share url.
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:", sms.getDataString());
        String body = sms.getStringExtra("sms_body");
        assertTrue(body, body.startsWith(server.info(ID).get("title").getAsString() + " "));
        assertTrue(body, body.contains("http://www.newsportal.example/share/1001.html"));
        // The toast and the count update arrive asynchronously, hence the waits.
        waitUntil("share toast", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil("share counted", () -> shareCount() == before + 1);
    }

    @Test
    public void favoriteFollowsTheIconAndSurvivesReopening() throws Exception {
        A_HtmlBrowserActivity article = openArticle();
        NewsFavoriter favoriter = (NewsFavoriter) NewsSDK.Default.getIDoFavorite();
        assertEquals(R.drawable.ic_favorite_normal, iconOf(article));

        article.ic_fav.performClick();
        assertEquals(R.drawable.ic_favorite_collect, iconOf(article));
        // One saved record holding the article's id, title, model 2 and picture.
        List<ResFavorited> saved = favoriter.read();
        assertEquals(1, saved.size());
        assertEquals(ID, saved.get(0).getInfoid());
        assertEquals(server.info(ID).get("title").getAsString(), saved.get(0).getTitle());
        assertEquals(2, saved.get(0).getModel());
        assertEquals("http://img.newsportal.example/img/f1.png", saved.get(0).getPic());

        // A new page for the same id reads the saved state; tapping the icon again removes the
        // record, leaving read() empty.
        A_HtmlBrowserActivity again = openArticle();
        assertEquals(R.drawable.ic_favorite_collect, iconOf(again));
        again.ic_fav.performClick();
        assertEquals(R.drawable.ic_favorite_normal, iconOf(again));
        assertTrue(favoriter.read().isEmpty());
        assertFalse(favoriter.hasFavorited(ID));
    }

    /** Only a share handed over is counted: a missing app, copy link and a failed hand-over are not. */
    @Test
    public void onlyCompletedSharesAreCounted() throws Exception {
        A_HtmlBrowserActivity article = openArticle();
        int before = shareCount();

        article.ic_share.performClick();
        tapBoard("WeChat");
        // With the app not installed only a toast shows and no activity starts.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(article).getNextStartedActivity());

        article.ic_share.performClick();
        tapBoard("复制链接");
        ClipboardManager clip = (ClipboardManager) article.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy link fills the clipboard and shows a toast but is not counted.
        assertEquals("http://www.newsportal.example/share/1001.html", clip.getPrimaryClip().getItemAt(0).getText());
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());

        // With checkActivities(true), starting an intent no activity resolves throws, so the Email
        // hand-over fails and the failure toast shows.
        shadowOf(article.getApplication()).checkActivities(true);
        article.ic_share.performClick();
        tapBoard("Email");
        waitUntil("fail toast", () -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));

        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        // Installing the package and turning the check off lets the "WeChat" entry start an intent
        // aimed at that package.
        shadowOf(article.getPackageManager()).installPackage(wx);
        shadowOf(article.getApplication()).checkActivities(false);
        article.ic_share.performClick();
        tapBoard("WeChat");
        Intent send = shadowOf(article).getNextStartedActivity();
        assertEquals("com.tencent.mm", send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.newsportal.example/share/1001.html"));
        waitUntil("share counted", () -> shareCount() == before + 1);
        // The pause and an always-true wait let any late report arrive; the count must still be
        // before + 1, so none of the earlier paths were counted.
        Thread.sleep(300);
        waitUntil("no more counts", () -> true);
        assertEquals(before + 1, shareCount());
    }

    /** A process that shares before init: the board comes from the saved config, and so do the keys. */
    @Test
    public void sharingBeforeInitRegistersTheSavedKeys() throws Exception {
        // Both statics are private, so reflection empties the key map and nulls the display list.
        Field keys = PlatformConfig.class.getDeclaredField("KEYS");
        keys.setAccessible(true);
        ((Map<?, ?>) keys.get(null)).clear();
        Field list = UmengShareConfig.class.getDeclaredField("displaylist");
        list.setAccessible(true);
        list.set(null, null);
        UmengShareConfig.ensureDisplayList(RuntimeEnvironment.getApplication());
        // Rebuilding the board from the saved config registers five platform keys.
        assertEquals(5, ((Map<?, ?>) keys.get(null)).size());
    }

    private static A_HtmlBrowserActivity openArticle() {
        // A fresh caller each time, so every call gives a new article page.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ResInfo info = new Gson().fromJson(server.info(ID), ResInfo.class);
        ModuleMgr.doAction(list, info);
        Intent open = shadowOf(list).getNextStartedActivity();
        A_HtmlBrowserActivity article = Robolectric.buildActivity(A_HtmlBrowserActivity.class, open).setup().get();
        // The share and favorite icons show only after the article has loaded.
        waitUntil("article toolbar", () -> article.ic_share.isShown() && article.ic_fav.isShown());
        return article;
    }

    private static int shareCount() {
        return server.info(ID).get("share_count").getAsInt();
    }

    private static int iconOf(A_HtmlBrowserActivity article) {
        // The drawable resource the icon was last set from.
        return shadowOf(article.ic_fav.getDrawable()).getCreatedFromResId();
    }

    private static List<String> boardLabels() {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Each adapter item's toString is the label shown on the board.
            labels.add(items.getAdapter().getItem(i).toString());
        }
        return labels;
    }

    private static void tapBoard(String label) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // An unknown label gives index -1; the wait for the dialog to close makes sure the next
        // share tap opens a fresh board.
        shadowOf(items).performItemClick(boardLabels().indexOf(label));
        waitUntil("board closed", () -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
