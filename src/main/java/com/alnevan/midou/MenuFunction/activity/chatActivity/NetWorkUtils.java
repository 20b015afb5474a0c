/*
 * Maps the active network to one of three int codes, so callers compare the result against NONE,
 * WIFI and MOBILE.
 */
package com.alnevan.midou.MenuFunction.activity.chatActivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前的网络类型
 */
public class NetWorkUtils {

	/** 没有网络 */
	public static final int NONE = 0;
	public static final int WIFI = 1;
	public static final int MOBILE = 2;

	public NetWorkUtils() {
	}

	/**
	 * @return 0 没有网络，1 WIFI，2 手机网络
	 */
	public int getAPNType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager, no active network, or a network that is not yet connected
		// all give NONE.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return WIFI;
		}
		// Any connected type other than WIFI, Ethernet for example, is reported as MOBILE.
		return MOBILE;
	}
}
