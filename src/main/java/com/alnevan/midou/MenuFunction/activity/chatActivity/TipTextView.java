package com.alnevan.midou.MenuFunction.activity.chatActivity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 消息列表上方的提示条
 */
public class TipTextView extends TextView {

	public TipTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
