/*
 * Lets the user set a new remark (display name) for a device channel. onCreate reads channelNum,
 * midouId and channleId from the intent. Save posts the trimmed text with the device and channel
 * number to MODIFY_MIDOU_CHANNEL_ID. On code 0, ModifyName returns the remark to the caller,
 * renames matching cached Category rows through LitePal and finishes. Network failure is ignored.
 */
package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.midou.R;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.db.LitePal.po.Category;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.untils.ToastUtil;

import java.util.HashMap;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 修改备注名的界面
 */
public class MidouModfiChannameActivity extends Activity {
	private EditText name;
	private TextView cancel;
	private TextView save;

	private String channelNum;
	private String midouId;
	private String channleId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_midou_modfi_channame);
		ActivityUtils.addActivity(this);
		// The extra keys "channelNum" and "channleId" must match, spelling included, what the
		// launching activity puts. channelNum is sent to the server, and channleId is used only
		// for the local database filter.
		channelNum = getIntent().getStringExtra("channelNum");

		midouId = getIntent().getStringExtra("midouId");
		channleId = getIntent().getStringExtra("channleId");
		initView();
	}

	private void initView() {
		name = (EditText) findViewById(R.id.name);

		name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// soft keyboard actions deliver no key event
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});

		cancel = (TextView) findViewById(R.id.cancel);
		save = (TextView) findViewById(R.id.save);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text is trimmed first, so input that is only spaces counts as empty and sends
				// nothing.
				String result = name.getText().toString().trim();
				if (result.equals("")) {
					ToastUtil.showToast(PushApplication.context, "请输入备注名");
				} else {
					HashMap<String, Object> map = new HashMap<>();
					map.put("remark", result);
					map.put("deviceId", midouId);
					map.put("channel", channelNum);

					// The remark is captured at click time, so later edits to the field do not
					// change what the success handler saves.
					new ModifyName(result).sendHttpUtilsPost(
							PushApplication.context,
							URLData.MODIFY_MIDOU_CHANNEL_ID, map);
				}
			}
		});

	}

	class ModifyName extends HttpManager2 {
		private final String remark;

		ModifyName(String remark) {
			this.remark = remark;
		}

		/**
		 * Nothing happens on a network failure: no message, and the screen stays open.
		 */
		@Override
		public void handlerUrlFailse(Context context) {
		}

		@Override
		public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
			LogUtil.d(PushApplication.context, "修改备注的返回：" + jsonObject);
			try {
				int code = jsonObject.getInt("code");
				if (code == 0) {
					ToastUtil.showToast(PushApplication.context, "修改成功");

					Intent intent = new Intent();
					intent.setClass(MidouModfiChannameActivity.this,
							ChannelNextActivity.class);
					// The remark that was sent with the request is what gets returned and saved.
					intent.putExtra("name", remark);

					// Result code 1 with the "name" extra is delivered to whichever activity
					// started this one for a result. It has to be set before finish() for that to
					// happen.
					setResult(1, intent);
					ContentValues values = new ContentValues();
					values.put("userName", remark);
					String ownId = SharedPreUtil.getString(
							PushApplication.context, CommonUtil.USER_ID, null);
					// Renames the cached rows for this user with messagetype "2" and userId equal
					// to channleId, so local names match the new remark.
					DataSupport.updateAll(Category.class, values,
							"ownId = ? and messagetype = ? and userId=?", ownId,
							"2", channleId);

					finish();

				} else {
					// The screen stays open on a non-zero code so the user can try again.
					ToastUtil.showToast(PushApplication.context, "修改失败");

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
