/*
 * Shows today's date from a Calendar, slides three image buttons in when the screen opens, and
 * handles their taps. The exit button plays the reverse slides, hides shaidan and opens
 * MainActivity with request code 0 after a delay. The camera button starts the system
 * image-capture screen with request code 1. onActivityResult answers only that request code, with
 * a toast that depends on the result code.
 */
package com.alnevan.midou.MenuFunction.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.midou.R;

import java.util.Calendar;
import java.util.Locale;

public class XiuActivity extends FragmentActivity {

	ImageView exit;

	ImageView photo;

	ImageView carmer;

	ImageView shaidan;
	TextView month;
	TextView year;
	TextView day;

	private int mYear;
	private int mMonth;
	private int mDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiu_fragment);
		exit = (ImageView) findViewById(R.id.exit);

		photo = (ImageView) findViewById(R.id.photo);
		carmer = (ImageView) findViewById(R.id.carmer);
		shaidan = (ImageView) findViewById(R.id.shaidan);

		month = (TextView) findViewById(R.id.month);
		year = (TextView) findViewById(R.id.year);
		day = (TextView) findViewById(R.id.day);

		// Calendar.MONTH counts from zero, so March is read as 2. The toast and the month view add
		// 1 to show it as 3.
		Calendar c = Calendar.getInstance(Locale.CHINA);
		mYear = c.get(Calendar.YEAR);// 获取年月日
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		Toast.makeText(this, "年" + mYear + "月" + (mMonth + 1) + "日" + mDay, Toast.LENGTH_LONG).show();

		// Java evaluates this from left to right, so the int sum is done before the string is
		// joined: 2 + 1 + "" gives "3", not "21".
		month.setText(mMonth + 1 + "");
		year.setText(mYear + "");
		day.setText(mDay + "");

		animation();

		onClick();

	}

		/**
		 * Loads three slide animations from resources and starts them together on photo, carmer
		 * and shaidan. It needs the views from onCreate, so it must run after the findViewById
		 * calls.
		 */
		private void animation() {

			TranslateAnimation left = (TranslateAnimation) AnimationUtils.loadAnimation(this,
					R.anim.translate);
			photo.startAnimation(left);
			TranslateAnimation right = (TranslateAnimation) AnimationUtils.loadAnimation(this,
					R.anim.translate2);
			carmer.startAnimation(right);
			TranslateAnimation up = (TranslateAnimation) AnimationUtils.loadAnimation(this,
					R.anim.translate3);
			shaidan.startAnimation(up);

		}

		/**
		 * Plays the reverse slides and hides shaidan at once. A background thread then waits 600
		 * ms before opening MainActivity, which leaves the slides time to play out before the next
		 * screen covers them.
		 */
		private void animation2() {

			TranslateAnimation up = (TranslateAnimation) AnimationUtils.loadAnimation(this,
					R.anim.translated3);
			shaidan.startAnimation(up);
		
			
			TranslateAnimation right = (TranslateAnimation) AnimationUtils.loadAnimation(this,
					R.anim.translated2);
			carmer.startAnimation(right);
		
			TranslateAnimation left = (TranslateAnimation) AnimationUtils.loadAnimation(this,
					R.anim.translated);

			photo.startAnimation(left);
			
			shaidan.setVisibility(View.GONE);

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(600);
						Intent intent = new Intent(XiuActivity.this,
								MainActivity.class);
						// Request code 0 falls outside the single case onActivityResult checks, so
						// nothing reacts when MainActivity returns.
						XiuActivity.this.startActivityForResult(intent, 0);

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();

		}

		private void onClick() {
			exit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					animation2();

				}
			});
			
			photo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			
			carmer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent();
					// ACTION_IMAGE_CAPTURE hands the picture taking to whatever camera app
					// answers. Request code 1 is what routes its result to the branch in
					// onActivityResult.
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			        startActivityForResult(intent,1);
					
				}
			});
			
	}
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			
			// Only camera results (code 1) are handled. RESULT_OK and RESULT_CANCELED each get
			// their own toast, and any other result code gets the third message.
			if (requestCode == 1) {
				if (resultCode==RESULT_OK) {
					Toast.makeText(this, "保存", 100).show();
				}else if (resultCode==RESULT_CANCELED) {
					Toast.makeText(this, "取消", 100).show();
				}else {
					Toast.makeText(this, "摄像头。。。换。。。", 100).show();
				}
				
			}

		}
}
