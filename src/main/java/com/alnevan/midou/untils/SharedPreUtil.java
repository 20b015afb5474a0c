/*
 * Static get, put and remove helpers over the private "loginUI" preferences file. Every call
 * fetches the file again from the supplied context. Every write uses commit, which runs
 * synchronously on the calling thread. removeString and removeBoolean both delete the key whatever
 * type it holds.
 */
package com.alnevan.midou.untils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在 "loginUI" 中的数据
 */
public class SharedPreUtil {

	private static final String NAME = "loginUI";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return sp(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		sp(context).edit().putString(key, value).commit();
	}

	public static void removeString(Context context, String key) {
		sp(context).edit().remove(key).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return sp(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).commit();
	}

	public static void removeBoolean(Context context, String key) {
		sp(context).edit().remove(key).commit();
	}

	/**
	 * A missing key reads as 0.
	 */
	public static int getInt(Context context, String key) {
		return sp(context).getInt(key, 0);
	}

	public static void putInt(Context context, String key, int value) {
		sp(context).edit().putInt(key, value).commit();
	}
}
