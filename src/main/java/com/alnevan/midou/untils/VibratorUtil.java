/*
 * Vibrates the device through the system vibrator, either once for a given time or in a fixed
 * pattern.
 */
package com.alnevan.midou.untils;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

/**
 * 使手机震动方法
 */
public class VibratorUtil {
	public static void Vibrate(Activity activity, long milliseconds) {
		if (null != activity) {
			Vibrator vib = (Vibrator) activity
					.getSystemService(Context.VIBRATOR_SERVICE);
			vib.vibrate(milliseconds);
		}
	}

	public static void VibrateLong(Activity activity, boolean isRepeat) {
		Vibrator vib = (Vibrator) activity
				.getSystemService(Context.VIBRATOR_SERVICE);
		// The pattern alternates off and on times in milliseconds. Repeat index 1 loops from the
		// first 90 ms vibration, and -1 plays the pattern once.
		long[] pattern = { 350, 90, 350, 90 };
		vib.vibrate(pattern, isRepeat ? 1 : -1);
	}
}
