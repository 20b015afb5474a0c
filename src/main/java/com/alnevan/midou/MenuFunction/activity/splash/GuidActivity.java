/*
 * Shows the first-launch guide. Tapping start stores the ISGUIDESHOW flag, then opens MainActivity
 * if both a user id and a token are stored, or LoginActivity otherwise.
 */
package com.alnevan.midou.MenuFunction.activity.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.midou.R;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.MenuFunction.activity.MainActivity;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.untils.SharedPreUtil;

/**
 * 第一次启动的引导页
 */
public class GuidActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guid_layout);
		findViewById(R.id.guid_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 引导页只显示一次
				SharedPreUtil.putBoolean(getApplicationContext(), CommonUtil.ISGUIDESHOW, true);
				// A null default means a missing user id or token sends the user to login.
				String userid = SharedPreUtil.getString(getApplicationContext(), CommonUtil.USER_ID, null);
				String token = SharedPreUtil.getString(getApplicationContext(), CommonUtil.TOKEN, null);
				if (userid != null && token != null) {
					startActivity(new Intent(GuidActivity.this, MainActivity.class));
				} else {
					startActivity(new Intent(GuidActivity.this, LoginActivity.class));
				}
				// Finishing removes the guide, so Back from the next screen does not return to it.
				finish();
			}
		});
	}
}
