/*
 * Row click on a list dialog, with AdapterView's usual arguments; it replaces dismissing.
 */
package com.alnevan.midou.view.iosdialog;

import android.view.View;
import android.widget.AdapterView;

/**
 * 列表对话框中某一项被点击
 */
public interface OnOperItemClickL {
	void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}
