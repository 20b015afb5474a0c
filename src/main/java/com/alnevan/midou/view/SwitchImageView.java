/*
 * ImageView that keeps an on/off flag and shows switch_on or switch_off to match. Both
 * constructors start in the off state, which replaces any image set in XML. changeSwitchStatus
 * flips the flag and the image together.
 */
package com.alnevan.midou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.example.midou.R;

/**
 * 开关图片：开和关显示不同的图片
 */
public class SwitchImageView extends ImageView {

	private boolean switchStatus;

	public SwitchImageView(Context context) {
		super(context);
		setSwitchStatus(false);
	}

	public SwitchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSwitchStatus(false);
	}

	public void setSwitchStatus(boolean on) {
		switchStatus = on;
		setImageResource(on ? R.drawable.switch_on : R.drawable.switch_off);
	}

	/** 切换开关 */
	public void changeSwitchStatus() {
		setSwitchStatus(!switchStatus);
	}
}
