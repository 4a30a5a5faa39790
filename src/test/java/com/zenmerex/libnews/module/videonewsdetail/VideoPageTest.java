/*
 * Tests the video page under Robolectric on a faked network, with ShadowMediaPlayer told the
 * length of each media source. Each test opens the page through ModuleMgr with open(), which keeps
 * the ActivityController in a static so a test can later pause the page. The test then drives the
 * page through its views and menu, and reads what the shared server stored. drawn() reads the
 * bullet view's text by drawing it onto a shadow canvas, and firstComment() walks the view tree
 * for the first comment shown. The cases are bullets on and off, a live stream, empty input, an
 * unknown id, no favorite provider, a failed bullet list, and a list that arrives after the page
 * was left.
 */
package com.zenmerex.libnews.module.videonewsdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenmerex.libnews.NewsSDK;
import com.zenmerex.libnews.module.ModuleMgr;
import com.zenmerex.libnews.view.CommentBanner;
import com.zenmerex.newsapi.domain.ResInfo;
import com.zenmerex.qjxw.AppTestBase;
import com.zenmerex.qjxw.R;

import io.vov.vitamio.widget.VideoView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import master.flame.danmaku.controller.IDanmakuView;
import rx.Observable;
import rx.functions.Func2;
import rx.plugins.RxJavaHooks;

/**
 * Job 12: the video page (ModuleMgr models 13 and 17) with its bullet comments, comment list,
 * share and favorite; then the rules the page rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPageTest extends AppTestBase {

    /**
     * Runs before each test. Wi-Fi lets the page start playing at once, while the mobile tests tap
     * first. ShadowMediaPlayer plays only sources it has media info for, so the three sources the
     * server hands out are registered with 95000 ms of length and a 300 ms preparation delay.
     */
    @Before
    public void onWifiWithVideos() {
        network(ConnectivityManager.TYPE_WIFI);
        for (String path : new String[]{"video/1301.mp4?uricode=v1301", "video/1304.mp4?uricode=v1304", "live/1701.m3u8?uricode=l1701"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.newsportal.example/" + path),
                    new ShadowMediaPlayer.MediaInfo(95000, 300));
        }
    }

    @Test
    public void videoPlaysWithBulletsAndTakesANewOne() {
        // Model 13 is a video; open has already waited for the details and a second of playback.
        A_VideoCommentListActivity page = open("1301", 13);
        assertEquals("航拍临江：秋日江景", ((TextView) page.findViewById(R.id.video_detils_title)).getText().toString());
        VideoView video = (VideoView) page.findViewById(R.id.surface_view);
        assertTrue(video.isPlaying());
        JsonArray comments = server.comments("1301");
        // Done once the first comment shown appears, as a quoted JSON string, among the server's
        // stored comments for this video.
        waitUntil("comment list", () -> comments.toString().contains("\"" + firstComment(page.getWindow().getDecorView()) + "\""));

        // Five seconds of looper time let the bullet view reach a stored bullet's time and draw
        // it.
        runFor(5000);
        View bullets = page.findViewById(R.id.sv_danmaku);
        assertTrue(drawn(bullets).contains("这是哪里？"));

        EditText input = ((CommentBanner) page.findViewById(R.id.comment_banner)).getComment_content_edt();
        assertEquals(page.getString(R.string.commentlist_danmaku_hint_str), input.getHint().toString());
        // Dropping focus and taking it again fires the input's focus change even if it already had
        // focus.
        input.clearFocus();
        input.requestFocus();
        // Read before sending. getCurrentPosition is in ms, so 6200 becomes second 6, which must
        // come back as the first field of c.
        long at = video.getCurrentPosition() / 1000;
        input.setText("好看的弹幕");
        page.findViewById(R.id.comment_send_text).performClick();
        waitUntil("bullet sent", () -> page.getString(R.string.commentlist_danmaku_success_str).equals(ShadowToast.getTextOfLatestToast()));
        JsonArray stored = server.bullets("v1301");
        JsonObject last = stored.get(stored.size() - 1).getAsJsonObject();
        assertEquals("好看的弹幕", last.get("m").getAsString());
        // After the playback second, c carries the fixed values 1, 25 and ffffff.
        assertEquals(at + ",1,25,ffffff", last.get("c").getAsString());
        // Another 1.5 s lets the new bullet come into view.
        runFor(1500);
        assertTrue(drawn(bullets).contains("好看的弹幕"));

        // The toggle hides bullets: nothing is drawn any more, and the input turns back into a
        // comment box.
        page.findViewById(R.id.iv_danmaku_show).performClick();
        assertTrue(drawn(bullets).isEmpty());
        assertEquals(page.getString(R.string.commentlist_comment_hint_str), input.getHint().toString());

        Menu menu = page.getToolbar().getMenu();
        assertTrue(menu.findItem(R.id.action_share).isVisible() && menu.findItem(R.id.action_fav).isVisible());
        shadowOf(page).clickMenuItem(R.id.action_share);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // hasFavorited reads through NewsSDK.Default's favorite provider, which
        // favoriteWithoutAFavoriteProvider swaps out.
        shadowOf(page).clickMenuItem(R.id.action_fav);
        assertTrue(NewsSDK.Default.getIDoFavorite().hasFavorited("1301"));
    }

    @Test
    public void bulletsOffLiveAndMissingVideos() {
        // turnoff bit 2: no bullets, the banner posts a comment
        A_VideoCommentListActivity off = open("1304", 13);
        // With bullets off there is no toggle icon at all.
        assertEquals(View.GONE, off.findViewById(R.id.iv_danmaku_show).getVisibility());
        int comments = server.comments("1304").size();
        ((CommentBanner) off.findViewById(R.id.comment_banner)).getComment_content_edt().setText("一条评论");
        off.findViewById(R.id.comment_send_text).performClick();
        waitUntil("comment stored", () -> server.comments("1304").size() == comments + 1);
        // The text went to the comment list, which grew by one, and no bullet was stored.
        assertEquals(0, server.bullets("v1304").size());

        // live: plays, with neither seek bar nor bullets
        A_VideoCommentListActivity live = open("1701", 17);
        assertTrue(((VideoView) live.findViewById(R.id.surface_view)).isPlaying());
        assertEquals(View.GONE, live.findViewById(R.id.media_controller_progress).getVisibility());
        assertEquals(View.GONE, live.findViewById(R.id.iv_danmaku_show).getVisibility());

        // an empty bullet is refused
        A_VideoCommentListActivity page = open("1301", 13);
        int bullets = server.bullets("v1301").size();
        ((CommentBanner) page.findViewById(R.id.comment_banner)).getComment_content_edt().setText("  ");
        page.findViewById(R.id.comment_send_text).performClick();
        assertEquals(page.getString(R.string.commentlist_danmaku_empty_str), ShadowToast.getTextOfLatestToast());
        // Half a second more gives a request, had one been posted, time to reach the server before
        // the count is compared.
        runFor(500);
        assertEquals(bullets, server.bullets("v1301").size());

        // an unknown id: the server's message on the empty view
        A_VideoCommentListActivity missing = open("9999", 13);
        // open returns for a missing video too, because its wait also ends when m_empty_view
        // shows.
        assertEquals("视频不存在", ((TextView) missing.findViewById(R.id.tv_netempty)).getText().toString());
    }

    @Test
    public void favoriteWithoutAFavoriteProvider() {
        // NewsSDK.Default is static and seen by later tests, so it is restored in finally even if
        // the click throws.
        NewsSDK sdk = NewsSDK.Default;
        // Only the share provider is carried over; the other argument is null, so the page has no
        // favorite provider.
        NewsSDK.Default = new NewsSDK(null, sdk.getISocializeShare());
        try {
            A_VideoCommentListActivity page = open("1301", 13);
            shadowOf(page).clickMenuItem(R.id.action_fav); // nothing to keep it in, nothing breaks
        } finally {
            NewsSDK.Default = sdk;
        }
    }

    @Test
    public void bulletSentWhenTheBulletListFailed() {
        network(ConnectivityManager.TYPE_MOBILE); // no autoplay: the video starts with a tap
        A_VideoCommentListActivity page = open("1301", 13);
        // Keeps the hook AppTestBase installed, the call counter, so it can be put back right
        // after the tap.
        Func2<Observable, Observable.OnSubscribe, Observable.OnSubscribe> calls = RxJavaHooks.getOnObservableStart();
        // While this hook is set, every Retrofit call fails at once with an IOException and other
        // observables pass through. It also replaces the counter, so these failing calls are never
        // counted and settle does not wait on them.
        RxJavaHooks.setOnObservableStart((o, call) -> call.getClass().getName().startsWith("retrofit.")
                ? (Observable.OnSubscribe<Object>) s -> s.onError(new IOException("offline")) : call);
        page.findViewById(R.id.video_item_image).performClick(); // the bullet list is asked for with no network
        // Restored straight away, so only calls started during the tap fail; the bullet post below
        // reaches the server and is counted.
        RxJavaHooks.setOnObservableStart(calls);
        runFor(1000);

        EditText input = ((CommentBanner) page.findViewById(R.id.comment_banner)).getComment_content_edt();
        // Even without a bullet list, the input stays a bullet box.
        assertEquals(page.getString(R.string.commentlist_danmaku_hint_str), input.getHint().toString());
        input.setText("好看的弹幕");
        page.findViewById(R.id.comment_send_text).performClick();
        waitUntil("bullet sent", () -> page.getString(R.string.commentlist_danmaku_success_str).equals(ShadowToast.getTextOfLatestToast()));
        runFor(100);
        // A bullet that was sent clears the input.
        assertEquals("", input.getText().toString());
    }

    @Test
    public void bulletListArrivingAfterThePageWasLeftStartsNothing() {
        network(ConnectivityManager.TYPE_MOBILE);
        A_VideoCommentListActivity page = open("1301", 13);
        page.findViewById(R.id.video_item_image).performClick(); // the bullet list is asked for
        controller.pause(); // leaving ends the video before the list arrives
        // settle waits until the bullet list's answer has been handled after the pause.
        settle();
        runFor(1000);
        // Zero means the bullet view never started, although its list arrived later.
        assertEquals(0, ((IDanmakuView) page.findViewById(R.id.sv_danmaku)).getCurrentTime());
    }

    /**
     * Sets the network Robolectric's ConnectivityManager reports as active. The page chooses
     * autoplay from its type: Wi-Fi plays at once, mobile waits for a tap.
     */
    private static void network(int type) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Holds the controller of the page opened last, so a test can drive its lifecycle after open
     * returns; each open replaces it.
     */
    private static ActivityController<A_VideoCommentListActivity> controller;

    /** Opens the page as the news list does, through ModuleMgr, and waits for the video to start. */
    private static A_VideoCommentListActivity open(String id, int model) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ResInfo info = new ResInfo();
        info.setId(id);
        info.setModel(model);
        ModuleMgr.doAction(host, info);
        controller = Robolectric.buildActivity(A_VideoCommentListActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        A_VideoCommentListActivity page = controller.get();
        TextView title = (TextView) page.findViewById(R.id.video_detils_title);
        // Also ends on the empty view, so open serves ids the server refuses.
        waitUntil("video details", () -> title.getText().length() > 0 || page.findViewById(R.id.m_empty_view).isShown());
        settle(); // the bullets and comments asked for with the details
        // A second of looper time takes the player past its 300 ms preparation, so it is playing.
        runFor(1000);
        return page;
    }

    /**
     * Draws the view onto a bitmap-backed canvas and returns each text the shadow canvas recorded,
     * in drawing order. An empty list means no bullet text was drawn.
     */
    private static List<String> drawn(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    /** The text of the first comment row shown. */
    private static String firstComment(View v) {
        // Depth first, children in order: the first shown expandable_text view wins, and null
        // means none is shown. The ViewGroup test in the loop condition keeps plain views from
        // being cast.
        if (v.getId() == R.id.expandable_text && v.isShown()) {
            return ((TextView) v).getText().toString();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String text = firstComment(((ViewGroup) v).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }
}
