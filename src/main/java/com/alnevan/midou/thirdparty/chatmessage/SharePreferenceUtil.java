/*
 * Holds a private SharedPreferences file opened by the given name; no accessors are exposed.
 */
package com.alnevan.midou.thirdparty.chatmessage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 聊天的设置
 */
public class SharePreferenceUtil {
	private SharedPreferences sp;

	public SharePreferenceUtil(Context context, String file) {
		sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}
}
