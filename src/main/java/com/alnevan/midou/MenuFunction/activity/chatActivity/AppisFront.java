/*
 * Decides whether the app is in the background by finding its own process among the running
 * processes and checking its importance.
 */
package com.alnevan.midou.MenuFunction.activity.chatActivity;

import java.util.List;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

/**
 * 判断应用是否在后台
 */
public class AppisFront {

	/**
	 * @return 应用不在前台时为 true（收到消息时要发通知）
	 */
	public static boolean isApplicationBroughtToBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// A missing process list counts as background, so callers lean toward showing a
		// notification.
		if (processes == null) {
			return true;
		}
		for (RunningAppProcessInfo info : processes) {
			if (info.processName.equals(context.getPackageName())) {
				// Only the process named exactly like the package is checked; any importance other
				// than FOREGROUND, such as VISIBLE, counts as background.
				return info.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return true;
	}
}
