/*
 * Checks the photo album page that ModuleMgr opens for model 3. route builds a ResInfo with only
 * id and model set, lets ModuleMgr start an activity from a throwaway caller and returns that
 * intent; open builds the album from it. menu opens the toolbar's more popup and clicks the entry
 * with the given text, failing when none matches. shownPhoto finds the page on screen, and tap
 * waits past the double-tap window so a single tap is delivered.
 */
package com.zenmerex.libnews.module.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenmerex.libnews.NewsSDK;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.module.ModuleMgr;
import com.zenmerex.libnews.view.CommentBanner;
import com.zenmerex.libnews.view.ToolbarPoPWindow;
import com.zenmerex.newsapi.domain.ResInfo;
import com.zenmerex.qjxw.AppTestBase;

import uk.co.senab.photoview.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import android.app.AlertDialog;

/** Job 15: the photo album opened as ModuleMgr opens model 3. */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest extends AppTestBase {

    private static A_PhotosActivity open(String id) {
        return Robolectric.buildActivity(A_PhotosActivity.class, route(id)).setup().get();
    }

    private static Intent route(String id) {
        // A fresh caller for each route, so getNextStartedActivity returns only the intent this
        // call produced.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ResInfo info = new ResInfo();
        info.setId(id);
        info.setModel(3);
        ModuleMgr.doAction(from, info);
        return shadowOf(from).getNextStartedActivity();
    }

    private static void menu(A_PhotosActivity a, String text) {
        // The popup is created by the click, and the shadow application keeps the latest one
        // shown.
        shadowOf(a).clickMenuItem(R.id.menu_more);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) pop.getContentView().findViewById(R.id.toolbar_pop_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Entries are matched by their text field. performItemClick passes a null view with
            // position and id both set to i.
            if (text.equals(((ToolbarPoPWindow.ItemSelect) list.getAdapter().getItem(i)).text)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu entry " + text);
    }

    private static PhotoView shownPhoto(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // ViewPager keeps neighbouring pages as children, and only the current page's left
            // edge equals the scroll offset. Returns null while no page is laid out there.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (PhotoView) pager.getChildAt(i).findViewById(R.id.pv_img);
            }
        }
        return null;
    }

    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down, short enough to count as a tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        runFor(500); // past the double-tap wait
    }

    @Test
    public void swipeTapCommentAndFavorite() {
        A_PhotosActivity a = open("3001");
        TextView num = (TextView) a.findViewById(R.id.tv_num);
        TextView title = (TextView) a.findViewById(R.id.tv_title);
        // The counter reads position/total, so 1/3 means an album of three photos loaded at the
        // first one.
        waitUntil("photos", () -> "1/3".equals(num.getText().toString()));
        assertEquals("芦苇荡", title.getText().toString());
        assertEquals("江滩湿地的芦苇进入最佳观赏期。", ((TextView) a.findViewById(R.id.tv_content)).getText().toString());

        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
        // Selecting index 1 updates the counter to 2/3 and the caption at once, with no wait.
        assertEquals("2/3", num.getText().toString());
        assertEquals("观鸟", title.getText().toString());

        // a tap on the photo hides the caption and the toolbar, a tap beside it brings them back
        runFor(1000);
        // The shown page is looked up after the pager settles. Its drawable appears only once the
        // image has loaded.
        PhotoView photo = shownPhoto((ViewPager) a.findViewById(R.id.pager));
        waitUntil("picture", () -> photo.getDrawable() != null);
        View info = a.findViewById(R.id.rl_picture_info);
        tap(photo, photo.getWidth() / 2f, photo.getHeight() / 2f);
        assertEquals(View.GONE, info.getVisibility());
        assertEquals(View.GONE, a.getToolbar().getVisibility());
        // Half the top of the photo's display rect is a point inside the view but above the
        // picture, so this tap lands beside the image.
        tap(photo, photo.getWidth() / 2f, photo.getDisplayRect().top / 2);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(View.VISIBLE, a.getToolbar().getVisibility());

        // The comment entry shows the comment banner.
        menu(a, a.getString(R.string.commentlist_comment_hint_str));
        CommentBanner banner = (CommentBanner) a.findViewById(R.id.comment_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The server's comment count is read before sending, so exactly one new comment is
        // expected. The newest one is at index 0.
        int before = server.comments("3001").size();
        banner.getComment_content_edt().setText("湿地真美");
        banner.onClick(banner.findViewById(R.id.comment_send_text)); // the send button, shown with the keyboard
        waitUntil("comment stored", () -> server.comments("3001").size() == before + 1);
        assertEquals("湿地真美", server.comments("3001").get(0).getAsJsonObject().get("content").getAsString());

        // The toolbar's comment count must start with the new total.
        waitUntil("count", () -> ((TextView) a.findViewById(R.id.toolbar_comment)).getText().toString().startsWith("" + (before + 1)));

        menu(a, a.getString(R.string.collect_str));
        assertTrue(NewsSDK.Default.getIDoFavorite().hasFavorited("3001"));

        menu(a, "分享");
        // Share shows a dialog list whose last entry copies the link; the clipboard must then hold
        // the album's shareurl.
        ListView board = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        board.performItemClick(null, board.getCount() - 1, 0); // copy link
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(server.info("3001").get("shareurl").getAsString(), clip.getPrimaryClip().getItemAt(0).getText().toString());

        // External storage is marked mounted before saving. The result is reported only by a
        // toast, which is polled.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        menu(a, a.getString(R.string.photos_save_picture));
        waitUntil("saved", () -> a.getString(R.string.bitmap_save_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void closedCommentsAndMissingAlbum() {
        A_PhotosActivity closed = open("3002"); // turnoff 1
        waitUntil("photos", () -> "1/3".equals(((TextView) closed.findViewById(R.id.tv_num)).getText().toString()));
        // With comments turned off, the toolbar count is hidden and no popup entry carries the tag
        // "e".
        assertEquals(View.GONE, closed.findViewById(R.id.toolbar_comment).getVisibility());
        shadowOf(closed).clickMenuItem(R.id.menu_more);
        ListView entries = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.toolbar_pop_list);
        for (int i = 0; i < entries.getCount(); i++) {
            assertTrue(!"e".equals(((ToolbarPoPWindow.ItemSelect) entries.getItemAtPosition(i)).tag));
        }

        // Id 3999 is unknown to the server. Its message must appear in the empty view, and the
        // more menu is hidden.
        A_PhotosActivity missing = open("3999");
        waitUntil("server message", () -> missing.findViewById(R.id.ll_empty).isShown());
        assertEquals("图集不存在", ((TextView) missing.findViewById(R.id.tv_netempty)).getText().toString());
        assertTrue(!missing.getToolbar().getMenu().findItem(R.id.menu_more).isVisible());
    }

    @Test
    public void albumWithoutPicturesAndLeavingBeforeTheAnswer() {
        // An album without pictures finishes loading without an error view and keeps the menu.
        // Saving then shows nothing and must not throw.
        A_PhotosActivity empty = open("3005");
        waitUntil("loaded", () -> !empty.findViewById(R.id.layout_progress).isShown());
        assertTrue(!empty.findViewById(R.id.ll_neterror).isShown());
        assertTrue(empty.getToolbar().getMenu().findItem(R.id.menu_more).isVisible());
        menu(empty, empty.getString(R.string.photos_save_picture)); // nothing to save, nothing breaks

        // the page is left while the album is still on its way
        ActivityController<A_PhotosActivity> left = Robolectric.buildActivity(A_PhotosActivity.class, route("3001")).create().start().resume();
        // The activity is built without waiting for its album. The error view is taken before
        // teardown, so it can still be checked afterwards.
        View error = left.get().findViewById(R.id.ll_neterror);
        left.pause().stop().destroy();
        settle();
        // GONE shows that the answer arriving after destroy did not switch the left page to its
        // error view.
        assertEquals(View.GONE, error.getVisibility());
    }
}
