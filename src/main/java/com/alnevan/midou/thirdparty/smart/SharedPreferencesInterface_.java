/*
 * Typed access to four keys in the private "SharedPreferencesInterface" preferences file. Each
 * accessor returns a small inner object bound to the outer SharedPreferences and a fixed key. get
 * and put on that object read, or synchronously commit, that one entry. Booleans default to false,
 * and strings default to "[]", an empty JSON array, so callers can parse the string even before
 * anything is stored.
 */
package com.alnevan.midou.thirdparty.smart;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 一键配置扫描设备时保存的状态：是否正在扫描、配置是否进行中、已知设备和最近发现的设备(JSON 数组)
 */
public class SharedPreferencesInterface_ {

	private final SharedPreferences sp;

	public SharedPreferencesInterface_(Context context) {
		sp = context.getSharedPreferences("SharedPreferencesInterface", Context.MODE_PRIVATE);
	}

	public BooleanPref isScanning() {
		return new BooleanPref("isScanning");
	}

	public BooleanPref isSmartConfigActive() {
		return new BooleanPref("isSmartConfigActive");
	}

	public StringPref devicesArray() {
		return new StringPref("devicesArray");
	}

	public StringPref recentDevicesArray() {
		return new StringPref("recentDevicesArray");
	}

	public class BooleanPref {
		private final String key;

		BooleanPref(String key) {
			this.key = key;
		}

		public boolean get() {
			return sp.getBoolean(key, false);
		}

		public void put(boolean value) {
			sp.edit().putBoolean(key, value).commit();
		}
	}

	public class StringPref {
		private final String key;

		StringPref(String key) {
			this.key = key;
		}

		public String get() {
			return sp.getString(key, "[]");
		}

		public void put(String value) {
			sp.edit().putString(key, value).commit();
		}
	}
}
