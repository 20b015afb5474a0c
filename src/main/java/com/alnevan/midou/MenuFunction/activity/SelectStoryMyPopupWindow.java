/*
 * Shows a popup for one of the user's own story entries, offering to delete it or close it.
 * onCreate reads the story id from the storyshareactivityadapter preferences, so whatever opens
 * this screen must have saved it there first as a numeric string. Confirming the delete dialog
 * sends a GET request with the id appended to URLData.DELSTORYCICLE, broadcasts
 * action.refreshFriend with the id, and finishes. Cancelling, or any touch no view handles, just
 * finishes.
 */
package com.alnevan.midou.MenuFunction.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.example.midou.R;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 长按弹出框 Activity
 */
public class SelectStoryMyPopupWindow extends FragmentActivity implements View.OnClickListener {

	Button delete_story_btn;
	Button btn_cancel;
	String id;
	int idInt;
	String userId, token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alertstorymy_dialog_layout);
		SharedPreferences preferences = getSharedPreferences("loginUI",
				Context.MODE_PRIVATE);
		userId = preferences.getString("userId", "");
		token = preferences.getString("token", "");
		SharedPreferences preferences2 = getSharedPreferences(
				"storyshareactivityadapter", Context.MODE_PRIVATE);
		id = preferences2.getString("id", "");
		// parseInt throws NumberFormatException if the stored value is absent or not a whole
		// number, so a numeric id must be saved before this screen starts.
		idInt = Integer.parseInt(id);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		delete_story_btn = (Button) findViewById(R.id.delete_story_btn);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);

		setOnClick();
	}

	/**
	 * 设置onClick
	 */
	private void setOnClick() {
		delete_story_btn.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

	// 点击任意处关闭
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This only receives touches that no view consumed, so taps on the buttons still go to
		// onClick; returning true marks the touch as handled.
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete_story_btn:
			new AlertDialog.Builder(this,
					AlertDialog.THEME_HOLO_LIGHT)
					.setTitle("删除留声消息")
					.setIcon(android.R.drawable.ic_dialog_info)
					// 设置图标
					.setMessage("删除此留声信息，你将无法在咪豆圈里查看，确定删除？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() { // 添加确定按钮
								@Override
								public void onClick(DialogInterface dialog,
										int which) { // 确定按钮的响应事件
									// The finish is posted through runOnUiThread as soon as
									// deleteMyMessage returns; nothing here waits on
									// DeleteStoryInterface.
									deleteMyMessage();
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
										finish();								
										}
									});
								}
							}).setNegativeButton("取消", // 添加取消按钮
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) { // 响应事件
									// Cancelling the dialog also closes the popup, not just the
									// dialog.
									dialog.dismiss();
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											finish();										
										}
									});
								}
							}).show();// 对话框显示
			break;
		case R.id.btn_cancel:
			finish();
			break;
		}
	}

	private void deleteMyMessage() {
		// The id goes straight onto the end of the URL and the parameter map is empty; for
		// example, id 42 requests DELSTORYCICLE followed by 42.
		new DeleteStoryInterface().sendHttpUtilsGet(PushApplication.context,
				URLData.DELSTORYCICLE + idInt, new HashMap<String, Object>());

		// 更新删除后数据
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("idInt", idInt);
		intent.putExtras(bundle);
		// The broadcast is sent right after the request starts, before any reply, and listeners on
		// action.refreshFriend find the deleted id under the key idInt.
		intent.setAction("action.refreshFriend");
		sendBroadcast(intent);
	}

	/**
	 * Only logs the server's JSON reply; a failed request is ignored.
	 */
	class DeleteStoryInterface extends HttpManager2 {

		@Override
		public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
			LogUtil.d(PushApplication.context, "删除我的故事分享的返回：" + jsonObject);
		}

		@Override
		public void handlerUrlFailse(Context context) {

		}

	}
}
