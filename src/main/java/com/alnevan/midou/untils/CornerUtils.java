/*
 * Builds a solid-colour rounded rectangle drawable; the radius is in pixels and applies to all
 * four corners.
 */
package com.alnevan.midou.untils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * 圆角背景
 */
public class CornerUtils {

	public static Drawable cornerDrawable(int bgColor, float radius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadius(radius);
		drawable.setColor(bgColor);
		return drawable;
	}
}
