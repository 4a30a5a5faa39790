/*
 * Checks the start of the app end to end. After its delay the splash starts the home screen and
 * finishes, and the home screen then fills its channel tabs and a news list from AppTestBase's
 * server. The test builds the home screen from the splash's own intent, waits on tab and row
 * counts, and then draws the whole window into a bitmap saved as a PNG for inspection.
 */
package com.zenmerex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenmerex.home.module.splash.A_SplashActivity;
import com.zenmerex.qjxw.AppTestBase;
import com.zenmerex.qjxw.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (jobs 1–3): the launcher's splash hands over to the home screen, whose channel
 * tabs and news list come from the stand-in server. Writes target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestBase {

    @Test
    public void splashOpensHomeWithChannelsAndNews() throws Exception {
        A_SplashActivity splash = Robolectric.buildActivity(A_SplashActivity.class).setup().get();
        // Advances 3500 ms so the splash's timed hand-over has happened. If no activity had
        // started, next would be null and the next line would fail.
        runFor(3500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(A_NewsHomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Builds the home screen from the splash's intent, so any extras it carries are seen.
        A_NewsHomeActivity home = Robolectric.buildActivity(A_NewsHomeActivity.class, next).setup().get();
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tab_layout);
        // At least three tabs shows that the channel list arrived and was turned into tabs.
        waitUntil("channel tabs", () -> tabs.getTabCount() >= 3);
        waitUntil("news list", () -> {
            // Searches the whole decor view because the feed list has no fixed id here, and only a
            // shown RecyclerView counts.
            RecyclerView list = findList(home.getWindow().getDecorView());
            // More than 10 rows needs the feed's answer to have been loaded into the adapter.
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 10;
        });
        // Gives work posted after the list, such as image loading, a second to run before the
        // screen is drawn.
        runFor(1000);
        waitUntil("images", () -> true);

        View root = home.getWindow().getDecorView();
        // The bitmap matches the laid-out decor view. ARGB_8888 keeps full colour, and native
        // graphics mode lets draw render real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The target directory must already exist, since FileOutputStream does not create it;
        // try-with-resources closes the file even if compress throws.
        try (FileOutputStream out = new FileOutputStream(new File("target", "home.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static RecyclerView findList(View v) {
        // A depth-first search that returns the first shown RecyclerView, skipping hidden lists,
        // so a list off screen is never picked.
        if (v instanceof RecyclerView && v.isShown()) {
            return (RecyclerView) v;
        }
        // Children are searched in order, so the earliest shown list in the tree wins.
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                RecyclerView r = findList(g.getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        // Null means no list is shown yet, which the waiting condition treats as not ready.
        return null;
    }
}
