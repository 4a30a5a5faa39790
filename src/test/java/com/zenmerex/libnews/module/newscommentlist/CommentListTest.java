/*
 * Robolectric tests of the comment list screen. It is opened through ModuleMgr.doAction as the app
 * does it, then driven by taps on rows, on the popup and on the comment banner. Results are
 * checked against the adapter, the rendered rows and the test server's stored comments. Each open
 * replaces the fields, so the helpers always act on the most recently opened list. tap sleeps past
 * the 500 ms double-tap window first, and answer installs an RxJava start hook that replaces the
 * nth Retrofit call to fake refusals and failures.
 */
package com.zenmerex.libnews.module.newscommentlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.module.ModuleMgr;
import com.zenmerex.newsapi.domain.ResComment;
import com.zenmerex.newsapi.domain.ResInfo;
import com.zenmerex.newsapi.domain.comm.R_comm_top;
import com.zenmerex.qjxw.AppTestBase;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rx.Observable;
import rx.functions.Func2;
import rx.plugins.RxJavaHooks;

/**
 * Jobs 8–11: the comment list of an item (top, then latest paged by 20, quotes), posting a comment
 * or a reply through the banner, digging a comment once, copying a comment from the popup.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentListTest extends AppTestBase {

    /**
     * The controller is kept so a test can pause, stop and destroy the activity and then check
     * what still reaches it.
     */
    private org.robolectric.android.controller.ActivityController<A_CommentListActivity> controller;
    private Activity activity;
    private F_CommentListFragment fragment;
    private RecyclerView list;

    /** Opens the comment list of an item as the app does and waits for its first page. */
    private void open(ResInfo info) {
        // doAction starts the screen through context.startActivity. The wrapper captures that
        // intent instead, so Robolectric can build the activity from it. A one-element array lets
        // the anonymous class write the result.
        Intent[] started = new Intent[1];
        ModuleMgr.doAction(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public void startActivity(Intent intent) {
                started[0] = intent;
            }
        }, info);
        assertEquals(A_CommentListActivity.class.getName(), started[0].getComponent().getClassName());
        controller = Robolectric.buildActivity(A_CommentListActivity.class, started[0]).setup();
        activity = controller.get();
        fragment = (F_CommentListFragment) ((A_CommentListActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.fragment);
        list = fragment.getListView().getRecyclerView();
        // What counts as "loaded" depends on the server's data: an item with no comments shows
        // empty_lin, any other item fills the adapter.
        boolean none = server.comments(info.getId()).size() == 0;
        waitUntil("comments", () -> none ? activity.findViewById(R.id.empty_lin).isShown() : data() > 0);
        settle();   // the empty view shows before the latest comments are answered
    }

    private void open(String infoid) {
        ResInfo info = new ResInfo();
        info.setId(infoid);
        // The assertion in open(ResInfo) checks that an item with this model leads to
        // A_CommentListActivity.
        info.setModel(11);
        open(info);
    }

    private int data() {
        // The count includes the top rows as well as the latest comments. That is why tests on
        // 1101 add 3.
        return fragment.getPresenter().getAdapter().getCount();
    }

    private ResComment item(int pos) {
        return (ResComment) fragment.getPresenter().getAdapter().getItem(pos);
    }

    /**
     * Scans from position 0 with no upper bound, so a matching comment must already be loaded.
     */
    private int indexWhere(java.util.function.Predicate<ResComment> p) {
        int i = 0;
        while (!p.test(item(i))) {
            i++;
        }
        return i;
    }

    private View row(int pos) {
        // RecyclerView only binds rows near the viewport. Scrolling, and then waiting for layout,
        // makes sure a holder exists for pos.
        list.scrollToPosition(pos);
        waitUntil("row " + pos, () -> list.findViewHolderForAdapterPosition(pos) != null);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A user's tap: the list drops taps closer than 500 ms (BizUtils.isDoubleClick, on the real clock). */
    private static void tap(View v) {
        try {
            Thread.sleep(510);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // performClick returns true only when a click listener ran, so the assertion also proves
        // the view is clickable.
        assertTrue(v.performClick());
        waitUntil("tap", () -> true);
    }

    /** Taps a row's part (comment body or quote) and then an action of the popup that opens. */
    private void popup(int pos, int part, int action) {
        tap(row(pos).findViewById(part));
        // Popups are tracked on the application's shadow, so the latest one is the popup this tap
        // just opened.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        tap(pop.getContentView().findViewById(action));
    }

    private void send(String text) {
        // Fills the banner's edit text and taps send. It does not wait for the server's answer.
        EditText edit = fragment.getComment_banner().getComment_content_edt();
        edit.setText(text);
        tap(fragment.getComment_banner().findViewById(R.id.comment_send_text));
    }

    private JsonObject stored(String infoid, String id) {
        // Searches the server's stored JSON in order and returns null for an unknown id.
        for (int i = 0; i < server.comments(infoid).size(); i++) {
            JsonObject c = server.comments(infoid).get(i).getAsJsonObject();
            if (c.get("id").getAsString().equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** The nth API call from now on gets this answer instead of the server's (a Throwable fails it). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void answer(int nth, Object answer) {
        // The previous hook is kept so that every other subscription passes through it unchanged.
        // Only OnSubscribe classes from retrofit advance the count, so internal Rx operators are
        // not counted. For example, with nth 2 the first API call runs normally and the second
        // gets answer. The count keeps rising after that, so later calls pass through again. A
        // Throwable is sent as onError; anything else as one onNext followed by onCompleted.
        Func2<Observable, Observable.OnSubscribe, Observable.OnSubscribe> start = RxJavaHooks.getOnObservableStart();
        AtomicInteger n = new AtomicInteger();
        RxJavaHooks.setOnObservableStart((o, s) -> !s.getClass().getName().startsWith("retrofit.")
                || n.incrementAndGet() != nth ? start.call(o, s) : (Observable.OnSubscribe<Object>) sub -> {
            if (answer instanceof Throwable) {
                sub.onError((Throwable) answer);
            } else {
                sub.onNext(answer);
                sub.onCompleted();
            }
        });
    }

    /** A pull on the list: the presenter is the list's refresh listener. */
    private void pull() {
        // Calls the refresh listener directly instead of simulating a swipe. settle then lets both
        // of the refresh's requests finish.
        fragment.getPresenter().onRefresh();
        settle();
    }

    private static R_comm_top top(String json) {
        // Builds the parsed response with Gson from the given JSON.
        return new com.google.gson.Gson().fromJson(json, R_comm_top.class);
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void job8_topCommentsThenLatestWithQuotes() {
        open("1101");
        // 1101: one pinned and two much-digged comments on top, then all its comments newest first
        assertEquals(3 + server.comments("1101").size(), data());
        View top = row(0);
        assertEquals(str(R.string.commentlist_wonderfulcomment_str), text(top, R.id.tv_typetitle));
        assertEquals("希望地铁再多修几条。", text(top, R.id.expandable_text));
        assertEquals("40", text(top, R.id.tv_digg));
        View latest = row(3);
        assertEquals(str(R.string.commentlist_latest_comment_str), text(latest, R.id.tv_typetitle));
        assertEquals(server.comments("1101").get(0).getAsJsonObject().get("content").getAsString(),
                text(latest, R.id.expandable_text));
        // The location comes first, followed by a space and then the time text.
        assertTrue(text(latest, R.id.tv_loc_time).startsWith(item(3).getLoc() + " "));
        // The banner shows the number of stored comments, not the adapter's row count.
        assertEquals(String.valueOf(server.comments("1101").size()), text(fragment.getComment_banner(), R.id.comment_number_text));

        // 1001 has quoting replies: the quoted author and text show under the reply
        open("1001");
        int pos = indexWhere(c -> "50025".equals(c.getId()));
        View quote = row(pos);
        JsonObject quoted = stored("1001", "50025").getAsJsonArray("quote").get(0).getAsJsonObject();
        // The quoted author's name is followed by the location in brackets.
        assertEquals(quoted.get("uname").getAsString() + " [临江]", text(quote, R.id.tv_quote_uname));
        assertEquals(quoted.get("content").getAsString(),
                text(quote.findViewById(R.id.expand_quote_text_view), R.id.expandable_text));
    }

    @Test
    public void latestIsPagedBy20UntilTheLastPage() {
        open("1001");
        // The first row of type 1 starts the latest list, so its index equals the number of top
        // rows.
        int top = indexWhere(c -> c.getCommentType() == 1);
        int all = server.comments("1001").size();
        // This guarantees exactly two pages: a full first page of 20 and a shorter second one.
        assertTrue(all > 20 && all < 40);
        assertEquals(top + 20, data());
        // Position data() is one past the last comment, which is the footer row.
        row(data());   // the "more" footer comes into view and loads the next page
        waitUntil("second page", () -> data() == top + all);
        // Paging keeps the server's order, so the last stored comment ends the list.
        assertEquals(server.comments("1001").get(all - 1).getAsJsonObject().get("id").getAsString(),
                item(data() - 1).getId());
        // the short page ended paging: the footer now says there is no more
        row(data());
        // A second footer view gets a full second to trigger a load. An unchanged count shows that
        // no third page was requested.
        runFor(1000);
        assertEquals(top + all, data());
    }

    @Test
    public void job9_postCommentAndReply() {
        open("1101");
        int before = server.comments("1101").size();
        send("新评论：支持民生工程");
        // The progress dialog is shown as soon as send is tapped, before the server answers.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.commenting_str),
                ((com.afollestad.materialdialogs.MaterialDialog) progress).getContentView().getText().toString());
        waitUntil("posted", () -> server.comments("1101").size() == before + 1);
        waitUntil("shown", () -> data() == 3 + before + 1);
        assertEquals(str(R.string.commentlist_comment_success_str), ShadowToast.getTextOfLatestToast());
        assertTrue(!progress.isShowing());
        JsonObject posted = server.comments("1101").get(0).getAsJsonObject();
        assertEquals("新评论：支持民生工程", posted.get("content").getAsString());
        // A plain comment is stored with an empty quote array.
        assertEquals(0, posted.getAsJsonArray("quote").size());
        // the new comment heads the latest list, and the count goes back to the caller
        assertEquals(posted.get("id").getAsString(), item(3).getId());
        assertEquals(str(R.string.commentlist_latest_comment_str), text(row(3), R.id.tv_typetitle));
        // The new comment shows the location "临江" followed by the comment_item_just string,
        // instead of a time.
        assertEquals("临江 " + str(R.string.comment_item_just), text(row(3), R.id.tv_loc_time));
        assertEquals("", fragment.getComment_banner().getComment_content_edt().getText().toString());
        // The result intent already carries the new count before the screen is left.
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(before + 1, result.getIntExtra(A_CommentListActivity.EXTRA_COMMENT_NUMBER, 0));

        // reply to a comment: tap it, choose "reply" in the popup, write, send
        int target = 6;
        String targetId = item(target).getId();
        popup(target, R.id.rl_comment, R.id.ll_pop_reply);
        assertTrue(fragment.getComment_banner().getComment_content_edt().hasFocus());
        send("回复一下");
        waitUntil("reply posted", () -> server.comments("1101").size() == before + 2);
        // The server puts the newest comment first, so index 0 is the reply.
        JsonArray quote = server.comments("1101").get(0).getAsJsonObject().getAsJsonArray("quote");
        assertEquals(targetId, quote.get(0).getAsJsonObject().get("comid").getAsString());
        waitUntil("reply shown", () -> data() == 3 + before + 2);
        View reply = row(3);
        assertEquals("回复一下", text(reply.findViewById(R.id.expand_text_view), R.id.expandable_text));
        // Inserting the reply at 3 moves the target down one row, to target + 1. Its content is
        // what the reply quotes.
        assertEquals(item(target + 1).getContent(),
                text(reply.findViewById(R.id.expand_quote_text_view), R.id.expandable_text));
        // back to the caller with the count
        activity.onBackPressed();
        // Even after a full teardown, the result still carries the count including the reply.
        controller.pause().stop().destroy();
        assertEquals(before + 2, shadowOf(activity).getResultIntent().getIntExtra(A_CommentListActivity.EXTRA_COMMENT_NUMBER, 0));
    }

    @Test
    public void emptyOrRefusedCommentChangesNothing() {
        open("1101");
        int before = server.comments("1101").size();
        // Whitespace-only text counts as empty: a toast is shown and no request is sent.
        send("   ");
        assertEquals(str(R.string.commentlist_comment_empty_str), ShadowToast.getTextOfLatestToast());
        // runFor and the idle wait leave room for any delayed request before the server's count is
        // checked.
        runFor(1000);
        waitUntil("idle", () -> true);
        assertEquals(before, server.comments("1101").size());
        assertEquals(3 + before, data());

        // 1005 has its comments turned off: the server refuses, its message is shown, the text stays
        open("1005");
        send("关闭了也想说");
        waitUntil("refused", () -> "该内容已关闭评论".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server.comments("1005").size());
        // The refused text stays in the edit box, and the box stays enabled, so the user can try
        // again.
        assertEquals("关闭了也想说", fragment.getComment_banner().getComment_content_edt().getText().toString());
        assertTrue(fragment.getComment_banner().getComment_content_edt().isEnabled());
    }

    @Test
    public void firstCommentReplacesTheEmptyList() {
        // Item 1036 has no comments, so its first comment appears without any top rows and hides
        // the empty view.
        open("1036");
        assertEquals(0, data());
        send("沙发");
        waitUntil("shown", () -> data() == 1);
        assertEquals(1, server.comments("1036").size());
        assertTrue(!activity.findViewById(R.id.empty_lin).isShown());
        View first = row(0);
        assertEquals(str(R.string.commentlist_latest_comment_str), text(first, R.id.tv_typetitle));
        assertEquals("沙发", text(first, R.id.expandable_text));
    }

    @Test
    public void job10_diggACommentOnlyOnce() {
        open("1101");
        // Position 5 is in the latest list.
        int pos = 5;
        String id = item(pos).getId();
        int digg = stored("1101", id).get("digg").getAsInt();
        tap(row(pos).findViewById(R.id.ll_digg));
        waitUntil("digged", () -> stored("1101", id).get("digg").getAsInt() == digg + 1);
        waitUntil("toast", () -> str(R.string.commentlist_digg_request_success_str).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(String.valueOf(digg + 1), text(row(pos), R.id.tv_digg));
        // The digg is recorded in DiggCacheHashList, and that record is what makes the later popup
        // digg get refused.
        assertTrue(com.zenmerex.libnews.utils.DiggCacheHashList.read().containsKey(id));   // kept on disk

        // again, from the popup's "support": refused on the phone, nothing sent
        popup(pos, R.id.rl_comment, R.id.ll_pop_support);
        assertEquals(str(R.string.commentlist_repeat_digg_forbidden_str), ShadowToast.getTextOfLatestToast());
        runFor(1000);
        waitUntil("idle", () -> true);
        assertEquals(digg + 1, stored("1101", id).get("digg").getAsInt());
    }

    @Test
    public void job11_copyACommentOrItsQuote() {
        open("1001");
        int pos = indexWhere(c -> "50025".equals(c.getId()));
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Comment 50025 quotes 50024. Copying from the body takes the reply's own text; copying
        // from ll_quote takes the quoted text.
        popup(pos, R.id.rl_comment, R.id.ll_pop_copy);
        assertEquals(str(R.string.commentlist_comment_copyed_str), ShadowToast.getTextOfLatestToast());
        assertEquals(item(pos).getContent(), clip.getPrimaryClip().getItemAt(0).getText().toString());
        popup(pos, R.id.ll_quote, R.id.ll_pop_copy);
        assertEquals(stored("1001", "50024").get("content").getAsString(),
                clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void refreshReplacesTheListAndShowsItsFailure() {
        open("1101");
        int all = 3 + server.comments("1101").size();
        // the pinned request is refused, the latest one answers: the latest comments are not doubled
        answer(1, top("{\"code\":100,\"msg\":\"签名错误\",\"token\":\"\"}"));
        pull();
        assertEquals(all, data());
        // no pinned comments any more: the header goes on the first comment
        answer(1, top("{\"code\":0,\"msg\":\"\",\"token\":\"\",\"data\":{\"list\":[]}}"));
        pull();
        assertEquals(all - 3, data());
        assertEquals(1, item(0).getCommentType());
        assertEquals(0, item(3).getCommentType());

        // an empty list whose latest request fails shows the error page (1005 takes no comments,
        // so no other test fills it)
        open("1005");
        // Here the second call of the refresh, the latest request, fails. With no comments to
        // show, the network error view appears.
        answer(2, new IOException("offline"));
        pull();
        assertTrue(activity.findViewById(R.id.ll_neterror).isShown());
    }

    @Test
    public void replyArrivingAfterTheListClosedIsDropped() throws InterruptedException {
        open("1101");
        int before = server.comments("1101").size();
        fragment.getComment_banner().getComment_content_edt().setText("走之前说一句");
        // Clicked directly, without tap's sleep, so the screen can be closed while the answer is
        // still pending.
        fragment.getComment_banner().findViewById(R.id.comment_send_text).performClick();
        // Polls for up to about five seconds of real time until the server has stored the comment;
        // its answer is then still queued on the main looper.
        for (int i = 0; i < 500 && server.comments("1101").size() == before; i++) {
            Thread.sleep(10); // stored by the server; its answer waits on the main looper
        }
        controller.pause().stop().destroy();
        // Any exception thrown while the late answer is delivered to the destroyed screen fails
        // the test. The handler is reset in finally, even if settle throws.
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> {
            throw new AssertionError("the reply reached the closed list", e);
        });
        try {
            settle();
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }
        // The comment is still stored on the server, even though the screen never showed it.
        assertEquals(before + 1, server.comments("1101").size());
    }

    @Test
    public void likeAfterADismissedQuotePopupGoesToTheComment() {
        open("1001");
        int pos = indexWhere(c -> "50025".equals(c.getId()));
        int digg = stored("1001", "50025").get("digg").getAsInt();
        int quoted = stored("1001", "50024").get("digg").getAsInt();
        // The popup opened from the quote is dismissed without choosing an action. The digg tap
        // that follows must count for the reply 50025 only, leaving the quoted 50024 unchanged.
        tap(row(pos).findViewById(R.id.ll_quote));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        tap(row(pos).findViewById(R.id.ll_digg));
        waitUntil("digged", () -> stored("1001", "50025").get("digg").getAsInt() == digg + 1);
        assertEquals(quoted, stored("1001", "50024").get("digg").getAsInt());
    }
}
