/*
 * Drives the special column screen under Robolectric: a ResInfo of model 5 goes through
 * ModuleMgr.doAction, and the Intent it started is replayed into A_SpecialcolumnActivity. The
 * tests then read the fragment's presenter and count the requests the shared server records. One
 * test checks the toolbar, the picture row, that a short list asks for no second page, pull to
 * refresh and opening a row. The other checks that a refused focus request shows the error view
 * once, and that tapping that view asks again.
 */
package com.zenmerex.libnews.module.specialcolumnlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.module.ModuleMgr;
import com.zenmerex.newsapi.domain.ResInfo;
import com.zenmerex.qjxw.AppTestBase;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 17: a special column opened as ModuleMgr opens model 5 (by its rechid). */
@RunWith(RobolectricTestRunner.class)
public class SpecialColumnTest extends AppTestBase {

    /**
     * Builds the column as a list row would carry it and lets ModuleMgr choose the screen, so the
     * extras the activity gets are exactly the ones ModuleMgr puts in. rechid selects what the
     * server answers: the tests use 90 for a filled column and 999 for a refused one.
     */
    private static A_SpecialcolumnActivity open(long rechid) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ResInfo column = new ResInfo();
        column.setId("5001");
        column.setModel(5);
        column.setRechid(rechid);
        column.setTitle("深度观察");
        ModuleMgr.doAction(from, column);
        return Robolectric.buildActivity(A_SpecialcolumnActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /**
     * server.requests() covers every test run so far in this JVM, so callers take a count first
     * and compare with it, never with a fixed number.
     */
    private static int calls(String endpoint) {
        return Collections.frequency(server.requests(), endpoint);
    }

    @Test
    public void focusHeaderListRefreshAndOpen() throws Exception {
        A_SpecialcolumnActivity a = open(90);
        F_SpecialcolumFragment f = (F_SpecialcolumFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment);
        RecyclerView list = ((EasyRecyclerView) a.findViewById(R.id.recycler)).getRecyclerView();
        // Eight is the adapter's data count, which the later refresh must give again, not double.
        waitUntil("column list", () -> f.getPresenter().getAdapter().getCount() == 8);
        runFor(100);
        assertEquals("深度观察", ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString());
        // The column name must appear only in the toolbar_title view; the Toolbar's own title
        // stays empty.
        assertEquals("", a.getToolbar().getTitle().toString());
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView instanceof ImageView); // focus picture
        assertEquals("深度观察：城市更新的下一步", f.getPresenter().getAdapter().getItem(0).getTitle());

        // a short page: scrolling to the end asks for no more
        int lists = calls("news_list");
        // If the adapter had a further page, reaching the last row would request it; the news_list
        // count taken above must not change once the looper has run.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        runFor(200);
        assertEquals(lists, calls("news_list"));

        SwipeRefreshLayout pull = ((EasyRecyclerView) a.findViewById(R.id.recycler)).getSwipeToRefresh();
        // Reflection reaches the listener the fragment passed to setRefreshListener, so no drag
        // gesture has to be simulated.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener"); // a pull calls it
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // A refresh asks for page one exactly once more and replaces the rows instead of appending
        // them.
        waitUntil("refreshed", () -> calls("news_list") == lists + 1 && f.getPresenter().getAdapter().getCount() == 8);
        settle(); // asked is not yet answered: the answer redraws the list

        list.scrollToPosition(1);
        runFor(100);
        // Position 1 is the first news row after the picture; its click starts the detail screen.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = shadowOf(a).getNextStartedActivity();
        // The extras are matched as Bundle text, so only a value of 1030 under some key is
        // checked, not the key name.
        assertTrue(String.valueOf(opened.getExtras()).contains("=1030"));
    }

    @Test
    public void refusedFocusShowsErrorOnce() {
        // Read before opening, because other tests may already have asked for news_focus.
        int focus = calls("news_focus");
        A_SpecialcolumnActivity a = open(999);
        waitUntil("error view", () -> a.findViewById(R.id.ll_neterror) != null && a.findViewById(R.id.ll_neterror).isShown());
        // Delayed messages get time to fire, and the empty wait idles the looper once more, so a
        // retry the page posted by itself would show in the count below.
        runFor(500);
        waitUntil("settled", () -> true);
        assertEquals(focus + 1, calls("news_focus"));
        a.findViewById(R.id.ll_neterror).performClick(); // retry
        // A tap on the error view must ask for the focus exactly once more.
        waitUntil("retried", () -> calls("news_focus") == focus + 2);
    }
}
