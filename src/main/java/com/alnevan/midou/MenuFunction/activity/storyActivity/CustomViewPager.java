/*
 * A ViewPager whose swipe handling turns off while noScroll is true. Setting the current item from
 * code is unaffected, because only the two touch callbacks check the flag.
 */
package com.alnevan.midou.MenuFunction.activity.storyActivity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以禁止左右滑动的 ViewPager
 */
public class CustomViewPager extends ViewPager {
    /**
     * Defaults to false, so the pager swipes normally until setNoScroll(true).
     */
    private boolean noScroll = false;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When noScroll is set, super is not called and the touch is not consumed.
        return !noScroll && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here leaves touches to the child pages instead of starting a page drag.
        return !noScroll && super.onInterceptTouchEvent(ev);
    }
}
