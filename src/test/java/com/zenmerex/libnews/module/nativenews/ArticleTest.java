/*
 * Opens native articles of model 2 as a list item would and inspects what the page loaded into its
 * WebView. open routes a ResInfo parsed from the server's info through ModuleMgr and builds the
 * started page, page finds its fragment, and html waits for either loaded data or the not-found
 * view, returning null for the latter. The tests cover the filled template, text size carried to
 * the next article, favorite, copy link, the comment count round trip, missing and comment-closed
 * articles, retry after a load error, and a cap on stacked article pages.
 */
package com.zenmerex.libnews.module.nativenews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmerex.libnews.LibGlobal;
import com.zenmerex.libnews.NewsSDK;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.module.ModuleMgr;
import com.zenmerex.libnews.module.newscommentlist.A_CommentListActivity;
import com.zenmerex.newsapi.domain.ResInfo;
import com.zenmerex.qjxw.AppTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 5: a news item of model 2 opens the native article page, rendered from the server's template
 * and data, with its text size, favorite, share and comment count.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest extends AppTestBase {

    static A_HtmlBrowserActivity open(Activity from, String id) {
        // The server's info JSON is parsed into a ResInfo so routing sees the same fields a list
        // would.
        ResInfo info = new Gson().fromJson(server.info(id), ResInfo.class);
        ModuleMgr.doAction(from, info);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(A_HtmlBrowserActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(A_HtmlBrowserActivity.class, next).setup().get();
    }

    static F_HtmlBrowserFragment page(A_HtmlBrowserActivity a) {
        return (F_HtmlBrowserFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    static String html(A_HtmlBrowserActivity a) {
        // The page renders its template with loadDataWithBaseURL; a missing article never does, so
        // the not-found view also ends the wait.
        waitUntil("article", () -> shadowOf(page(a).mWebView).getLastLoadDataWithBaseURL() != null
                || a.findViewById(R.id.ll_inexistence).getVisibility() == View.VISIBLE);
        return shadowOf(page(a).mWebView).getLastLoadDataWithBaseURL() == null ? null
                : shadowOf(page(a).mWebView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void listItemOpensArticleWithTextSizeFavoriteShareAndComments() {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        A_HtmlBrowserActivity a = open(list, "1001");
        String html = html(a);
        // The template is filled with the article's data: title, content in the default "content
        // middle" class, and the digg count of 19.
        assertTrue(html.contains("<h1 id=\"title\">临江新区今年将新增绿地两百公顷</h1>"));
        assertTrue(html.contains("<div id=\"content\" class=\"content middle\"><p>规划显示"));
        assertTrue(html.contains("<span id=\"diggnum\">19</span>"));
        assertEquals(View.VISIBLE, a.toolbar_rel.getVisibility());
        TextView count = (TextView) a.findViewById(R.id.comment_number_text);
        assertEquals(String.valueOf(server.comments("1001").size()), count.getText().toString());
        assertEquals(View.VISIBLE, page(a).comment_banner.getVisibility());

        // text size: the page's class changes at once, and the next article opens with it
        a.iv_size.performClick();
        // The size change is applied with a javascript: url that sets the content element's class,
        // without reloading the page.
        assertEquals("javascript:document.getElementById('content').setAttribute('class','content large')",
                shadowOf(page(a).mWebView).getLastLoadedUrl());
        assertEquals(a.getString(R.string.text_size_large), ShadowToast.getTextOfLatestToast());
        // An article opened afterwards starts with the large class, so the choice is kept.
        assertTrue(html(open(list, "1002")).contains("class=\"content large\""));

        a.ic_fav.performClick();
        assertTrue(NewsSDK.Default.getIDoFavorite().hasFavorited("1001"));
        assertEquals(R.drawable.ic_favorite_collect, shadowOf(a.ic_fav.getDrawable()).getCreatedFromResId());

        // share board → copy link puts the article's share address on the clipboard
        a.ic_share.performClick();
        ShadowAlertDialog board = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Copy link is the board's last item; the clipboard receives the shareurl from the
        // server's info.
        board.clickOnItem(board.getItems().length - 1);
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(server.info("1001").get("shareurl").getAsString(), cm.getPrimaryClip().getItemAt(0).getText().toString());

        // the count opens the comment list, which hands back the new count
        count.performClick();
        Intent comments = shadowOf(a).getNextStartedActivity();
        assertEquals(A_CommentListActivity.class.getName(), comments.getComponent().getClassName());
        // The result is delivered by hand with 42 under EXTRA_COMMENT_NUMBER, and the count shows
        // it.
        shadowOf(a).receiveResult(comments, Activity.RESULT_OK,
                new Intent().putExtra(A_CommentListActivity.EXTRA_COMMENT_NUMBER, 42));
        assertEquals("42", count.getText().toString());
    }

    @Test
    public void missingArticleShowsNotFoundAndClosedCommentsHideTheBox() {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // An unknown id with an empty ResInfo shows the not-found text and hides both the toolbar
        // and the comment banner.
        A_HtmlBrowserActivity.gotoActivity(list, "99999", new ResInfo());
        A_HtmlBrowserActivity gone = Robolectric.buildActivity(A_HtmlBrowserActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals(null, html(gone));
        assertEquals("文章不存在或已删除", ((TextView) gone.findViewById(R.id.tv_netempty)).getText().toString());
        assertEquals(View.GONE, gone.toolbar_rel.getVisibility());
        assertEquals(View.GONE, page(gone).comment_banner.getVisibility());

        A_HtmlBrowserActivity closed = open(list, "1005"); // turnoff 1: comments closed
        assertTrue(html(closed).contains("全市中小学秋季开学安排公布"));
        // With comments closed the banner is hidden and canComment is false.
        assertEquals(View.GONE, page(closed).comment_banner.getVisibility());
        assertFalse(page(closed).canComment);
    }

    @Test
    public void retryAfterAFailedLoadShowsTheArticle() {
        A_HtmlBrowserActivity a = open(Robolectric.buildActivity(Activity.class).setup().get(), "1002");
        html(a);
        WebView web = page(a).mWebView;
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A failed load followed by its finish shows the retry view.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", "about:blank");
        client.onPageFinished(web, "about:blank");
        View retry = a.findViewById(R.id.ll_neterror);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        waitUntil("reloaded", () -> retry.getVisibility() == View.GONE);
        // A clean start and finish after the retry must keep the retry view hidden and the WebView
        // shown, so the earlier error is not carried into this load.
        client.onPageStarted(web, "about:blank", null);
        client.onPageFinished(web, "about:blank");
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void sixthStackedArticleClosesTheOldest() {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        List<A_HtmlBrowserActivity> pages = new ArrayList<>();
        // Six articles in a row (1005 skipped): opening the sixth finishes the first, so at most
        // five stay stacked, and the manager holds 1007 but not 1001.
        for (String id : new String[]{"1001", "1002", "1003", "1004", "1006", "1007"}) {
            pages.add(open(list, id));
        }
        assertTrue(pages.get(0).isFinishing());
        for (int i = 1; i < pages.size(); i++) {
            assertFalse(pages.get(i).isFinishing());
        }
        TWebBrowserManager stack = LibGlobal.getInstance().getWebBrowserManager();
        assertTrue(stack.isHaveHtmlActivity("1007"));
        assertFalse(stack.isHaveHtmlActivity("1001"));
    }
}
