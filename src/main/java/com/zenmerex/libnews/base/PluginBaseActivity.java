package com.zenmerex.libnews.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.zenmerex.gaf.mvp.bijection.RequiresPresenter;
import com.zenmerex.gaf.mvp.expansion.BeamBaseActivity;
import com.zenmerex.libnews.NewsSDK;
import com.zenmerex.libnews.R;

/**
 * Base of the detail screens. It sets the layout from getActivityLayoutResID() (by default a
 * toolbar over the fragment container R.id.fragment), lets subclasses style the toolbar in
 * initToolbar, puts fragments into the container with addFragment, and watches every touch for a
 * horizontal swipe: to the right it closes the screen through doFinish() (while touchToExit is
 * on, the default), to the left it calls onLeftSlide() (while mTouchLeft is on, off by default).
 * Activity results are also handed to the share provider so its callbacks arrive.
 */
@RequiresPresenter(PluginBasePresenter.class)
public class PluginBaseActivity extends BeamBaseActivity<PluginBasePresenter> {

    /**
     * Shortest swipe, in dp, that counts as a gesture.
     */
    private static final float SWIPE_MIN_DISTANCE_DP = 80;
    /**
     * Slowest fling, in dp per second, that counts when the swipe covers less than a third of the
     * screen width.
     */
    private static final float SWIPE_MIN_VELOCITY_DP = 400;

    private boolean touchToExit = true;
    private boolean mTouchLeft = false;

    private int contentLayoutResID = 0;

    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private boolean tracking = false;
    private boolean exitAllowedAtDown;
    private boolean leftAllowedAtDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getActivityLayoutResID());
        if (getToolbar() != null) {
            initToolbar(getToolbar());
        }
    }

    /**
     * The screen's layout. It should hold a Toolbar with id toolbar and the fragment container
     * with id fragment.
     */
    protected int getActivityLayoutResID() {
        return R.layout.a_pluginbaseactivity;
    }

    /**
     * Setting the same layout again (a subclass that also calls setContentView with its own
     * getActivityLayoutResID() after super.onCreate) keeps the views already made.
     */
    @Override
    public void setContentView(int layoutResID) {
        if (layoutResID != 0 && layoutResID == contentLayoutResID) {
            return;
        }
        contentLayoutResID = layoutResID;
        super.setContentView(layoutResID);
    }

    /**
     * Styles the toolbar; the default shows the back arrow. Its click reaches
     * onOptionsItemSelected(android.R.id.home) through the support action bar, so subclasses that
     * skip super keep a working back button.
     */
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
    }

    /**
     * Shows the fragment in the container R.id.fragment, replacing whatever is there (also a
     * fragment restored after the activity was re-created).
     */
    public void addFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment, fragment)
                .commitAllowingStateLoss();
    }

    public void setTouchToExit(boolean enabled) {
        this.touchToExit = enabled;
    }

    public void setmTouchLeft(boolean enabled) {
        this.mTouchLeft = enabled;
    }

    /**
     * Called after a swipe to the left while mTouchLeft is on. Does nothing by default.
     */
    protected void onLeftSlide() {
    }

    /**
     * Called after a swipe to the right while touchToExit is on.
     */
    protected void doFinish() {
        finish();
    }

    /**
     * Asked when a swipe has just been recognised. Returning true takes the end of that touch away
     * from the views below (they get a cancel instead of the lift), so for example a page does not
     * also take the swipe as a tap. Default false.
     */
    protected boolean interceptTouchevent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (trackSwipe(ev) && interceptTouchevent(ev)) {
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Follows one touch sequence; returns true on the event that completed a swipe gesture.
     */
    private boolean trackSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                tracking = true;
                exitAllowedAtDown = touchToExit;
                leftAllowedAtDown = mTouchLeft;
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }
                velocityTracker.addMovement(ev);
                return false;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Two fingers are a pinch, not a swipe.
                tracking = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (tracking && velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                }
                return false;
            case MotionEvent.ACTION_UP:
                if (!tracking || velocityTracker == null) {
                    return false;
                }
                tracking = false;
                velocityTracker.addMovement(ev);
                velocityTracker.computeCurrentVelocity(1000);
                float vx = velocityTracker.getXVelocity();
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                if (!isSwipe(dx, dy, vx)) {
                    return false;
                }
                if (dx > 0 && exitAllowedAtDown && touchToExit) {
                    doFinish();
                    return true;
                } else if (dx < 0 && leftAllowedAtDown && mTouchLeft) {
                    onLeftSlide();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                return false;
            default:
                return false;
        }
    }

    private boolean isSwipe(float dx, float dy, float vx) {
        float density = getResources().getDisplayMetrics().density;
        float adx = Math.abs(dx);
        if (adx < SWIPE_MIN_DISTANCE_DP * density) {
            return false;
        }
        // Mostly horizontal: the vertical travel may be at most half the horizontal one.
        if (Math.abs(dy) > adx / 2) {
            return false;
        }
        // Same direction as the finger's speed, and either fast or long enough.
        if (vx != 0 && Math.signum(vx) != Math.signum(dx)) {
            return false;
        }
        View decor = getWindow().getDecorView();
        int width = decor.getWidth() > 0 ? decor.getWidth() : getResources().getDisplayMetrics().widthPixels;
        return Math.abs(vx) >= SWIPE_MIN_VELOCITY_DP * density || adx >= width / 3f;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share provider finishes its flows (and reports success, error or cancel) from here.
        if (NewsSDK.Default != null && NewsSDK.Default.getISocializeShare() != null) {
            NewsSDK.Default.getISocializeShare().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        super.onDestroy();
    }
}
