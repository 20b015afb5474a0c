package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.example.midou.R;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.MenuFunction.activity.midouCircleActivity.CreateActivity;

import java.util.ArrayList;

/**
 * 留住感动：频道里还没有可留的语音时，提示并可直接去写一条留声（图片和文字）
 */
public class SaveExcitedActivity extends Activity {

	private String deviceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save_excited);
		ActivityUtils.addActivity(this);
		deviceId = getIntent().getStringExtra("deviceId");
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button button = (Button) findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SaveExcitedActivity.this, CreateActivity.class);
				intent.putExtra("midouId", "" + deviceId);
				intent.putExtra("create", "2");
				intent.putStringArrayListExtra("photoList", new ArrayList<String>());
				startActivity(intent);
				finish();
			}
		});
	}
}
