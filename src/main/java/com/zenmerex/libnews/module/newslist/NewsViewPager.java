/*
 * A ViewPager that keeps the selected tab centred in a horizontally scrolling tab strip and lets
 * pages be swiped only in portrait. init must be called with the tab layout and its scroll
 * container before any page is selected, since tabScroll reads both fields and the selection
 * listener is added only there.
 */
package com.zenmerex.libnews.module.newslist;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.zenmerex.af.common.util.ScreenUtils;

public class NewsViewPager extends ViewPager {
    private Context context;
    private TabLayout tabLayout;
    private HorizontalScrollView tab_scroll;

    public NewsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void init(TabLayout tabLayout, HorizontalScrollView tab_scroll) {
        this.tabLayout = tabLayout;
        this.tab_scroll = tab_scroll;
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabScroll(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {


            }
        });
    }

    public NewsViewPager(Context context) {
        super(context);
        this.context = context;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // The context must be a FragmentActivity. In any orientation other than portrait the pager
        // never intercepts touches, so swiping between pages is off.
        return ((FragmentActivity) context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && super.onInterceptTouchEvent(motionEvent);
    }


    private boolean tabScroll(int tab_postion) {
        boolean isFull = true;
        // The first child of the TabLayout is taken as the strip holding one view per tab, in tab
        // order.
        ViewGroup slidingTabStrip = (ViewGroup) tabLayout.getChildAt(0);
        int scrollpo = 0;
        int sumall = 0;
        // sumall gathers the measured widths of tabs 0 up to and including the selected one.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View tvTab = slidingTabStrip.getChildAt(i);
            int width = tvTab.getMeasuredWidth();
            int left = tvTab.getLeft();
            sumall += width;
            // Layout width is only used when the tab has not been measured yet
            int fallbackWidth = 0;
            if (width == 0) fallbackWidth = tvTab.getWidth();
            if (i == tab_postion) {
                // For a measured tab with a known position, its centre is scrolled to the screen
                // centre: left 600, width 200 and screen 1080 give 600 + 100 - 540 = 160.
                if (width != 0 && left > 0) {
                    scrollpo = left + (width / 2) - (ScreenUtils.getScreenWidth(getContext()) / 2);
                } else {
                    isFull = false;
                    // Otherwise the offset is estimated from the summed widths plus layout width
                    // times (index + 1), and false marks it as an estimate; HorizontalScrollView
                    // clamps a negative offset to its start.
                    scrollpo = sumall + fallbackWidth * (tab_postion + 1) - (ScreenUtils.getScreenWidth(getContext()) / 2);
                }
                break;
            }
        }

        // If the position is past the last tab, the loop ends without a match and the strip
        // scrolls back to 0.
        tab_scroll.smoothScrollTo(scrollpo, 0);
        return isFull;
    }
}
