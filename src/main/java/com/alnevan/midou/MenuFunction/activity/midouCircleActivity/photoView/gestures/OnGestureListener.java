/*
 * Callbacks for drag deltas, a fling's start point and velocity, and a scale factor with its focal
 * point.
 */
package com.alnevan.midou.MenuFunction.activity.midouCircleActivity.photoView.gestures;

public interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

}
