/*
 * Logs in as a seeded user and opens "my comments". The screen has two tabs, my comments and
 * replies to me, each an `F_MyCommentListFragment` nested in the screen's fragment. The first test
 * checks the row's source link, digging once, replying through the row popup and copying. The
 * second posts 21 comments and checks paging by 20. The third recreates the screen and checks that
 * both pages return. The helpers poll the nested fragments by their `idx` argument (`tab`,
 * `loaded`). They lay out the RecyclerView so rows exist (`row`) and read digg counts from the
 * server (`digg`). Taps that the app debounces by wall clock are spaced with real sleeps.
 */
package com.zenmerex.home.module.mycomment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.zenmerex.home.A_NewsHomeActivity;
import com.zenmerex.home.MeTab;
import com.zenmerex.home.api.domain.comment.ResCommentHome;
import com.zenmerex.libnews.model.APIClient;
import com.zenmerex.libnews.module.nativenews.A_HtmlBrowserActivity;
import com.zenmerex.qjxw.AppTestBase;
import com.zenmerex.qjxw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 25: my comments and replies to me (seeded user 13800000001) from the settings page: the
 * source opens the article; digg (once), reply and copy through the comment popup; paging.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCommentTest extends AppTestBase {

    @Test
    public void myCommentsAndRepliesWithDiggReplyCopy() throws Exception {
        A_NewsHomeActivity home = MeTab.open().get();
        MeTab.loginBySms(home, "13800000001");
        A_MyCommentActivity screen = MeTab.tap(home, R.id.layout_comment, A_MyCommentActivity.class);
        // Waits until the first tab holds exactly two comments, the seeded user's own.
        RecyclerArrayAdapter<ResCommentHome> mine = loaded(screen, 0, 2);
        assertEquals("四号线开通后上班能省半小时。", mine.getItem(0).getContent());
        // Switches to the replies tab, whose list must reach three items.
        screen.findViewById(R.id.button_2).performClick();
        assertEquals("是啊，终于不用换乘两次了。", loaded(screen, 1, 3).getItem(0).getContent());

        View row = row(screen, 0);
        row.findViewById(R.id.tv_src_url).performClick();
        Intent article = shadowOf(screen).getNextStartedActivity();
        // Class name and `id` extra are compared as one string, so either being wrong fails the
        // check.
        assertEquals(A_HtmlBrowserActivity.class.getName() + "1002", article.getComponent().getClassName() + article.getStringExtra("id"));

        for (int i = 0; i < 2; i++) {
            Thread.sleep(600); // taps within 500 ms (wall clock) count as one
            row.findViewById(R.id.ll_digg).performClick();
            // The toast comes after the server answers, so it is polled for.
            waitUntil("digg", () -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(screen.getString(i == 0 ? R.string.zan_success : R.string.no_more_zan), ShadowToast.getTextOfLatestToast());
            // Reset so the next round waits for a fresh toast rather than seeing this one.
            ShadowToast.reset();
        }
        // Only one of the two taps counted on the server: the second was answered with "no more"
        // and changed nothing.
        assertEquals(10, digg("1002", "50027"));

        reply(screen, "谢谢大家的回复", false);
        // The new reply is inserted into the list, two items become three, with the newest first.
        waitUntil("reply at the top", () -> mine.getCount() == 3);
        assertEquals("谢谢大家的回复", mine.getItem(0).getContent());
        // The avatar URL must end in a `?` followed by digits; the URL itself is the failure
        // message.
        assertTrue(mine.getItem(0).getUicon(), mine.getItem(0).getUicon().matches("[^?]*\\?\\d+"));
        assertEquals(3, tab(screen, 1).getPresenter().getAdapter().getCount());
        // The server keeps the article's comments newest first, so the reply is at index 0.
        assertEquals("谢谢大家的回复", server.comments("1002").get(0).getAsJsonObject().get("content").getAsString());
        reply(screen, "再补充一句", true); // back closes the dialog before the answer: the reply is still listed
        waitUntil("second reply at the top", () -> mine.getCount() == 4);

        Thread.sleep(600);
        // Row 1 after the two replies were added at the top.
        row(screen, 1).findViewById(R.id.rl_comment).performClick();
        shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_pop_copy).performClick();
        assertEquals(mine.getItem(1).getContent(), ((ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
    }

    /** Pages of 20: scrolling to the end loads the next page; a short page is the last. */
    @Test
    public void myCommentsArePagedByTwentyUntilTheEnd() throws Exception {
        A_NewsHomeActivity home = MeTab.open().get();
        MeTab.loginBySms(home, "13900000025");
        // Each comment waits until the server count grows before the next is posted, so their
        // order is fixed: comment 21 is newest.
        for (int i = 1; i <= 21; i++) { // as the article's comment box posts them
            int n = server.comments("1003").size();
            APIClient.getInstance().common_reply("1003", "", "第" + i + "条评论").subscribe();
            waitUntil("comment " + i, () -> server.comments("1003").size() > n);
        }
        A_MyCommentActivity screen = MeTab.tap(home, R.id.layout_comment, A_MyCommentActivity.class);
        // The first page stops at 20 even though 21 exist.
        RecyclerArrayAdapter<ResCommentHome> mine = loaded(screen, 0, 20);
        assertEquals("第21条评论", mine.getItem(0).getContent());
        // Scrolling to the last position, the footer, binds it and triggers loading the next page.
        row(screen, mine.getItemCount() - 1);
        waitUntil("second page", () -> mine.getCount() == 21);
        assertEquals("第1条评论", mine.getItem(20).getContent());
        // Requests named `user_comlist` are counted before scrolling again.
        long pages = server.requests().stream().filter("user_comlist"::equals).count();
        // The second page held one item, fewer than 20, so it was the last and scrolling again
        // must not send another request.
        row(screen, mine.getItemCount() - 1);
        runFor(100);
        assertEquals(pages, server.requests().stream().filter("user_comlist"::equals).count());
    }

    /** Replies to the first row through its popup; back closes the dialog while the reply is on its way. */
    private static void reply(A_MyCommentActivity screen, String text, boolean back) throws InterruptedException {
        Thread.sleep(600);
        row(screen, 0).findViewById(R.id.rl_comment).performClick();
        shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_pop_reply).performClick();
        DialogFragment[] reply = new DialogFragment[1];
        // The reply dialog appears after the popup's tap, under the tag "dialog".
        waitUntil("reply dialog", () -> (reply[0] = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog")) != null);
        ((EditText) reply[0].getDialog().findViewById(R.id.et_content)).setText(text);
        // The send button ignores taps within a second, and the previous reply's tap may be that
        // recent.
        Thread.sleep(1100); // the send button ignores taps within a second of the last one
        reply[0].getDialog().findViewById(R.id.btn_comment_ok).performClick();
        if (back) {
            reply[0].getDialog().onBackPressed();
        }
    }

    /** The pages are the screen's own: recreated with it (as on rotation), they come back in its pager and load. */
    @Test
    public void pagesComeBackWithTheRecreatedScreen() {
        MeTab.loginBySms(MeTab.open().get(), "13800000001");
        // Built directly, not through the home screen, so `recreate` can run on its controller.
        ActivityController<A_MyCommentActivity> ctl = Robolectric.buildActivity(A_MyCommentActivity.class).setup();
        settle();
        ctl.recreate();
        // Both pages must be back in the pager after recreation, not lost or doubled.
        assertEquals(2, ((ViewGroup) ctl.get().findViewById(R.id.mViewPager)).getChildCount());
        waitUntil("my comments", () -> tab(ctl.get(), 0) != null && tab(ctl.get(), 0).getPresenter().getAdapter().getCount() > 0);
    }

    /**
     * Finds comment `id` among the article's comments on the server and returns its digg count, or
     * -1 if it is absent.
     */
    private static int digg(String infoid, String id) {
        for (JsonElement c : server.comments(infoid)) {
            if (id.equals(c.getAsJsonObject().get("id").getAsString())) {
                return c.getAsJsonObject().get("digg").getAsInt();
            }
        }
        return -1;
    }

    private static RecyclerArrayAdapter<ResCommentHome> loaded(A_MyCommentActivity screen, int tab, int count) {
        // Waits for an exact count, so a list still growing toward it or past it keeps waiting.
        waitUntil("tab " + tab, () -> tab(screen, tab) != null && tab(screen, tab).getPresenter().getAdapter().getCount() == count);
        return tab(screen, tab).getPresenter().getAdapter();
    }

    /** A tab's list (0 my comments, 1 replies to me), once its view exists. */
    private static F_MyCommentListFragment tab(A_MyCommentActivity screen, int tab) {
        // The tab fragments live in the child fragment manager of the fragment at `R.id.fragment`;
        // a tab counts only once its view exists.
        for (Fragment f : screen.getSupportFragmentManager().findFragmentById(R.id.fragment).getChildFragmentManager().getFragments()) {
            if (f instanceof F_MyCommentListFragment && f.getArguments().getInt("idx") == tab && f.getView() != null) {
                return (F_MyCommentListFragment) f;
            }
        }
        return null;
    }

    /** A row of "my comments", scrolled to and laid out (the last one is the paging footer). */
    private static View row(A_MyCommentActivity screen, int position) {
        RecyclerView v = tab(screen, 0).getListView().getRecyclerView();
        v.scrollToPosition(position);
        // A fixed 1080×1920 measure and layout makes the RecyclerView create holders for the
        // scrolled-to position; without layout no holder would be found.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder h = v.findViewHolderForAdapterPosition(position);
        // Null when the position is still outside what was laid out.
        return h == null ? null : h.itemView;
    }
}
