/*
 * Opens the special topic screen through ModuleMgr with model 4 and checks what it builds from the
 * server's topic. It covers the toolbar and header texts, one tag per column, rows grouped by
 * column, scrolling to a column when its tag is tapped, copying the share link and opening a row.
 * It also builds H_SpecialListHeader by hand for a topic without a column list. Finally it opens
 * an id the server does not know and expects the server's message on the empty view, with sharing
 * hidden.
 */
package com.zenmerex.libnews.module.specialtopic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.module.ModuleMgr;
import com.zenmerex.newsapi.domain.ResInfo;
import com.zenmerex.newsapi.domain.ResSpecial;
import com.zenmerex.qjxw.AppTestBase;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 16: the special topic opened as ModuleMgr opens model 4. */
@RunWith(RobolectricTestRunner.class)
public class SpecialTopicTest extends AppTestBase {

    /**
     * ModuleMgr picks the activity from model 4 and the id; the Intent it started is replayed
     * through a full setup() lifecycle.
     */
    static A_SpecialActivity open(String id) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ResInfo info = new ResInfo();
        info.setId(id);
        info.setModel(4);
        ModuleMgr.doAction(from, info);
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(A_SpecialActivity.class, next).setup().get();
    }

    @Test
    public void columnsTagsShareAndOpen() {
        A_SpecialActivity a = open("4001");
        RecyclerView list = ((EasyRecyclerView) a.findViewById(R.id.recycler)).getRecyclerView();
        // The header alone gives a count of 1, so more than one means at least one row has
        // arrived.
        waitUntil("topic", () -> list.getAdapter().getItemCount() > 1);
        assertEquals("专题：城市更新进行时", ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("聚焦临江老街区改造，记录城市更新的每一步。", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        F_SpecialListFragment f = (F_SpecialListFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment);
        f.getPresenter().onRefresh(); // pull to refresh: still one header
        // The refresh answer comes from another thread; settle waits until it has been bound, so a
        // second header added by the refresh would show in the count below.
        settle();
        runFor(100);
        assertEquals(1, f.getPresenter().getAdapter().getHeaderCount());
        ViewGroup tags = (ViewGroup) a.findViewById(R.id.tc_container);
        // One tag per column, three in all; index 1 is the second column.
        assertEquals(3, tags.getChildCount());
        assertEquals("图说变化", ((TextView) tags.getChildAt(1)).getText().toString());
        // rows grouped by column; each column's first row carries "i/N title"
        StringBuilder ids = new StringBuilder();
        for (ResInfo r : f.getPresenter().getAdapter().getAllData()) {
            ids.append(r.getId()).append(' ');
        }
        // Adapter order follows the columns, not the ids. Column one holds 1040 to 1042, column
        // two starts at 3003 and holds 1043, and column three is 1303.
        assertEquals("1040 1041 1042 3003 1043 1303 ", ids.toString());

        tags.getChildAt(1).performClick();
        runFor(100);
        // Tag 1 brings the second column's first row to the top: data index 3 plus the header at
        // position 0 gives adapter position 4.
        assertEquals(4, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        TextView sub = (TextView) list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.tv_subtitle);
        assertEquals("2/3 图说变化", sub.getText().toString());
        // 1043 continues the same column, so its row has no tv_subtitle view at all, hence null
        // rather than empty text.
        assertEquals(null, list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.tv_subtitle));

        a.findViewById(R.id.ic_share).performClick();
        ListView board = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        board.performItemClick(null, board.getCount() - 1, 0); // copy link
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is built from the topic id 4001.
        assertEquals("http://www.newsportal.example/share/4001.html", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // Position 4 holds item 3003, so the screen it starts must carry that id in its extras.
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertTrue(String.valueOf(opened.getExtras()).contains("=3003"));
    }

    @Test
    public void topicWithoutColumnsHasNoTags() {
        ResSpecial sp = new ResSpecial(); // no column list
        sp.setInfos(new ArrayList<>());
        // The click callback does nothing, because this test never taps a tag.
        H_SpecialListHeader header = new H_SpecialListHeader(Robolectric.buildActivity(Activity.class).setup().get(), sp, p -> { });
        View v = header.onCreateView(null);
        header.onBindView(v);
        // With no columns the tag container is GONE, not merely left empty.
        assertEquals(View.GONE, v.findViewById(R.id.tc_container).getVisibility());
    }

    @Test
    public void unknownTopicShowsServerMessage() {
        A_SpecialActivity a = open("4999");
        // The text on the empty view is the server's refusal message, not a fixed string of the
        // app.
        waitUntil("empty view", () -> a.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals("专题不存在", ((TextView) a.findViewById(R.id.tv_netempty)).getText().toString());
        // A missing topic has nothing to share, so the share icon is gone.
        assertEquals(View.GONE, a.findViewById(R.id.ic_share).getVisibility());
    }
}
