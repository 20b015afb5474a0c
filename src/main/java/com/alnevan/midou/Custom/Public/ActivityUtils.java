/*
 * Keeps a static list of opened activities so they can all be closed together. addActivity skips
 * an activity already in the list, and finishAllActivity finishes any that are not already
 * finishing and then empties the list.
 */
package com.alnevan.midou.Custom.Public;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

/**
 * 打开的界面，退出登录时一起关闭
 */
public class ActivityUtils {

	private static List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public static void finishAllActivity() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
