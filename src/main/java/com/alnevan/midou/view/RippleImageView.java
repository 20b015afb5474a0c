/*
 * View that draws expanding, fading circles from its centre. startWaveAnimation runs an endlessly
 * repeating two-second animator whose 0 to 1 fraction drives onDraw. stopWaveAnimation cancels it
 * and redraws. Because onDraw draws nothing without an animator, the view then becomes blank.
 * Detaching from the window also stops the animation.
 */
package com.alnevan.midou.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 水波纹：从中心向外扩散的圆圈，startWaveAnimation 开始，stopWaveAnimation 停止
 */
public class RippleImageView extends View {

	private static final int WAVE_COUNT = 3;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ValueAnimator animator;
	private float fraction;

	public RippleImageView(Context context) {
		super(context);
		paint.setColor(Color.rgb(0x4f, 0xc3, 0xf7));
	}

	public RippleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.rgb(0x4f, 0xc3, 0xf7));
	}

	public void startWaveAnimation() {
		// Cancels any running animator first, so at most one drives the view.
		stopWaveAnimation();
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(2000);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				fraction = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	public void stopWaveAnimation() {
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
		fraction = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (animator == null) {
			return;
		}
		// Rings grow toward half the shorter side, so they stay inside the view.
		float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
		for (int i = 0; i < WAVE_COUNT; i++) {
			// 每个圈错开三分之一，越大越淡
			float f = (fraction + (float) i / WAVE_COUNT) % 1f;
			paint.setAlpha((int) (255 * (1 - f)));
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * f, paint);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopWaveAnimation();
		super.onDetachedFromWindow();
	}
}
