/*
 * Logs at debug level, using a simple class name as the tag: a Class uses its own name, any other
 * object its runtime class name.
 */
package com.alnevan.midou.untils;

import android.util.Log;

public class LogUtil {

	public static void d(Object tag, String msg) {
		String name = tag instanceof Class ? ((Class<?>) tag).getSimpleName() : tag.getClass().getSimpleName();
		Log.d(name, msg + "");
	}
}
