/*
 * Covers the favorites screen with NewsSDK's own favoriter. Before each test two favorites are
 * stored, an article and a video, and each test opens the screen as a user would, from the home
 * screen's settings tab. The first test follows row order, tap routing, a delete in edit mode, and
 * an unfavorite on the article's own screen that empties the list. The second pins the edit rules
 * around select all and delete. rows() reads what the ListView actually shows as "title date"
 * strings.
 */
package com.zenmerex.home.module.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmerex.favorite.NewsFavoriter;
import com.zenmerex.favorite.ResFavorited;
import com.zenmerex.home.A_NewsHomeActivity;
import com.zenmerex.libnews.NewsSDK;
import com.zenmerex.libnews.module.nativenews.A_HtmlBrowserActivity;
import com.zenmerex.libnews.module.videonewsdetail.A_VideoCommentListActivity;
import com.zenmerex.qjxw.AppTestBase;
import com.zenmerex.qjxw.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The favorites list (job 21), opened from the settings page's "collect" row: rows newest first,
 * a tap opens the item's screen, edit/select/delete, and a reload when an item is unfavorited on
 * its own screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteListTest extends AppTestBase {

    private NewsFavoriter favoriter;

    /** Favorited as the article and video screens do: id, title, date, model, image, stamp. */
    @Before
    public void favoriteTwo() {
        // The SDK's favorite handler, cast so the tests can collect, read and query it directly;
        // the article screen's unfavorite later shows through it.
        favoriter = (NewsFavoriter) NewsSDK.Default.getIDoFavorite();
        // The article has model 2 and an image url. The video's later date and stamp put it first
        // in the newest-first list.
        favoriter.collect("1001", "Article", "2026-03-01", "2", "http://img.newsportal.example/img/f1.png",
                "20260301080000", null);
        // The video has an empty image string, which its row shows by hiding the image view.
        favoriter.collect("1301", "Video", "2026-03-02", "13", "", "20260302080000", null);
    }

    @Test
    public void listOpensEditsDeletesAndReloads() {
        A_FavoriteActivity screen = openFromSettings();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        // Newest first: the video row comes before the article.
        assertEquals("[Video 2026-03-02, Article 2026-03-01]", rows(list).toString());
        // Row 0 is the video with no image, so its image view is GONE rather than an empty
        // placeholder.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_image).getVisibility());

        // Outside edit mode a tap opens the item, and model 13 routes to the video comment screen.
        shadowOf(list).performItemClick(0);
        Intent video = shadowOf(screen).getNextStartedActivity();
        assertEquals(A_VideoCommentListActivity.class.getName(), video.getComponent().getClassName());

        TextView edit = (TextView) screen.getToolbar().findViewById(R.id.toolbar_edit);
        // Edit mode reveals the delete button, and taps now select rows instead of opening them.
        edit.performClick();
        assertTrue(screen.findViewById(R.id.btn_delete).isShown());
        shadowOf(list).performItemClick(0);
        // Deleting the selected video removes it from both the list and the favoriter, then leaves
        // edit mode, which hides the delete button.
        screen.findViewById(R.id.btn_delete).performClick();
        assertEquals("[Article 2026-03-01]", rows(list).toString());
        assertFalse(favoriter.hasFavorited("1301"));
        assertFalse(screen.findViewById(R.id.btn_delete).isShown());

        // Back out of edit mode, a tap on the remaining article opens it with its id.
        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(A_HtmlBrowserActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1001", open.getStringExtra("id"));
        // The article screen is built from that intent so it knows which item it shows.
        A_HtmlBrowserActivity article = Robolectric.buildActivity(A_HtmlBrowserActivity.class, open).setup().get();
        // Unfavoriting here removes the favorite, and the list screen reloads without being
        // reopened: the empty view shows, and the edit button hides because nothing is left to
        // edit.
        article.ic_fav.performClick();
        assertFalse(favoriter.hasFavorited("1001"));
        assertTrue(screen.findViewById(R.id.ll_empty).isShown());
        assertEquals("[]", rows(list).toString());
        assertFalse(edit.isShown());
    }

    /** Delete needs a selection; select all works again after an edit was left or a delete was made. */
    @Test
    public void selectAllAndDeleteRules() {
        // A third favorite with the newest stamp, so it is row 0 in this test.
        favoriter.collect("1002", "Third", "2026-03-03", "2", "", "20260303080000", null);
        A_FavoriteActivity screen = openFromSettings();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        View edit = screen.getToolbar().findViewById(R.id.toolbar_edit);
        View selectAll = screen.findViewById(R.id.iv_selectall);
        View delete = screen.findViewById(R.id.btn_delete);

        // Delete with nothing selected does nothing, so all three favorites remain.
        edit.performClick();
        delete.performClick();
        assertEquals(3, favoriter.read().size());

        // Selecting all and then leaving and re-entering edit mode clears the selection in
        // chooseInforIdList.
        selectAll.performClick();
        edit.performClick();
        edit.performClick();
        assertTrue(screen.chooseInforIdList.isEmpty());
        // Select all now selects all three again, so a left edit does not block it.
        selectAll.performClick();
        assertEquals(3, screen.chooseInforIdList.size());
        // Tapping row 0 in edit mode deselects it, so delete removes the other two and only
        // "Third" stays.
        shadowOf(list).performItemClick(0);
        delete.performClick();
        assertEquals("[Third 2026-03-03]", rows(list).toString());

        // After a delete, select all works again and selects the single remaining item.
        edit.performClick();
        selectAll.performClick();
        assertEquals(1, screen.chooseInforIdList.size());
        // Deleting it empties the favoriter and shows the empty view.
        delete.performClick();
        assertTrue(favoriter.read().isEmpty());
        assertTrue(screen.findViewById(R.id.ll_empty).isShown());
    }

    private static A_FavoriteActivity openFromSettings() {
        // Starts from the home screen's settings tab and its collect row, then builds the
        // favorites screen from the intent that row started.
        A_NewsHomeActivity home = Robolectric.buildActivity(A_NewsHomeActivity.class).setup().get();
        home.findViewById(R.id.home_tab_me).performClick();
        home.findViewById(R.id.layout_collect).performClick();
        Intent it = shadowOf(home).getNextStartedActivity();
        A_FavoriteActivity screen = Robolectric.buildActivity(A_FavoriteActivity.class, it).setup().get();
        // Confirms by its title that the favorites screen opened.
        assertEquals(screen.getString(R.string.favorite_title), screen.getTitle().toString());
        return screen;
    }

    private static List<String> rows(ListView list) {
        // populateItems lays out the adapter's rows, so that getChildCount and getChildAt see
        // them.
        shadowOf(list).populateItems();
        List<String> rows = new ArrayList<>();
        // Only laid-out children are read, so this lists the rows that fit on screen, which is
        // enough for a few favorites.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tv_title)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_date)).getText());
        }
        return rows;
    }
}
