/*
 * Action for one MaterialDialog button; running it replaces the default dismiss.
 */
package com.alnevan.midou.view.dialog;

public interface OnBtnClickL {
	void onBtnClick();
}
