/*
 * Exercises the audio page and S_AudioService together under Robolectric. Each test opens the page
 * through ModuleMgr's routing (route, then open), and startedService builds the service from the
 * intent the page started, because Robolectric leaves creating it to the test. The page and that
 * service then share one MediaPlayer, whose shadow the tests pause, fail or stall. Network type,
 * call state and notification taps are driven through shadows, while runFor and waitUntil from
 * AppTestBase let the main looper deliver the resulting callbacks. noService runs before and after
 * every test so that no service instance or network setting carries over.
 */
package com.zenmerex.libnews.module.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmerex.libnews.NewsSDK;
import com.zenmerex.libnews.module.ModuleMgr;
import com.zenmerex.libnews.module.nativenews.A_HtmlBrowserActivity;
import com.zenmerex.libnews.module.nativenews.F_HtmlBrowserFragment;
import com.zenmerex.libnews.module.nativenews.WebInterface;
import com.zenmerex.newsapi.domain.ResInfo;
import com.zenmerex.newsapi.domain.news.ResAudio;
import com.zenmerex.qjxw.AppTestBase;
import com.zenmerex.qjxw.R;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/**
 * Job 13, the audio page (ModuleMgr model 22), and job 14, its playback in S_AudioService with the
 * notification; then the network and error rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioPageTest extends AppTestBase {

    /**
     * Shared by the shadows that set the network and phone state and record started services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controller of the page last opened by open(); kept so a test can drive that page's lifecycle
     * by hand, as the notification test does when it destroys the page.
     */
    private ActivityController<A_AudioActivity> page;

    /** As in a new process, no service runs (the JVM keeps statics between tests); on Wi-Fi. */
    @Before
    @After
    public void noService() throws Exception {
        // A service left by an earlier test gets one more start command, with a null intent,
        // before its reference is dropped.
        if (S_AudioService.getInstance() != null) {
            S_AudioService.getInstance().onStartCommand(null, 0, 0);
        }
        // The private static field is cleared by reflection, so the next test begins with no
        // instance held there.
        Field service = S_AudioService.class.getDeclaredField("s_audioService");
        service.setAccessible(true);
        service.set(null, null);
        network(ConnectivityManager.TYPE_WIFI);
        // Registers 600000 ms of audio with a 400 ms preparation delay for this url; the 600 ms
        // run in startedService outlasts that delay, and the duration is what the page shows as
        // 10:00.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.newsportal.example/audio/2201.mp3"),
                new ShadowMediaPlayer.MediaInfo(600000, 400));
    }

    @Test
    public void audioPagePlaysSeeksAndOffersItsMenu() {
        A_AudioActivity a = open("2201");
        S_AudioService s = startedService();
        assertEquals("早间新闻播报", text(a, R.id.audio_title_tv));
        assertEquals("3" + a.getString(R.string.photos_comment), text(a, R.id.toolbar_comment));
        // startedService has already run 600 ms, past the 400 ms preparation, so the player has
        // prepared and started.
        assertTrue(s.mediaIsPlaying());
        assertEquals("10:00", text(a, R.id.tv_audio_all_time));
        // The play time leaves its default text only once the service begins reporting progress.
        waitUntil("time shown", () -> !text(a, R.id.tv_audio_play_time).equals(a.getString(R.string.video_long_default)));

        a.findViewById(R.id.iv_audio_pause).performClick();
        assertFalse(s.mediaIsPlaying());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_audio_start).getVisibility());
        View bar = a.findViewById(R.id.audio_controller_progress);
        // Centre of the track between the paddings: a tap here seeks to half the duration, 300000
        // of 600000 ms, checked below within 5000 ms.
        float middle = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make one tap; y = 5 falls inside the bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, middle, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, middle, 5, 0));
        runFor(100);
        // The seek resumes play even though it was paused just before.
        assertTrue(s.mediaIsPlaying());
        assertEquals(300000, s.mediaGetCurrentPosition(), 5000);

        ListView menu = more(a);
        // Three entries: 0 shows the comment banner, 1 a dialog, 2 favorites id 2201.
        assertEquals(3, menu.getCount());
        shadowOf(menu).performItemClick(0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.comment_banner).getVisibility());
        // Each pick closes the popup, so more() is called again to open it and read the new latest
        // popup.
        shadowOf(more(a)).performItemClick(1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(more(a)).performItemClick(2);
        assertTrue(NewsSDK.Default.getIDoFavorite().hasFavorited("2201"));
    }

    @Test
    public void playbackOutlivesThePageAndAnswersItsNotification() {
        A_AudioActivity a = open("2201");
        S_AudioService s = startedService();
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        // A ringing call pauses playback; going back to idle does not resume it, so the start
        // button is tapped.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        assertFalse(s.mediaIsPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        a.findViewById(R.id.iv_audio_start).performClick();
        assertTrue(s.mediaIsPlaying());

        a.finish();
        // runFor(2000) lets any delayed teardown of the page run; playback must go on because the
        // service, not the page, holds the player.
        page.pause().stop().destroy();
        runFor(2000);
        assertTrue(s.mediaIsPlaying());
        Notification n = shadowOf(s).getLastForegroundNotification();
        // contentView is a RemoteViews; applying it inflates real views whose text can be read and
        // whose buttons can be clicked.
        View shown = n.contentView.apply(app, null);
        assertEquals("早间新闻播报", ((TextView) shown.findViewById(R.id.tv_custom_song_name)).getText().toString());
        // The notification's play button toggles, so playing turns to paused.
        shown.findViewById(R.id.btn_custom_play).performClick();
        runFor(100);
        assertFalse(s.mediaIsPlaying());

        // The notification's content intent reopens the audio page; the wait ends once the service
        // has taken the new page's audio view.
        Intent tap = shadowOf(shadowOf(s).getLastForegroundNotification().contentIntent).getSavedIntent();
        A_AudioActivity again = Robolectric.buildActivity(A_AudioActivity.class, tap).setup().get();
        waitUntil("page again", () -> s.getV_djAudioView() == again.findViewById(R.id.detailAudioView));
        // The reopened page reflects the paused state by showing the start button.
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_audio_start).getVisibility());

        // The pause may have posted a newer notification, so the latest one is inflated again.
        shown = shadowOf(s).getLastForegroundNotification().contentView.apply(app, null);
        shown.findViewById(R.id.btn_custom_close).performClick();
        runFor(100);
        assertTrue(s.mediaIsStop());
        assertTrue(shadowOf(s).isForegroundStopped());
    }

    @Test
    public void articleAudioNotificationReopensTheArticle() {
        // Model 2 routes to the native article page rather than the audio page.
        A_HtmlBrowserActivity article = Robolectric.buildActivity(A_HtmlBrowserActivity.class, route("1001", 2)).setup().get();
        WebView web = ((F_HtmlBrowserFragment) article.getSupportFragmentManager().findFragmentById(R.id.fragment)).mWebView;
        waitUntil("article", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        ((WebInterface) shadowOf(web).getJavascriptInterface("zenmerex")).batch("[{\"name\":\"openAudioPlayer\",\"paras\":"
                + "{\"url\":\"http://media.newsportal.example/audio/2201.mp3\",\"title\":\"早间新闻播报\"}}]", 0);
        S_AudioService s = startedService();
        assertTrue(s.mediaIsPlaying());

        // For audio started from an article, the notification reopens that article, which shows
        // its own audio view.
        Intent tap = shadowOf(shadowOf(s).getLastForegroundNotification().contentIntent).getSavedIntent();
        A_HtmlBrowserActivity again = Robolectric.buildActivity(A_HtmlBrowserActivity.class, tap).setup().get();
        WebView shown = ((F_HtmlBrowserFragment) again.getSupportFragmentManager().findFragmentById(R.id.fragment)).mWebView;
        waitUntil("article again", () -> shadowOf(shown).getLastLoadDataWithBaseURL() != null);
        assertEquals(View.VISIBLE, again.findViewById(R.id.webAudioView).getVisibility());
        again.findViewById(R.id.ic_favorite).performClick();
        assertTrue(NewsSDK.Default.getIDoFavorite().hasFavorited("1001"));
    }

    @Test
    public void mobileDataAndMissingAudio() {
        // On mobile data the page's playback does not start and the no-Wi-Fi toast shows.
        network(ConnectivityManager.TYPE_MOBILE);
        A_AudioActivity a = open("2201");
        S_AudioService s = startedService();
        assertEquals(a.getString(R.string.video_no_wifi), ShadowToast.getTextOfLatestToast());
        assertFalse(s.mediaIsPlaying());
        network(ConnectivityManager.TYPE_WIFI);
        a.findViewById(R.id.iv_audio_start).performClick();
        // 600 ms outlasts the 400 ms preparation delay.
        runFor(600);
        assertTrue(s.mediaIsPlaying());
        // The service keeps its own reading of the network type; the test waits for it to show
        // Wi-Fi before switching, then expects the pause and the toast again.
        waitUntil("a second on Wi-Fi", () -> s.getWifiState() == S_AudioService.TYPE_WIFI);
        // Clears the first toast so the assertion below sees a newly shown one.
        ShadowToast.reset();
        network(ConnectivityManager.TYPE_MOBILE);
        waitUntil("paused on mobile data", () -> !s.mediaIsPlaying());
        assertEquals(a.getString(R.string.video_no_wifi), ShadowToast.getTextOfLatestToast());

        // An unknown id shows the error text, hides the more menu and starts no service;
        // startedService already took the first page's start, so any start here would still be
        // queued.
        A_AudioActivity missing = open("9999");
        assertEquals("音频不存在", text(missing, R.id.tv_neterror));
        assertFalse(missing.getToolbar().getMenu().findItem(R.id.menu_more).isVisible());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void playerErrorsReleaseThePlayer() {
        A_AudioActivity a = open("2201");
        S_AudioService s = startedService();
        // as on a device, a call that the error state does not take fails
        ShadowMediaPlayer player = shadowOf(s.getMediaPlayer());
        // With ASSERT, any call the player's current state does not allow throws, so the error
        // handling must release the player without such calls; END means released.
        player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // The toast depends on the network at the moment of the error: none gives toast_net_error,
        // Wi-Fi below gives audio_fail.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        player.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertEquals(a.getString(R.string.toast_net_error), ShadowToast.getTextOfLatestToast());

        network(ConnectivityManager.TYPE_WIFI);
        a.findViewById(R.id.iv_audio_start).performClick();
        runFor(600);
        assertTrue(s.mediaIsPlaying());
        // Starting after a release gives the service a new MediaPlayer, so its shadow is read
        // afresh.
        ShadowMediaPlayer again = shadowOf(s.getMediaPlayer());
        again.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        again.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertEquals(ShadowMediaPlayer.State.END, again.getState());
        assertEquals(a.getString(R.string.audio_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondStartReleasesTheFirstPlayerAndKeepsOneStallCheck() {
        TestScheduler clock = new TestScheduler();
        // The stall check's interval now advances only with clock.advanceTimeBy, one second at a
        // time.
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        try {
            String url = "http://media.newsportal.example/audio/stalled.mp3";
            // A preparation delay of -1 means preparation never completes.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, -1));
            ResAudio audio = new ResAudio();
            audio.setId("2201");
            audio.setModel(22);
            audio.setTitle("早间新闻播报");
            audio.setSourceurl(url);
            // The service is built directly from a ResAudio extra, so no page is involved.
            ServiceController<S_AudioService> service = Robolectric.buildService(S_AudioService.class,
                    new Intent(app, S_AudioService.class).putExtra("ResAudio", audio)).create().startCommand(0, 1);
            MediaPlayer first = service.get().getMediaPlayer();
            // A second start command on the same service must release the first player.
            service.startCommand(0, 2);
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

            // the load never ends: reported once 16 checks, a second apart, found no progress
            ShadowToast.reset();
            for (int i = 1; i <= 16; i++) {
                clock.advanceTimeBy(1, TimeUnit.SECONDS);
                // runFor(0) lets the main looper deliver what the tick posted. The per-second
                // assertion pins the toast to exactly the sixteenth check: an earlier toast fails
                // with its second in the message.
                runFor(0);
                assertEquals("after " + i + " s", i == 16, ShadowToast.getLatestToast() != null);
            }
        } finally {
            // Removes the hook so later tests get the normal computation scheduler.
            RxJavaHooks.setOnComputationScheduler(null);
        }
    }

    @Test
    public void pageLeftBeforeItsAudioArrivedLeavesThePlaybackAlone() {
        open("2201");
        S_AudioService s = startedService();
        // A second page for the same audio is destroyed before its data loads; settle runs what is
        // left pending, and the first page's playback must continue.
        Robolectric.buildActivity(A_AudioActivity.class, route("2201", 22)).create().start().resume().pause().stop().destroy();
        settle();
        assertTrue(s.mediaIsPlaying());
    }

    /** The intent with which a list item of this id and model opens its page (ModuleMgr). */
    private static Intent route(String id, int model) {
        // A bare activity serves as the caller; ModuleMgr.doAction records its start on this
        // activity's shadow, which is returned.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ResInfo info = new ResInfo();
        info.setId(id);
        info.setModel(model);
        ModuleMgr.doAction(list, info);
        return shadowOf(list).getNextStartedActivity();
    }

    private A_AudioActivity open(String id) {
        // setup runs create through resume; the controller is kept in page.
        page = Robolectric.buildActivity(A_AudioActivity.class, route(id, 22)).setup();
        // && binds tighter than ||: the wait ends either when the title exists or when the error
        // text exists and is shown.
        waitUntil("audio", () -> page.get().findViewById(R.id.audio_title_tv) != null
                || page.get().findViewById(R.id.tv_neterror) != null && page.get().findViewById(R.id.tv_neterror).isShown());
        return page.get();
    }

    /** The system creates the service that the page started; Robolectric leaves that to the test. */
    private S_AudioService startedService() {
        // Takes the queued start intent the page sent; startId 1, then 600 ms so that the player
        // finishes its 400 ms preparation.
        S_AudioService s = Robolectric.buildService(S_AudioService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        runFor(600);
        return s;
    }

    private ListView more(A_AudioActivity a) {
        // The menu item opens a popup, whose list is read from the latest popup window.
        shadowOf(a).clickMenuItem(R.id.menu_more);
        return (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.toolbar_pop_list);
    }

    private void network(int type) {
        // A connected, available network of the given type with subtype 0.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
