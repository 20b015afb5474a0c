/*
 * Screen built on BaseActivity whose success view and requested data are both null.
 */
package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.view.View;

import com.alnevan.midou.MenuFunction.activity.BaseActivity;

public class StoryOffLineActivity extends BaseActivity {

	@Override
	public View getSuccessView() {
		return null;
	}

	@Override
	public Object requestData() {
		return null;
	}
}
