/*
 * Popup-style activity offering delete, share-more and cancel for the story named by the
 * "story_id" extra. Delete opens a confirmation dialog; confirming sends a GET to DEL plus
 * story_id, broadcasts "action.refreshFriend" and closes the popup, and declining also closes it.
 * Share-more shows a toast and opens ShareMoreActivity, and cancel or any touch the buttons do not
 * take closes the popup. DeleteMyVoicesInterface handles the server reply, treating code 401 as an
 * expired login.
 */
package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.example.midou.R;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MyDialog;
import com.alnevan.midou.MenuFunction.activity.ShareMoreActivity;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.SharedPreUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class SelectMyPopupWindow extends FragmentActivity implements View.OnClickListener {
	Button btn_delete, btn_share_more, btn_cancel;
	String userId;
	String token;
	String id;
	int idInt;
	private String story_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alertmy_dialog_layout);
		getSharedPreferences("loginUI", MODE_PRIVATE);
		// Both are read with a null default, so they stay null when no login is stored.
		userId= SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID,null);
		token=SharedPreUtil.getString(PushApplication.context, CommonUtil.TOKEN,null);
		getSharedPreferences("midouCircleAdapter", MODE_PRIVATE);
		// idInt keeps its default 0 unless id is set, and deleteMyMessage broadcasts that value.
		if (id != null) {
			idInt=Integer.parseInt(id);
		}
		story_id=getIntent().getStringExtra("story_id");
		init();
	}

	private void init() {
		btn_delete = (Button) findViewById(R.id.btn_delete);
		btn_share_more = (Button) findViewById(R.id.btn_share_more);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		setOnClick();
	}

	private void setOnClick() {
		btn_delete.setOnClickListener(this);
		btn_share_more.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_delete:
			new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle("删除留声消息").setIcon(android.R.drawable.ic_dialog_info).setMessage("删除此留声信息，你将无法在咪豆圈里查看，确定删除？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteMyMessage();
					// Dialog button callbacks already run on the UI thread, so the posted finish
					// runs straight away.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					});

				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					});
				}
			}).show();
			break;
		case R.id.btn_share_more:
			// finish does not end this method, so ShareMoreActivity still starts after the popup
			// closes.
			Toast.makeText(this, "分享到更多", Toast.LENGTH_LONG).show();
			finish();
			Intent intent = new Intent(this, ShareMoreActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_cancel:
			finish();
			break;
		default:
			break;
		}
	}

		/**
         * 删除消息
         */
		private void deleteMyMessage() {

			// The refresh broadcast goes out as soon as the request is sent, before the server
			// reply arrives.
			new DeleteMyVoicesInterface().sendHttpUtilsGet(PushApplication.context, URLData.DEL+story_id, new HashMap<String, String>());
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			bundle.putInt("idInt",idInt);
			intent.putExtras(bundle);
			// Receivers registered for "action.refreshFriend" get idInt in the extras under the
			// key "idInt".
			intent.setAction("action.refreshFriend");
			sendBroadcast(intent);
		}
	class DeleteMyVoicesInterface extends HttpManager2{
		@Override
		public void handlerUrlFailse(Context context) {
			// Only a toast; the popup has already been closed by the confirm handler.
			Toast.makeText(SelectMyPopupWindow.this,"请求服务器失败",Toast.LENGTH_LONG).show();
		}
		@Override
		public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
			Log.d("dd","" + jsonObject);
			try {
				// The code is read as a string; Integer.valueOf throws on a non-numeric value,
				// which the catch below prints, and 401 is matched by string equality.
				String code = jsonObject.getString("code");
				if (Integer.valueOf(code) == 0) {
					Toast.makeText(PushApplication.context, "删除成功！", Toast.LENGTH_LONG).show();
				} else if(code.equals("401")) {
					// 登录失效：清除登录信息并跳转到登录页
					SharedPreUtil.putString(PushApplication.context, "nologin", "24");
					SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
					SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);

					new LoginActivity();
					// As in the channel screen, the login screen starts by action string only when
					// LoginActivity.mActivity is null, and every registered activity is finished
					// afterwards.
					if (LoginActivity.mActivity == null) {
						Intent intent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
						startActivity(intent);
						CommonUtil.CHECK = false;

						CommonUtil.isout = true;
					}
					ActivityUtils.finishAllActivity();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Any touch that reaches the activity closes it, e.g. a tap outside the buttons; returning
	 * true consumes the event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
}
