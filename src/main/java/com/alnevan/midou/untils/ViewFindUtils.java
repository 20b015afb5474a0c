/*
 * Looks up a descendant view by id with an unchecked cast to the caller's type, so a mismatch
 * fails as ClassCastException at the call site.
 */
package com.alnevan.midou.untils;

import android.view.View;

/**
 * 按 id 查找子 View，不用强转
 */
public class ViewFindUtils {

	@SuppressWarnings("unchecked")
	public static <T extends View> T find(View view, int id) {
		return (T) view.findViewById(id);
	}
}
