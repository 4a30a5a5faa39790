/*
 * Checks the search page opened from the home toolbar's search action. open captures the started
 * intent and builds the search activity. type focuses the field, sets the word, fires the search
 * editor action and idles the main looper. list reaches the inner RecyclerView. The last test
 * swaps RxJava's IO scheduler through RxJavaHooks, so the order of its calls decides which request
 * is held back.
 */
package com.zenmerex.libnews.module.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.inputmethod.EditorInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmerex.home.A_NewsHomeActivity;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.module.nativenews.A_HtmlBrowserActivity;
import com.zenmerex.newsapi.domain.ResInfo;
import com.zenmerex.qjxw.AppTestBase;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;

/** Job 18: search opened from the home toolbar's search action. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestBase {

    static A_SearchActivity open() {
        A_NewsHomeActivity home = Robolectric.buildActivity(A_NewsHomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.home_action_search);
        Intent next = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(A_SearchActivity.class, next).setup().get();
    }

    static void type(A_SearchActivity a, String word) {
        EditText et = (EditText) a.findViewById(R.id.toolbar_et_search);
        et.requestFocus(); // a tap into the field
        et.setText(word);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH); // the keyboard's search key: Enter down and up
        // Idling the main looper runs the work posted by the editor action before the caller
        // starts checking.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static RecyclerView list(A_SearchActivity a) {
        return ((com.jude.easyrecyclerview.EasyRecyclerView) a.findViewById(R.id.recycler)).getRecyclerView();
    }

    @Test
    public void hotWordSearchOpensResult() {
        A_SearchActivity a = open();
        ViewGroup tags = (ViewGroup) a.findViewById(R.id.tag_listview);
        // At most 10 hot words are shown.
        waitUntil("hot words", () -> tags.getChildCount() > 0);
        assertTrue(tags.getChildCount() <= 10);
        String word = "地铁"; // a configured hot word; searched words join the list
        TextView tag = null;
        // If the word is not among the tags, tag stays null and the click below throws.
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (word.equals(((TextView) tags.getChildAt(i)).getText().toString())) {
                tag = (TextView) tags.getChildAt(i);
            }
        }
        tag.performClick();
        assertEquals(word, ((EditText) a.findViewById(R.id.toolbar_et_search)).getText().toString());
        F_SearchFragment f = (F_SearchFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment);
        waitUntil("results", () -> f.getPresenter().getAdapter().getCount() > 0);
        // Every result must contain the word in its title or its description.
        for (ResInfo r : f.getPresenter().getAdapter().getAllData()) {
            assertTrue(r.getTitle().contains(word) || r.getDesc().contains(word));
        }
        RecyclerView list = list(a);
        waitUntil("rows", () -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(a).getNextStartedActivity();
        ResInfo item = f.getPresenter().getAdapter().getItem(0);
        // The item id is looked for only as a value in the extras' string form, so the check does
        // not depend on the extra's key.
        assertTrue(String.valueOf(opened.getExtras()).contains("=" + item.getId()));

        type(a, "没有这个词");
        waitUntil("no result", () -> a.findViewById(R.id.tv_empty_tips).isShown());
        Spanned tips = (Spanned) ((TextView) a.findViewById(R.id.tv_empty_tips)).getText();
        // The searched word must be the first bold span of the empty-result tip.
        StyleSpan bold = tips.getSpans(0, tips.length(), StyleSpan.class)[0];
        assertEquals("没有这个词", tips.subSequence(tips.getSpanStart(bold), tips.getSpanEnd(bold)).toString());

        // Delete clears the results and shows the hot words again.
        a.findViewById(R.id.toolbar_img_delete).performClick();
        assertTrue(tags.isShown());
        assertEquals(0, f.getPresenter().getAdapter().getCount());
    }

    @Test
    public void blankIsRefusedAndPagesEnd() {
        A_SearchActivity a = open();
        F_SearchFragment f = (F_SearchFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // Counted before searching, so the test can prove that exactly two search requests were
        // sent.
        int requests = Collections.frequency(server.requests(), "news_search");
        // Two spaces count as blank: a toast is shown and no request is sent.
        type(a, "  ");
        assertEquals(a.getString(R.string.search_keyworld), ShadowToast.getTextOfLatestToast());
        type(a, "市");
        waitUntil("page 1", () -> f.getPresenter().getAdapter().getCount() == 20);
        RecyclerView list = list(a);
        // Repeated scrolls to the end load exactly one more page, taking 20 to 27. Further scrolls
        // after that short page must send nothing.
        for (int i = 0; i < 5; i++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            runFor(100);
            waitUntil("idle", () -> true);
        }
        waitUntil("page 2", () -> f.getPresenter().getAdapter().getCount() == 27);
        for (int i = 0; i < 3; i++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            runFor(100);
        }
        assertEquals(requests + 2, Collections.frequency(server.requests(), "news_search"));
    }

    @Test
    public void aNewSearchDropsTheEarlierOnesLateAnswer() {
        A_SearchActivity a = open();
        F_SearchFragment f = (F_SearchFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment);
        settle();
        TestScheduler held = new TestScheduler(); // the first search's request waits
        // Every IO subscription from here on is queued on held, so the first search's request does
        // not run until triggerActions.
        RxJavaHooks.setOnIOScheduler(io -> held);
        type(a, "市");
        // Restored before the second search, so its request runs at once.
        RxJavaHooks.setOnIOScheduler(io -> Schedulers.immediate());
        type(a, "地铁");
        waitUntil("results", () -> f.getPresenter().getAdapter().getCount() > 0);
        // Releases the first search's late answer after the second search has shown results. The
        // list must still hold only results for the second word.
        held.triggerActions();
        settle();
        for (ResInfo r : f.getPresenter().getAdapter().getAllData()) {
            assertTrue(r.getTitle().contains("地铁") || r.getDesc().contains("地铁"));
        }
    }
}
