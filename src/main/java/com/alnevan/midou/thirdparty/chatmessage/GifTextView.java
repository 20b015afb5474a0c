/*
 * A TextView whose insertGif simply sets the given text; the content is not parsed or changed.
 */
package com.alnevan.midou.thirdparty.chatmessage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示聊天文字消息的 TextView
 */
public class GifTextView extends TextView {

	public GifTextView(Context context) {
		super(context);
	}

	public GifTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 显示消息内容 */
	public void insertGif(String content) {
		setText(content);
	}
}
