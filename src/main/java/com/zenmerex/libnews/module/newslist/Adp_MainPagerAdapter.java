/*
 * Supplies one news-list fragment per channel to a ViewPager. Each fragment gets its channel
 * through the "fChannel" argument, and the channel title becomes the tab label.
 */
package com.zenmerex.libnews.module.newslist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zenmerex.newsapi.domain.ResChannel;

import java.util.ArrayList;

public class Adp_MainPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<ResChannel> sub = null;

    public Adp_MainPagerAdapter(FragmentManager fm, ArrayList<ResChannel> sub) {
        super(fm);
        // The list is kept as given, not copied, so the page count and titles always follow its
        // current contents.
        this.sub = sub;
    }

    @Override
    public Fragment getItem(int position) {
        F_NewsListFragment newsListFragment = new F_NewsListFragment();
        Bundle bundle = new Bundle();
        // This key must match the one F_NewsListFragment reads in onCreateView.
        bundle.putSerializable("fChannel", sub.get(position));
        newsListFragment.setArguments(bundle);
        return newsListFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return sub.get(position).getTitle();
    }

    @Override
    public int getCount() {
        return sub.size();
    }
}
