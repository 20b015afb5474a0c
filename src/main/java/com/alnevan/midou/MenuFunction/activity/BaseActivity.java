/*
 * Base for screens that load data before showing content. onCreate shows a bare ProgressBar and
 * calls requestData on a new background thread. It then switches to the UI thread to build the
 * subclass's success view and show it.
 */
package com.alnevan.midou.MenuFunction.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

/**
 * 先显示加载中，子线程里取数据(requestData)，取到后显示成功的界面(getSuccessView)
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new ProgressBar(this));
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Object data = requestData();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A null result skips getSuccessView, and a null view keeps the
						// ProgressBar, so the screen stays in its loading state with no retry.
						View view = data == null ? null : getSuccessView();
						if (view != null) {
							setContentView(view);
						}
					}
				});
			}
		}).start();
	}

	/** 数据取到后显示的界面 */
	public abstract View getSuccessView();

	/** 取数据(在子线程里)，null 表示没有取到 */
	public abstract Object requestData();
}
