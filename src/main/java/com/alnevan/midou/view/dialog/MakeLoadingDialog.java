/*
 * Keeps at most one loading dialog, a progress spinner beside a message, in a static field. Each
 * ShowDialog call first dismisses whatever dialog is stored, and dismisDialog clears the field, so
 * calls can come from any screen in any order.
 */
package com.alnevan.midou.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.midou.R;

/**
 * 加载中的对话框，同一时间只有一个
 */
public class MakeLoadingDialog {

	private static Dialog loadingDialog;

	public static void ShowDialog(Context context, String msg) {
		dismisDialog(context);
		// The old dialog is already gone at this point, so a finishing Activity ends up with no
		// dialog and a null field.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		LinearLayout layout = new LinearLayout(context);
		layout.addView(new ProgressBar(context));
		TextView textView = new TextView(context);
		textView.setText(msg);
		layout.addView(textView);
		// 别的线程可能同时关闭对话框：先建好，再记下
		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		// Back can cancel the dialog, but a touch outside it cannot.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(layout);
		loadingDialog = dialog;
		dialog.show();
	}

	/** 关闭对话框，不论传入的是哪个 Context */
	public static void dismisDialog(Context context) {
		if (loadingDialog != null) {
			// Any exception from dismiss is swallowed, and the field is still cleared afterwards,
			// so a failed dismiss never blocks the next ShowDialog.
			try {
				loadingDialog.dismiss();
			} catch (Exception e) {
			}
			loadingDialog = null;
		}
	}
}
