/*
 * Top-anchored share bar with two equal cells. One sends the stored web page to a single chat and
 * the other posts it to the shared feed, both through the WeChat SDK's IWXAPI. A cell click first
 * sends the request and then dismisses the dialog, whatever the result. If sendReq reports
 * failure, a toast is shown on the dialog's context.
 */
package com.alnevan.midou.view.iosdialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnevan.midou.MenuFunction.activity.chatActivity.BaseDialog;
import com.alnevan.midou.untils.ToastUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * 顶部弹出的分享框：把网页 url 和标题、描述分享到微信好友或朋友圈
 */
public class ShareTopDialog extends BaseDialog<ShareTopDialog> {

	private IWXAPI api;
	private String url;
	private String title;
	private String description;

	/** 对话框挂在 activity 上，context 可以是 Application */
	public ShareTopDialog(Context context, Activity activity, IWXAPI api, String url, String title, String description) {
		// The dialog is built on the Activity, so the window belongs to that screen. The context
		// argument is not passed on.
		super(activity);
		this.api = api;
		this.url = url;
		this.title = title;
		this.description = description;
		getWindow().setGravity(Gravity.TOP);
	}

	@Override
	public View onCreateView() {
		LinearLayout layout = new LinearLayout(context);
		layout.setBackgroundColor(Color.WHITE);
		// Width 0 with weight 1 on both cells splits the row in half, each cell 80 dp tall.
		layout.addView(shareItem("微信好友", SendMessageToWX.Req.WXSceneSession),
				new LinearLayout.LayoutParams(0, dp2px(80), 1));
		layout.addView(shareItem("朋友圈", SendMessageToWX.Req.WXSceneTimeline),
				new LinearLayout.LayoutParams(0, dp2px(80), 1));
		return layout;
	}

	private TextView shareItem(String text, final int scene) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.DKGRAY);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(scene);
				dismiss();
			}
		});
		return tv;
	}

	private void share(int scene) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction string only needs to tell one request apart from the next, and the
		// current time in milliseconds supplies that.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		// sendReq returns false when the request could not be handed off, and that is the only
		// case that shows the toast.
		if (!api.sendReq(req)) {
			ToastUtil.showToast(context, "分享失败，请检查是否安装了微信");
		}
	}

	@Override
	public void setUiBeforShow() {
	}
}
