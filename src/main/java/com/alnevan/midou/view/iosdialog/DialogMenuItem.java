/*
 * One list row: its label, and the drawable id drawn to its left, where 0 means no icon.
 */
package com.alnevan.midou.view.iosdialog;

/**
 * 列表对话框的一项：文字和图标（0 表示没有图标）
 */
public class DialogMenuItem {
	public String operName;
	public int resId;

	public DialogMenuItem(String operName, int resId) {
		this.operName = operName;
		this.resId = resId;
	}
}
