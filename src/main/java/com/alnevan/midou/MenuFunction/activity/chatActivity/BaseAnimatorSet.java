/*
 * Plays a subclass-built animation on a view. playOn makes a fresh AnimatorSet, lets setAnimation
 * fill it, applies duration (500 ms unless a subclass changes it) and starts it; the fresh set
 * keeps earlier animators from being replayed.
 */
package com.alnevan.midou.MenuFunction.activity.chatActivity;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;

/**
 * @Description: 对话框的动画，子类在 setAnimation 中放入动画
 */
public abstract class BaseAnimatorSet {
    protected long duration = 500;
    protected AnimatorSet animatorSet = new AnimatorSet();

    public abstract void setAnimation(View target);

    public void playOn(View target) {
        animatorSet = new AnimatorSet();
        setAnimation(target);
        animatorSet.setDuration(duration);
        animatorSet.start();
    }
}
