/*
 * Second step of the traditional setup flow. It shows the tradition2 layout, closes when the back
 * area is tapped, and next(View) starts SorftAppActivity, the third step.
 */
package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.example.midou.R;
import com.alnevan.midou.Custom.Public.ActivityUtils;

/***
 * 配网第二步
 *
 */
public class TraditionActivity2 extends Activity implements View.OnClickListener{
	/**
	 * Static reference that SorftAppActivity uses to finish this screen when setup ends or is
	 * exited; onDestroy clears it only while it still points here.
	 */
	public static Activity ActivityE;
	private RelativeLayout rl_network_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tradition2);
		ActivityUtils.addActivity(this);
		ActivityE = this;
		initView();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (ActivityE == this) ActivityE = null;
	}
	/***
	 * view 初始化
	 */
	private void initView() {
		rl_network_back = (RelativeLayout) findViewById(R.id.rl_network_back);
		rl_network_back.setOnClickListener(this);
	}
	/***
	 * 点击下一个后的切换
	 * @param view
	 */
	public void next(View view) {
		Intent intent = new Intent(getApplicationContext(),SorftAppActivity.class);
		startActivity(intent);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_network_back:
			finish();
			break;

		default:
			break;
		}
	}
}
