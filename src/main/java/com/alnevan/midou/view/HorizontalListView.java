/*
 * Horizontal scroll container with no behaviour beyond HorizontalScrollView; it only supplies the
 * code and XML constructors.
 */
package com.alnevan.midou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 横向滚动的列表
 */
public class HorizontalListView extends HorizontalScrollView {

	public HorizontalListView(Context context) {
		super(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
