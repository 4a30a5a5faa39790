/*
 * Builds the focus-slider header for a RecyclerArrayAdapter. onCreateView inflates it, sizes it
 * from the width and the configured ratio and keeps a Holder in the view's tag, which onBindView
 * reads to refresh the title and dots. The Holder owns the ViewPager; its SliderAdapter repeats
 * the items LOOPS times, so every position is reduced modulo the item count. Auto-advance is the
 * Holder itself posted as a Runnable on the main-thread handler, only while attached, and
 * rescheduled after each step and each touch. Every part reads the same copied focusItems list,
 * which never changes after construction.
 */
package com.zenmerex.libnews.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.zenmerex.af.common.util.TimeUtils;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.module.ModuleMgr;
import com.zenmerex.libnews.utils.BizUtils;
import com.zenmerex.newsapi.domain.ResInfo;

import java.util.ArrayList;

/**
 * The focus slider at the top of a news list: a pager of cropped images with the current item's
 * title and one dot per item. It advances by itself every few seconds while it is attached and not
 * touched, and a tap opens the item (and marks it read, as a tap on a list row does).
 * A new instance is made on every refresh; the auto-advance stops when its view is detached.
 */
public class SliderItem implements RecyclerArrayAdapter.ItemView {

    /**
     * Delay between auto steps, and the wait after a finger is lifted.
     */
    private static final long AUTO_ADVANCE_MS = 4000;
    /**
     * Pages per item, so the pager can move "forward" for a long time and wrap around smoothly.
     */
    private static final int LOOPS = 200;

    /**
     * A copy of the constructor's list, so the caller's later changes don't reach the pager; null
     * becomes an empty list.
     */
    private final ArrayList<ResInfo> focusItems;
    /**
     * Shared by every Holder of this instance; each Holder removes only itself, because the Holder
     * is the posted Runnable.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SliderItem(ArrayList<ResInfo> focusItems) {
        this.focusItems = focusItems == null ? new ArrayList<ResInfo>() : new ArrayList<>(focusItems);
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.slider_item, parent, false);
        // The parent's width is 0 before it has been measured, so the screen width is used
        // instead. If the ratio integers were 1 and 2, a width of 1080 would give a height of 540.
        int width = parent.getWidth() > 0 ? parent.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
        int height = width * context.getResources().getInteger(R.integer.slider_item_ratio_height)
                / context.getResources().getInteger(R.integer.slider_item_ratio_width);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            lp.height = height;
        }
        view.setLayoutParams(lp);
        Holder holder = new Holder(view, width, height);
        // The pager's id serves as the tag key, and onBindView reads the Holder back with it.
        view.setTag(R.id.slider_pager, holder);
        return view;
    }

    @Override
    public void onBindView(View headerView) {
        Object tag = headerView.getTag(R.id.slider_pager);
        if (tag instanceof Holder) {
            Holder holder = (Holder) tag;
            // Only the title and dots are refreshed; the pager keeps its adapter and its position.
            holder.showPage(holder.pager.getCurrentItem());
        }
    }

    /**
     * A null item is ignored; the read cache is saved before ModuleMgr.doAction opens the item.
     */
    private void openItem(Context context, ResInfo info) {
        if (info == null) {
            return;
        }
        // Marked read the same way a tapped list row is.
        BizUtils.getReadCacheHashList().putInformation(info.getId(), TimeUtils.getCurrentDate(TimeUtils.dateFormatYMD));
        BizUtils.getReadCacheHashList().save();
        ModuleMgr.doAction(context, info);
    }

    /**
     * The views and the auto-advance of one created header view.
     */
    private class Holder implements View.OnAttachStateChangeListener, View.OnTouchListener, Runnable {
        final ViewPager pager;
        final TextView titleView;
        final LinearLayout dotsView;
        final int imageWidth;
        final int imageHeight;
        final int slop;
        /**
         * attached and touching together decide whether run() may move the pager.
         */
        boolean attached = false;
        boolean touching = false;
        float downX;
        float downY;

        Holder(View view, int imageWidth, int imageHeight) {
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            Context context = view.getContext();
            pager = (ViewPager) view.findViewById(R.id.slider_pager);
            titleView = (TextView) view.findViewById(R.id.slider_title);
            dotsView = (LinearLayout) view.findViewById(R.id.slider_dots);
            slop = ViewConfiguration.get(context).getScaledTouchSlop();
            // Keeps the pager from restoring a saved position over the middle start set below.
            pager.setSaveEnabled(false);
            // Dots are added before anything calls showPage, because showPage colors only the dot
            // children that already exist.
            initDots(context);
            pager.setAdapter(new SliderAdapter(this));
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    showPage(position);
                }
            });
            if (focusItems.size() > 1) {
                // Starts in the middle so the pager can go far in both directions: with 5 items
                // and LOOPS 200 there are 1000 pages, and the start, 500, is item 0.
                pager.setCurrentItem(focusItems.size() * (LOOPS / 2), false);
            }
            pager.setOnTouchListener(this);
            view.addOnAttachStateChangeListener(this);
            // Sets the first title and dot colors directly, which also covers a single item, where
            // no page is ever selected.
            showPage(pager.getCurrentItem());
        }

        private void initDots(Context context) {
            dotsView.removeAllViews();
            // Fewer than two items need no dots, so the row is hidden.
            if (focusItems.size() < 2) {
                dotsView.setVisibility(View.GONE);
                return;
            }
            dotsView.setVisibility(View.VISIBLE);
            // Dots are 6 dp wide with 3 dp on each side, converted with the density rounding of
            // dip2px.
            int size = ToolbarPoPWindow.dip2px(context, 6);
            int margin = ToolbarPoPWindow.dip2px(context, 3);
            for (int i = 0; i < focusItems.size(); i++) {
                View dot = new View(context);
                LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(size, size);
                dlp.setMargins(margin, 0, margin, 0);
                dot.setLayoutParams(dlp);
                dotsView.addView(dot);
            }
        }

        void showPage(int position) {
            if (focusItems.isEmpty()) {
                return;
            }
            // Maps a looped page to its item: page 503 with 5 items is item 3.
            int index = position % focusItems.size();
            titleView.setText(focusItems.get(index).getTitle());
            Context context = titleView.getContext();
            for (int i = 0; i < dotsView.getChildCount(); i++) {
                // A new oval is made for every dot on every page change, filled with the selected
                // or the normal color.
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.OVAL);
                shape.setColor(ContextCompat.getColor(context, i == index
                        ? R.color.slider_item_dot_selected : R.color.slider_item_dot_normal));
                dotsView.getChildAt(i).setBackground(shape);
            }
        }

        void scheduleAdvance() {
            // Removing first keeps at most one pending step per Holder, however often this is
            // called: on attach, after each step and at the end of each touch.
            handler.removeCallbacks(this);
            if (attached && focusItems.size() > 1) {
                handler.postDelayed(this, AUTO_ADVANCE_MS);
            }
        }

        /**
         * One auto-advance step.
         */
        @Override
        public void run() {
            // While a finger is down the step is skipped, but the next one is still scheduled
            // below.
            if (attached && !touching && focusItems.size() > 1) {
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            }
            scheduleAdvance();
        }

        @Override
        public void onViewAttachedToWindow(View v) {
            attached = true;
            scheduleAdvance();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            attached = false;
            // Only removes the pending step; scheduleAdvance posts nothing until the view is
            // attached again.
            handler.removeCallbacks(this);
        }

        /**
         * Keeps the outer channel pager and the list from taking a horizontal swipe that started
         * on the slider, while a mostly vertical drag still scrolls the list. The auto-advance
         * waits while a finger is down.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    touching = true;
                    downX = event.getX();
                    downY = event.getY();
                    // Claimed already on down, before the direction is known, so no ancestor
                    // intercepts the first horizontal moves.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = Math.abs(event.getX() - downX);
                    float dy = Math.abs(event.getY() - downY);
                    // Given back only once the vertical travel passes the slop and exceeds the
                    // horizontal travel.
                    if (dy > slop && dy > dx) {
                        // A vertical drag belongs to the list.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touching = false;
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    // Restarts the full wait, so a step never follows right after a release.
                    scheduleAdvance();
                    break;
                default:
                    break;
            }
            // Returning false leaves every event to the ViewPager, so swiping and the image clicks
            // still work.
            return false;
        }
    }

    private class SliderAdapter extends PagerAdapter {
        private final Holder holder;

        SliderAdapter(Holder holder) {
            this.holder = holder;
        }

        @Override
        public int getCount() {
            // With one item there is one page and no looping; with none there are no pages.
            return focusItems.size() > 1 ? focusItems.size() * LOOPS : focusItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final ResInfo info = focusItems.get(position % focusItems.size());
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(ContextCompat.getColor(container.getContext(), R.color.slider_item_image_bg));
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Asks for an image cropped to the header's size; nothing is loaded when no URL comes
            // back, and the background color shows.
            String url = BizUtils.getCropImageUrl(holder.imageWidth, holder.imageHeight, info.getImage());
            if (url != null && url.length() > 0) {
                Glide.with(container.getContext()).load(url).centerCrop().into(imageView);
            }
            // The item is bound per page, so a tap opens the item on that page whatever page is
            // current.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openItem(v.getContext(), info);
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // Clears Glide's request for the view before the view leaves the container.
            Glide.clear(view);
            container.removeView(view);
        }
    }
}
