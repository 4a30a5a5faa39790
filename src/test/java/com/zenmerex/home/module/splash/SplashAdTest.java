/*
 * Drives the splash screen under Robolectric against the test server from AppTestBase. In the
 * first test, once the ad label shows and the splash image has a drawable, a tap must start the
 * home activity and finish the splash. The home activity built from that same intent must then at
 * once start the web browser with the ad's url and id. The second test removes the network and
 * checks that the splash goes home on its own without a news_ad request appearing in the server's
 * log.
 */
package com.zenmerex.home.module.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import com.zenmerex.home.A_NewsHomeActivity;
import com.zenmerex.libnews.module.normalweb.A_WebBrowserActivity;
import com.zenmerex.qjxw.AppTestBase;
import com.zenmerex.qjxw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 1: the splash shows the ad from news_ad; tapping an ad with a link opens the home screen
 * with the ad, and the home screen opens the ad's page through ModuleMgr.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest extends AppTestBase {

    @Test
    public void tappedAdOpensItsPageThroughHome() {
        // A first launch loads the classes: under Robolectric that takes longer than the
        // splash's 1.9 s wait for news_ad.
        Robolectric.buildActivity(A_SplashActivity.class).setup().destroy();

        // Built after the warm-up launch so that the ad request can be answered within the
        // splash's wait.
        A_SplashActivity splash = Robolectric.buildActivity(A_SplashActivity.class).setup().get();
        View label = splash.findViewById(R.id.tv_ad);
        // The ad arrives asynchronously; waitUntil keeps the looper running until the label turns
        // visible, where an immediate check would fail.
        waitUntil("ad shown", () -> label.getVisibility() == View.VISIBLE);
        assertNotNull(((ImageView) splash.findViewById(R.id.iv_splash)).getDrawable());

        splash.findViewById(R.id.iv_splash).performClick();
        // The home intent is the first start the splash recorded, and it carries the ad on to the
        // home screen.
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(A_NewsHomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Home must be built with the splash's own intent: only then does it get the ad and start
        // its page, which is read from this activity's shadow next.
        A_NewsHomeActivity homeActivity = Robolectric.buildActivity(A_NewsHomeActivity.class, home).setup().get();
        Intent page = shadowOf(homeActivity).getNextStartedActivity();
        assertEquals(A_WebBrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.newsportal.example/page/ad.html", page.getStringExtra("url"));
        assertEquals("9001", page.getStringExtra("id"));
    }

    @Test
    public void offlineWithoutCachedAdGoesStraightHome() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as no connection at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The server log still holds requests from earlier tests, so only entries after this index
        // belong to this launch.
        int requests = server.requests().size();
        A_SplashActivity splash = Robolectric.buildActivity(A_SplashActivity.class).setup().get();
        waitUntil("home", () -> splash.isFinishing());
        assertEquals(A_NewsHomeActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The sublist from the recorded size to the current size is exactly what this launch
        // requested, and news_ad must not be among it.
        assertFalse(server.requests().subList(requests, server.requests().size()).contains("news_ad"));
    }
}
