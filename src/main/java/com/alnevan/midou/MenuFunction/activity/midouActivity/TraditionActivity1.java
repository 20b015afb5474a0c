/*
 * First step of the traditional setup flow. It shows the tradition1 layout and closes when the
 * cancel text is tapped, and Next(View) starts TraditionActivity2. The instance is published in a
 * static field so that later steps can close it.
 */
package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.midou.R;
import com.alnevan.midou.Custom.Public.ActivityUtils;

/***
 * 配网第一步
 *
 */
public class TraditionActivity1 extends Activity implements View.OnClickListener{
	/**
	 * Static reference that SorftAppActivity uses to finish this screen when setup ends; onDestroy
	 * clears it only while it still points here.
	 */
	public static Activity ActivityD;
	private Button bt_networ_down;
	private TextView bt_network_cancle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tradition1);
		ActivityUtils.addActivity(this);
		ActivityD =this;
		initView();
	}
	/***
	 * view 初始化
	 */
	private void initView() {
		bt_network_cancle = (TextView) findViewById(R.id.bt_network_cancle);
		// Routes the cancel tap to onClick, which finishes only this screen.
		bt_network_cancle.setOnClickListener(this);
		bt_networ_down = (Button) findViewById(R.id.bt_networ_down);
	}
	/***
	 * 点击下一个后的切换
	 * @param view
	 */
	public void Next(View view) {
		Intent intent = new Intent(getApplicationContext(),TraditionActivity2.class);
		startActivity(intent);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_network_cancle:
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (ActivityD == this) ActivityD = null;
	}
}
