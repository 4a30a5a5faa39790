/*
 * Plays one long scenario on the home screen. It registers a 95-second fake media source for item
 * 1301, starts the home activity, finds the list on screen and the adapter row holding that item,
 * and taps its image. It then checks the inline player through scrolling, floating, rotation,
 * pause, seek, close and the hand-off to the video page. The fields controller, list and row are
 * set inside the test and read by image and rotate, so those helpers work only after the list has
 * been found and the row chosen.
 */
package com.zenmerex.libnews.module.newslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.zenmerex.home.A_NewsHomeActivity;
import com.zenmerex.libnews.module.videonewsdetail.A_VideoCommentListActivity;
import com.zenmerex.newsapi.domain.ResInfo;
import com.zenmerex.qjxw.AppTestBase;
import com.zenmerex.qjxw.R;

import io.vov.vitamio.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Job 4: a tap on a video row's image in the home news list plays the video over it; the player
 * follows the list, floats when the row scrolls off, goes full screen in landscape, pauses, seeks
 * and closes; tapping the row opens the video page where the list left off.
 */
@RunWith(RobolectricTestRunner.class)
public class ListVideoTest extends AppTestBase {

    /**
     * Kept so that rotate sends its configuration changes to the same activity instance that the
     * test drives.
     */
    private ActivityController<A_NewsHomeActivity> controller;
    private RecyclerView list;
    private int row;

    @Test
    public void videoRowPlaysInlineAndFollowsTheList() throws Exception {
        // ShadowMediaPlayer plays only sources registered beforehand. Here 95000 is the duration
        // in ms and 300 the prepare delay in ms; the later 47500 seek midpoint and the 500 ms wait
        // on the video page rely on these.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.newsportal.example/video/1301.mp4?uricode=v1301"),
                new ShadowMediaPlayer.MediaInfo(95000, 300));
        controller = Robolectric.buildActivity(A_NewsHomeActivity.class).setup();
        A_NewsHomeActivity home = controller.get();
        // The system applies the manifest's screenOrientation; Robolectric leaves it unspecified.
        home.setRequestedOrientation(home.getPackageManager().getActivityInfo(home.getComponentName(), 0).screenOrientation);
        // The assignment inside the condition stores the first shown RecyclerView on every poll,
        // because the list can be rebuilt while loading. More than 10 items means the first page
        // has arrived.
        waitUntil("news list", () -> (list = shownList(home.getWindow().getDecorView())) != null
                && list.getAdapter() != null && list.getAdapter().getItemCount() > 10);
        settle(); // a later focus answer redraws the list, which closes its video
        RecyclerArrayAdapter<ResInfo> adapter = (RecyclerArrayAdapter<ResInfo>) list.getAdapter();
        // Adapter positions count header views before data, so the data index is shifted by
        // getHeaderCount. If the id appears twice the last match wins; if it is absent, row keeps
        // its default of 0.
        for (int i = 0; i < adapter.getCount(); i++) {
            if ("1301".equals(adapter.getItem(i).getId())) {
                row = i + adapter.getHeaderCount();
            }
        }
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(row, 40);
        // The row was scrolled to 40 px below the top. This wait lets layout bind it, so that
        // findViewHolderForAdapterPosition in image does not return null.
        runFor(100);

        image().performClick();
        runFor(1000);
        View player = home.findViewById(R.id.listVideoView);
        VideoView video = (VideoView) player.findViewById(R.id.surface_view);
        View box = player.findViewById(R.id.video_rl);
        assertTrue(video.isPlaying());
        // The player is a separate view laid over the row image, so an equal screen position and
        // size proves it was placed on the tapped row.
        assertOver(image(), box);

        // A 100 px scroll keeps the row on screen, and the player must move with it.
        list.scrollBy(0, 100);
        runFor(600);
        assertOver(image(), box);

        // 2000 px pushes the row off screen. The player must switch to its floating view, narrower
        // than three quarters of the list, and keep playing. Scrolling back returns it over the
        // image.
        list.scrollBy(0, 2000);
        runFor(600);
        assertEquals(View.VISIBLE, player.findViewById(R.id.iv_video_float_ll).getVisibility());
        assertTrue(box.getWidth() < list.getWidth() * 3 / 4);
        assertTrue(video.isPlaying());
        list.scrollBy(0, -2000);
        runFor(600);
        assertOver(image(), box);

        // The rotate button only requests landscape. Robolectric does not change the configuration
        // by itself, so rotate applies it before any sizes are read.
        player.findViewById(R.id.rl_video_rotate).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, home.getRequestedOrientation());
        rotate("land", Configuration.ORIENTATION_LANDSCAPE);
        // In full screen the box spans the whole window width and the home tabs are hidden;
        // rotating back restores both.
        assertEquals(home.getWindow().getDecorView().getWidth(), box.getWidth());
        assertEquals(View.GONE, home.findViewById(R.id.home_tabs).getVisibility());
        player.findViewById(R.id.rl_video_rotate).performClick();
        rotate("port", Configuration.ORIENTATION_PORTRAIT);
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_tabs).getVisibility());
        assertOver(image(), box);

        player.findViewById(R.id.iv_video_pause_start).performClick();
        long paused = video.getCurrentPosition();
        runFor(2000);
        assertFalse(video.isPlaying());
        assertEquals(paused, video.getCurrentPosition());

        View bar = player.findViewById(R.id.media_controller_progress);
        // The middle of the bar's track, excluding padding. With the 95000 ms duration that is
        // 47500 ms, which is checked below with a 2000 ms tolerance.
        float middle = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point and time act as a tap on the seek bar. Playback is
        // expected to resume after it.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, middle, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, middle, 5, 0));
        runFor(100);
        assertTrue(video.isPlaying());
        assertEquals(47500, video.getCurrentPosition(), 2000);

        // Closing hides the whole player view and stops playback.
        player.findViewById(R.id.iv_video_close).performClick();
        assertEquals(View.GONE, player.getVisibility());
        assertFalse(video.isPlaying());

        // Played again, then the row itself is tapped: the video page goes on from there.
        image().performClick();
        // Three seconds of playback, so the video page can be shown to continue from 2500 ms or
        // later rather than from the start.
        runFor(3000);
        // Tapping the row itself rather than its image hides the inline player and starts the
        // video page. Robolectric does not launch that page, so it is built from the captured
        // intent.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        assertEquals(View.GONE, player.getVisibility());
        A_VideoCommentListActivity page = Robolectric.buildActivity(A_VideoCommentListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        VideoView detail = (VideoView) page.findViewById(R.id.surface_view);
        settle();
        runFor(500); // the player prepares in 300 ms
        assertTrue(detail.isPlaying());
        assertTrue(detail.getCurrentPosition() >= 2500);
    }

    /**
     * Depth-first search of the view tree that returns the first RecyclerView that is shown. A
     * RecyclerView that is not shown is not returned, but its children are still searched. Returns
     * null when nothing matches.
     */
    private static RecyclerView shownList(View v) {
        if (v instanceof RecyclerView && v.isShown()) {
            return (RecyclerView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = shownList(((ViewGroup) v).getChildAt(i));
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    /**
     * Looks the row up by adapter position each time, because the recycler may rebind or replace
     * views. It throws a NullPointerException if the row is not laid out.
     */
    private View image() {
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.iv_video_img);
    }

    /**
     * Adds the resource qualifier so that layouts for the new orientation are chosen. It copies
     * the current configuration with only the orientation changed and hands it to the controller,
     * which applies it to the activity.
     */
    private void rotate(String qualifier, int orientation) {
        RuntimeEnvironment.setQualifiers("+" + qualifier);
        Configuration config = new Configuration(controller.get().getResources().getConfiguration());
        config.orientation = orientation;
        controller.configurationChange(config);
        runFor(600);
    }

    /**
     * Both views are reduced to one "x,y WxH" string, so a failure message shows the image's and
     * the box's position and size side by side.
     */
    private static void assertOver(View image, View box) {
        int[] a = new int[2];
        int[] b = new int[2];
        image.getLocationOnScreen(a);
        box.getLocationOnScreen(b);
        assertEquals(a[0] + "," + a[1] + " " + image.getWidth() + "x" + image.getHeight(),
                b[0] + "," + b[1] + " " + box.getWidth() + "x" + box.getHeight());
    }
}
