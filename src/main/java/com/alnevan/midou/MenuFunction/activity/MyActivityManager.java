/*
 * Singleton that records activities in a stack and prunes finished ones each time a new one is
 * pushed. pushOneActivity is the only mutator, so entries leave only through that pruning.
 */
package com.alnevan.midou.MenuFunction.activity;

import android.app.Activity;

import java.util.Stack;

/**
 * 界面栈
 */
public class MyActivityManager {
	private static MyActivityManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	public static synchronized MyActivityManager getInstance() {
		if (instance == null) {
			instance = new MyActivityManager();
		}
		return instance;
	}

	/** 加入一个界面，已结束的界面移出 */
	public void pushOneActivity(Activity activity) {
		// Walking from the top index down means a removal never shifts an index still to be
		// checked; with size 3, removing index 2 leaves indexes 1 and 0 in place.
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			if (activityStack.get(i).isFinishing()) {
				activityStack.remove(i);
			}
		}
		activityStack.add(activity);
	}
}
