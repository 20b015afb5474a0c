/*
 * Starts animating a view's layout height, in pixels, from one value to another over the given
 * duration. Each animated integer is written back into the view's existing layout params, which
 * must not be null.
 */
package com.alnevan.midou.view;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * 展开、收起的动画：把 View 的高度从 fromHeight 渐变到 toHeight（像素）
 */
public class AnimTools {

	public static void anim(final View v, int fromHeight, int toHeight, int durationMs) {
		ValueAnimator animator = ValueAnimator.ofInt(fromHeight, toHeight);
		animator.setDuration(durationMs);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				ViewGroup.LayoutParams lp = v.getLayoutParams();
				lp.height = (Integer) animation.getAnimatedValue();
				v.setLayoutParams(lp);
			}
		});
		animator.start();
	}
}
