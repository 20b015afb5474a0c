/*
 * Shows the share-more layout and closes on the first touch that reaches the activity, since
 * onTouchEvent always finishes and returns true.
 */
package com.alnevan.midou.MenuFunction.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import com.example.midou.R;

public class ShareMoreActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_more_layout);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
}
