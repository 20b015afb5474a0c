/*
 * Lazily created singleton holding a list of activities; getInstance is synchronized, so
 * concurrent first calls still create a single instance.
 */
package com.alnevan.midou.MenuFunction;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import android.app.Activity;

/**
 * 打开过的界面
 */
public class SysApplication {
	private List<Activity> mList = new LinkedList<Activity>();
	private static SysApplication instance;

	private SysApplication() {
	}

	public synchronized static SysApplication getInstance() {
		if (null == instance) {
			instance = new SysApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// Activities already finishing are dropped through the iterator. The new one is appended
		// even if already present, so duplicates are possible.
		for (Iterator<Activity> it = mList.iterator(); it.hasNext();) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		mList.add(activity);
	}
}
