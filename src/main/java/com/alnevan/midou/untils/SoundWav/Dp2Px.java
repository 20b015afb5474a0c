/*
 * Converts dp to whole pixels, rounding to nearest: 11 dp at density 1.5 is 16.5, plus 0.5,
 * truncated to 17.
 */
package com.alnevan.midou.untils.SoundWav;

import android.content.Context;

/**
 * dp 转 px
 */
public class Dp2Px {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
