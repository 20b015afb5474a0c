/*
 * Takes MotionEvents through onTouchEvent, reports whether scaling is under way, and forwards
 * gestures to a listener.
 */
package com.alnevan.midou.MenuFunction.activity.midouCircleActivity.photoView.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);

}
