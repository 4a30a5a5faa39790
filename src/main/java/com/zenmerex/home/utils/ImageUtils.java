/*
 * Supplies a shared loading spinner animation.
 */
package com.zenmerex.home.utils;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class ImageUtils {

    /**
     * 添加动画
     */
    public static Animation getLoadingAnimation() {
        // Two full turns about the view's center over 6000 ms at linear speed, which is a steady
        // 120 degrees per second.
        RotateAnimation mRotateAnimation = new RotateAnimation(0, 2 * 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setDuration(6000);
        // It spins until the animation is cleared.
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        return mRotateAnimation;
    }
}
