/*
 * Enter animation that fades the target in while it drops from above, overshoots, and settles back
 * at its resting place.
 */
package com.alnevan.midou.view.iosdialog;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 从上方弹入
 */
public class BounceTopEnter extends BaseAnimatorSet {
	public BounceTopEnter() {
		duration = 700;
	}

	@Override
	public void setAnimation(View target) {
		float density = target.getContext().getResources().getDisplayMetrics().density;
		// Only the starting offset of -250 is scaled by density, giving -750 px when density is 3.
		// The overshoot values 30 and -10 are raw pixels, and both animators run for the duration
		// of 700.
		animatorSet.playTogether(ObjectAnimator.ofFloat(target, "alpha", 0, 1, 1, 1),
				ObjectAnimator.ofFloat(target, "translationY", -250 * density, 30, -10, 0));
	}
}
