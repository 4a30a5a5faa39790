package com.zenmerex.home.module.mycomment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.google.gson.JsonElement;
import com.zenmerex.home.A_NewsHomeActivity;
import com.zenmerex.home.MeTab;
import com.zenmerex.home.api.domain.comment.ResCommentHome;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.zenmerex.libnews.module.nativenews.A_HtmlBrowserActivity;
import com.zenmerex.qjxw.AppTestBase;
import com.zenmerex.qjxw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 25: my comments and replies to me (seeded user 13800000001), from the settings page: a tap
 * on the source opens the article; digg, reply and copy through the comment popup.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCommentTest extends AppTestBase {

    @Test
    public void myCommentsAndRepliesWithDiggReplyCopy() throws Exception {
        A_NewsHomeActivity home = MeTab.open().get();
        MeTab.loginBySms(home, server, "13800000001");
        A_MyCommentActivity screen = MeTab.tap(home, R.id.layout_comment, A_MyCommentActivity.class);
        RecyclerView[] lists = new RecyclerView[2];
        waitUntil("my comments", () -> (lists[0] = page(screen, 0)) != null && adapter(lists[0]).getCount() == 2);
        RecyclerArrayAdapter<ResCommentHome> mine = adapter(lists[0]);
        assertEquals("四号线开通后上班能省半小时。", mine.getItem(0).getContent());

        screen.findViewById(R.id.button_2).performClick();
        waitUntil("replies to me", () -> (lists[1] = page(screen, 1)) != null && adapter(lists[1]).getCount() == 3);
        assertEquals("是啊，终于不用换乘两次了。", adapter(lists[1]).getItem(0).getContent());
        screen.findViewById(R.id.button_1).performClick();

        View row = row(lists[0], 0);
        row.findViewById(R.id.tv_src_url).performClick();
        Intent article = shadowOf(screen).getNextStartedActivity();
        assertEquals(A_HtmlBrowserActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("1002", article.getStringExtra("id"));

        Thread.sleep(600); // taps within 500 ms (wall clock) count as one
        row.findViewById(R.id.ll_digg).performClick();
        waitUntil("digg", () -> screen.getString(R.string.zan_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, digg("1002", "50027"));

        Thread.sleep(600); // taps within 500 ms (wall clock) count as one
        row.findViewById(R.id.rl_comment).performClick();
        PopupWindow pop = shadowOf(screen.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.ll_pop_reply).performClick();
        DialogFragment[] reply = new DialogFragment[1];
        waitUntil("reply dialog", () -> (reply[0] = (DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("dialog")) != null);
        DialogFragment dialog = reply[0];
        ((EditText) dialog.getDialog().findViewById(R.id.et_content)).setText("谢谢大家的回复");
        Thread.sleep(1100); // the send button ignores taps within a second of the last one
        dialog.getDialog().findViewById(R.id.btn_comment_ok).performClick();
        waitUntil("reply at the top", () -> mine.getCount() == 3);
        assertEquals("谢谢大家的回复", mine.getItem(0).getContent());
        assertEquals(3, adapter(lists[1]).getCount());
        JsonElement stored = server.comments("1002").get(0);
        assertEquals("谢谢大家的回复", stored.getAsJsonObject().get("content").getAsString());

        Thread.sleep(600); // taps within 500 ms (wall clock) count as one
        row(lists[0], 1).findViewById(R.id.rl_comment).performClick();
        shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_pop_copy).performClick();
        ClipboardManager cm = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(mine.getItem(1).getContent(), cm.getText().toString());
    }

    private int digg(String infoid, String id) {
        for (JsonElement c : server.comments(infoid)) {
            if (id.equals(c.getAsJsonObject().get("id").getAsString())) {
                return c.getAsJsonObject().get("digg").getAsInt();
            }
        }
        throw new AssertionError("no comment " + id);
    }

    @SuppressWarnings("unchecked")
    static RecyclerArrayAdapter<ResCommentHome> adapter(RecyclerView list) {
        return (RecyclerArrayAdapter<ResCommentHome>) list.getAdapter();
    }

    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The list of the tab (0 my comments, 1 replies to me). */
    static RecyclerView page(A_MyCommentActivity screen, int idx) {
        for (android.support.v4.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof F_MyCommentListFragment && f.getArguments().getInt("idx") == idx && f.getView() != null) {
                return ((F_MyCommentListFragment) f).getListView().getRecyclerView();
            }
        }
        return null;
    }
}
