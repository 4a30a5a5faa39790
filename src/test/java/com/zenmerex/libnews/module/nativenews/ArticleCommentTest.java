/*
 * Drives the comment banner of a native article, and of the comment list opened from it, against a
 * test server that stores comments per article. The first test opens article 1002 through
 * gotoActivity and posts once from the list. It then hands the list's result back to the article
 * by hand, because Robolectric does not deliver results between separately built activities, and
 * posts an over-long comment from the article itself. The second test checks the touch area added
 * around the banner's count.
 */
package com.zenmerex.libnews.module.nativenews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmerex.libnews.R;
import com.zenmerex.libnews.module.newscommentlist.A_CommentListActivity;
import com.zenmerex.libnews.view.CommentBanner;
import com.zenmerex.newsapi.domain.ResInfo;
import com.zenmerex.qjxw.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Job 9 on an article: its comment banner posts a comment and counts it; the banner's count opens
 * the article's comment list (job 8), whose new comments come back as the article's count; the
 * banner takes 140 characters at most.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleCommentTest extends AppTestBase {

    private static String count(CommentBanner banner) {
        return ((TextView) banner.findViewById(R.id.comment_number_text)).getText().toString();
    }

    @Test
    public void postFromTheArticleAndFromItsCommentList() {
        // The wrapper captures the intent gotoActivity starts instead of launching it; the array
        // lets the anonymous class store it.
        Intent[] started = new Intent[1];
        ResInfo info = new ResInfo();
        info.setId("1002");
        info.setModel(2);
        A_HtmlBrowserActivity.gotoActivity(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public void startActivity(Intent intent) {
                started[0] = intent;
            }
        }, "1002", info);
        A_HtmlBrowserActivity article = Robolectric.buildActivity(A_HtmlBrowserActivity.class, started[0]).setup().get();
        CommentBanner banner = (CommentBanner) article.findViewById(R.id.comment_banner);
        waitUntil("article", banner::isShown);
        // Counts are taken relative to what the server already holds, not assumed to start at
        // zero.
        int before = server.comments("1002").size();
        assertEquals(String.valueOf(before), count(banner));

        // the count opens the comment list; a comment posted there comes back as the new count
        banner.findViewById(R.id.comment_number_text).performClick();
        // The list is started for a result, which is what lets its new count come back to the
        // article.
        ShadowActivity.IntentForResult forResult = shadowOf(article).getNextStartedActivityForResult();
        assertEquals(A_CommentListActivity.class.getName(), forResult.intent.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(A_CommentListActivity.class, forResult.intent).setup().get();
        CommentBanner listBanner = (CommentBanner) list.findViewById(R.id.comment_banner);
        // The list's banner shows the same count once it has loaded.
        waitUntil("comment list", () -> count(listBanner).equals(String.valueOf(before)));
        listBanner.getComment_content_edt().setText("从评论列表发的评论");
        listBanner.findViewById(R.id.comment_send_text).performClick();
        waitUntil("posted", () -> server.comments("1002").size() == before + 1);
        waitUntil("result", () -> shadowOf(list).getResultIntent() != null);
        // Delivers the list's code and data as the system would on returning; the article's banner
        // then shows before + 1.
        shadowOf(article).receiveResult(forResult.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(String.valueOf(before + 1), count(banner));

        // writing in the article: the keyboard pushes the banner up (adjustResize), "send" appears
        EditText edit = banner.getComment_content_edt();
        edit.performClick();
        ((View) banner.getParent()).setTranslationY(-600);
        edit.requestLayout();
        waitUntil("send", () -> banner.findViewById(R.id.comment_send_text).isShown());
        // 150 characters typed: the field stops at 140, and 140 are sent
        String typed = new String(new char[25]).replace("\0", "文章下的评论");
        edit.setText(typed);
        assertEquals(140, edit.length());
        banner.findViewById(R.id.comment_send_text).performClick();
        waitUntil("posted", () -> server.comments("1002").size() == before + 2);
        // The server lists the newest comment first, and its content is the first 140 characters
        // typed.
        assertEquals(typed.substring(0, 140), server.comments("1002").get(0).getAsJsonObject().get("content").getAsString());
        waitUntil("counted", () -> count(banner).equals(String.valueOf(before + 2)));
        // After a post the field is cleared and left enabled for the next comment.
        assertEquals("", edit.getText().toString());
        assertTrue(edit.isEnabled());
    }

    @Test
    public void bannerCountTakesTouchesAFewPixelsAround() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        CommentBanner banner = new CommentBanner(act);
        // The banner is hosted alone; runFor(100) lets layout run so the touch delegate has real
        // bounds.
        act.setContentView(banner);
        runFor(100);
        View number = banner.findViewById(R.id.comment_number_text);
        Rect r = new Rect();
        // The hit rect is in the parent's coordinates: a touch 4 px left of it is taken by the
        // parent's TouchDelegate, one 50 px away is not.
        number.getHitRect(r);
        TouchDelegate grown = ((View) number.getParent()).getTouchDelegate();
        assertTrue(grown.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r.left - 4, r.centerY(), 0)));
        assertFalse(grown.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r.left - 50, r.centerY(), 0)));
    }
}
