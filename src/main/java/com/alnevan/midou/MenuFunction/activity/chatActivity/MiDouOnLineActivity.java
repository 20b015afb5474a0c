/*
 * Shows a title-less screen with one line of text, waits three seconds, then passes the text's
 * current height, 0 and 500 to AnimTools.anim. It closes itself after a further 200 ms timer.
 * TimeCount starts TimeCount2 from its onFinish, so the two timers always run in that order.
 */
package com.alnevan.midou.MenuFunction.activity.chatActivity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.midou.R;
import com.alnevan.midou.view.AnimTools;

public class MiDouOnLineActivity extends Activity {

	private TextView mTextView;
	private int mHeight;
	PopupWindow mPopupWindow4;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置窗口无title
		setContentView(R.layout.activity_mi_dou_on_line);
		
		mTextView = (TextView) findViewById(R.id.text);
		// No layout has run yet at this point, so this reading is usually 0; onFinish measures
		// again.
		mHeight = mTextView.getHeight();
		MiDouOnLineActivity.TimeCount timeCount = new MiDouOnLineActivity.TimeCount(3000, 1000);
		timeCount.start();
	}
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {// 计时完毕时触发
			
			mHeight = mTextView.getHeight();
			AnimTools.anim(mTextView, mHeight, 0, 500);
			// The 1000 ms tick interval is longer than the 200 ms total, so only onFinish does
			// anything.
			MiDouOnLineActivity.TimeCount2 timeCount2 = new MiDouOnLineActivity.TimeCount2(200, 1000);
			timeCount2.start();
		}
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
		}
	}
	class TimeCount2 extends CountDownTimer {
		public TimeCount2(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {// 计时完毕时触发
			
			MiDouOnLineActivity.this.finish();
		}
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
		}
	}
}
