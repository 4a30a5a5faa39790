/*
 * Checks the home screen's channel tabs and the news list of channel 1 against the test server.
 * startHome builds the home activity. page finds a channel's list fragment among the home news
 * fragment's child fragments. listRequests counts news_list calls in the server log, so a test can
 * prove how many pages were fetched. The list test runs first page, slider, paging to the short
 * last page, refresh and opening an article in that order, reusing one adapter and one
 * RecyclerView throughout.
 */
package com.zenmerex.libnews.module.newslist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zenmerex.home.A_NewsHomeActivity;
import com.zenmerex.libnews.module.nativenews.A_HtmlBrowserActivity;
import com.zenmerex.newsapi.domain.ResInfo;
import com.zenmerex.qjxw.AppTestBase;
import com.zenmerex.qjxw.R;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs 2 and 3: the home screen's channel tabs (news_chnl) and each channel's news list
 * (news_list, news_focus): slider, load more by 20 up to the short last page, pull to refresh,
 * a tapped item opens through ModuleMgr and shows as read.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest extends AppTestBase {

    private A_NewsHomeActivity startHome() {
        // The home activity is started with NEW_TASK and CLEAR_TOP, and setup drives it through
        // create, start and resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), A_NewsHomeActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return Robolectric.buildActivity(A_NewsHomeActivity.class, intent).setup().get();
    }

    private static F_NewsListFragment page(A_NewsHomeActivity home, long channel) {
        // the channel pages belong to the news fragment, not to the activity
        for (Fragment f : home.getSupportFragmentManager().findFragmentById(R.id.home_news).getChildFragmentManager().getFragments()) {
            // Pages whose channel is still null are skipped. The method returns null until the
            // page for the channel exists, which is why callers poll it inside waitUntil.
            if (f instanceof F_NewsListFragment && ((F_NewsListFragment) f).mChannel != null
                    && ((F_NewsListFragment) f).mChannel.getId() == channel) {
                return (F_NewsListFragment) f;
            }
        }
        return null;
    }

    private static int listRequests() {
        // Counts the log entries equal to "news_list". Only differences between two counts are
        // asserted, so earlier requests do not matter.
        return Collections.frequency(server.requests(), "news_list");
    }

    @Test
    public void channelTabsSwitchLists() {
        A_NewsHomeActivity home = startHome();
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tab_layout);
        // Four channels come from the server; the first and last tab titles are checked.
        waitUntil("channel tabs", () -> tabs.getTabCount() == 4);
        assertEquals("要闻", tabs.getTabAt(0).getText());
        assertEquals("科技", tabs.getTabAt(3).getText());

        tabs.getTabAt(1).select();
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        // Selecting tab 1 moves the pager to index 1, whose page is channel 2 with 7 items.
        waitUntil("video channel list", () -> page(home, 2) != null
                && page(home, 2).getPresenter().getAdapter().getCount() == 7);
        // a pager built in code takes touches too
        new NewsViewPager(home).onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    @Test
    public void newsListPagesRefreshesAndOpensItems() {
        A_NewsHomeActivity home = startHome();
        // The first page holds 20 items plus one header, the focus slider.
        waitUntil("first page", () -> page(home, 1) != null
                && page(home, 1).getPresenter().getAdapter().getCount() == 20
                && page(home, 1).getPresenter().getAdapter().getHeaderCount() == 1);
        settle();
        F_NewsListFragment list = page(home, 1);
        RecyclerView rv = list.getListView().getRecyclerView();
        P_NewsListPresenter.DataAdapter adapter = list.getPresenter().getAdapter();

        // the focus slider shows news_focus's first item
        runFor(100);
        // Child 0 of the RecyclerView is the header row that holds the slider.
        TextView sliderTitle = (TextView) rv.getChildAt(0).findViewById(R.id.slider_title);
        assertEquals(server.info("1001").get("title").getAsString(), sliderTitle.getText().toString());

        // scrolling to the end loads the next page (20 more asked, 8 left), then no more
        int before = listRequests();
        // Scrolling to the last adapter position asks for the next page: 20 plus the 8 left gives
        // 28. The second scroll to the end must send nothing, so the request count rises by
        // exactly one.
        rv.scrollToPosition(adapter.getItemCount() - 1);
        waitUntil("second page", () -> adapter.getCount() == 28);
        rv.scrollToPosition(adapter.getItemCount() - 1);
        runFor(100);
        assertEquals(before + 1, listRequests());
        // Collecting ids in a set proves the second page added 28 distinct items rather than
        // repeating the first page.
        Set<String> ids = new HashSet<>();
        for (ResInfo info : adapter.getAllData()) {
            ids.add(info.getId());
        }
        assertEquals(28, ids.size());

        // pull to refresh goes back to the newest 20
        list.getListView().getSwipeToRefresh().setRefreshing(true);
        // Calls the presenter directly with the spinner already showing, as a pull gesture would.
        // The list must fall back to 20 items and stop refreshing.
        list.getPresenter().onRefresh();
        waitUntil("refreshed", () -> adapter.getCount() == 20 && !list.getListView().getSwipeToRefresh().isRefreshing());
        settle(); // list and focus answer in either order; each redraws the list
        // One request more than after paging: the refresh.
        assertEquals(before + 2, listRequests());

        // tap an article: it opens through ModuleMgr and its title turns grey
        int pos = -1;
        // Finds the first item with model 2 and style 1, stopping once pos is set. If none exists,
        // pos stays -1 and getItem fails.
        for (int i = 0; i < adapter.getCount() && pos < 0; i++) {
            if (adapter.getItem(i).getModel() == 2 && adapter.getItem(i).getStyle() == 1) {
                pos = i;
            }
        }
        ResInfo item = adapter.getItem(pos);
        // pos counts data items, so pos + 1 is the adapter position after the slider header.
        rv.scrollToPosition(pos + 1);
        runFor(100);
        RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(pos + 1);
        vh.itemView.performClick();
        // The started intent is read from the shadow, because Robolectric does not launch the
        // browser.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(A_HtmlBrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(item.getId(), next.getStringExtra("id"));
        // The row is looked up again after the click, so the color is read from the view as it is
        // bound now.
        runFor(100);
        TextView title = (TextView) rv.findViewHolderForAdapterPosition(pos + 1).itemView.findViewById(R.id.tv_news_normal_title);
        assertEquals(home.getResources().getColor(R.color.news_item_text_color_read), title.getCurrentTextColor());
    }
}
