/*
 * Shake animation for a view: rotation swings back and forth with shrinking amplitude and comes
 * back level.
 */
package com.alnevan.midou.MenuFunction.activity.chatActivity;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * @Description: 抖动
 */

public class Swing extends BaseAnimatorSet {
    public Swing() {
        duration = 1000;
    }

    @Override
    public void setAnimation(View target) {
        // Rotation goes through ±10, ±6 and ±3 degrees before ending at 0, while the alpha track
        // holds 1 the whole time.
        animatorSet.playTogether(ObjectAnimator.ofFloat(target, "alpha", 1, 1f, 1, 1, 1, 1, 1, 1), ObjectAnimator.ofFloat(target, "rotation", 0, 10, -10, 6, -6, 3, -3, 0));
    }
}
