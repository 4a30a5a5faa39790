/*
 * Shows two tabs of comment lists in a ViewPager kept in step with a RadioGroup. The root view is
 * inflated once and returned again if onCreateView runs again. Each page is an
 * F_MyCommentListFragment built lazily by createFragmentByIndex with its index under "idx", which
 * the list uses to tell the tabs apart. Tapping a radio button scrolls the pager, and swiping the
 * pager checks the matching button.
 */
package com.zenmerex.home.module.mycomment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.zenmerex.gaf.mvp.bijection.BeamFragment;
import com.zenmerex.gaf.mvp.bijection.RequiresPresenter;
import com.zenmerex.home.R;

@RequiresPresenter(P_MyCommentPresenter.class)
public class F_MyCommentFragment extends BeamFragment<P_MyCommentPresenter>
{
    /**
     * Page count, also used as the offscreen limit.
     */
    public static final int MAX_FRAGMENT = 2;

    private F_MyCommentListFragment mMyCommentFragment = null;
    private F_MyCommentListFragment mReplyMeFragment = null;
    private ViewPager mViewPager;
    private RadioGroup radioGroup;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Caches the inflated root, so a second onCreateView returns the same views and listeners
        // instead of inflating again.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.f_mycomment, null);
            initRootView();
        }
        return rootView;
    }

    private void initRootView()
    {
        mViewPager = (ViewPager) rootView.findViewById(R.id.mViewPager);

        radioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                selectFragmentByButtonID(checkedId);
            }

        });

        // The pages are this fragment's children, so they come and go with it.
        MainAdapter mMainAdapter = new MainAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mMainAdapter);
        // With only two pages, a limit of two keeps both list fragments attached once they are
        // created.
        mViewPager.setOffscreenPageLimit(MAX_FRAGMENT);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged(int scrollState)
            {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // Position 0 checks button_1 and any other position checks button_2; checking
                // fires onCheckedChanged, which asks the pager for the page it already shows.
                if (position == 0)
                {
                    radioGroup.check(R.id.button_1);
                }
                else
                {
                    radioGroup.check(R.id.button_2);
                }

            }
        });
        // Opens on the first page without animation.
        mViewPager.setCurrentItem(0, false);
    }

    /**
     * An id other than button_1 or button_2 leaves the pager where it is.
     */
    public void selectFragmentByButtonID(int checkedId)
    {
        if (checkedId == R.id.button_1)
        {
            mViewPager.setCurrentItem(0, true);
        }
        else if (checkedId == R.id.button_2)
        {
            mViewPager.setCurrentItem(1, true);
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only when its manager holds no fragment for that position
     * yet.
     */
    private class MainAdapter extends FragmentPagerAdapter
    {

        public MainAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int index)
        {
            return createFragmentByIndex(index);
        }

        @Override
        public int getCount()
        {
            return MAX_FRAGMENT;
        }

    }

    /**
     * Index 0 gives the my-comments list and any other index the replies list; each is built once
     * and cached in its field, so later calls return the same instance, and the bundle is attached
     * only when it is first built.
     */
    public Fragment createFragmentByIndex(int index)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("idx", index);
        if (index == 0)
        {
            if (mMyCommentFragment == null)
            {
                mMyCommentFragment = new F_MyCommentListFragment();
                mMyCommentFragment.setArguments(bundle);
            }
            return mMyCommentFragment;
        }
        else
        {
            if (mReplyMeFragment == null)
            {
                mReplyMeFragment = new F_MyCommentListFragment();
                mReplyMeFragment.setArguments(bundle);
            }
            return mReplyMeFragment;
        }
    }
}
