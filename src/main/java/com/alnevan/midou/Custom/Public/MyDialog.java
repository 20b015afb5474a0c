/*
 * Shows a full-screen dialog that cannot be cancelled, with a caller-supplied message, then closes
 * it after a given delay. It works like MakeLoadingDialogFail except that it sets no image. Each
 * show replaces the dialog stored in loadingDialog, and a later dismiss acts only on that latest
 * one.
 */
package com.alnevan.midou.Custom.Public;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;

public class MyDialog {

	Activity mActivity;
	Dialog loadingDialog;

	public MyDialog(Activity activity) {
		this.mActivity = activity;
	}

	public void show(String content_str) {
		LinearLayout.LayoutParams linearParams = null;
		// No image is set here, so the layout's ImageView shows whatever the layout itself
		// defines.
		LinearLayout layout = (LinearLayout) View.inflate(PushApplication.context, R.layout.alertdialoglayout, null);
		TextView dialog_tv = (TextView) layout.findViewById(R.id.content);
		dialog_tv.setText(content_str);
		loadingDialog = new Dialog(mActivity, R.style.loading_dialog);
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		loadingDialog.setContentView(layout, linearParams);
		boolean isFinish = mActivity.isFinishing();
		if (!isFinish) {
			loadingDialog.show();
		}

	}

	public void dismiss(long time) {
		// The Handler binds to the calling thread's Looper, so the call must come from a Looper
		// thread; the delay is in milliseconds.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Skips the close when show was never called, the dialog is already gone, or the
				// activity has been destroyed.
				if (loadingDialog != null && loadingDialog.isShowing() && !mActivity.isDestroyed()) {
					loadingDialog.dismiss();
				}

			}
		}, time);
	}

}
