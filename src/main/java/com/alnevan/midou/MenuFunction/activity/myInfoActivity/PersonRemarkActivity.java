/*
 * Lets the user edit a nickname, send it to the server and hand the saved name back to the caller.
 * The save button checks the length, then posts the name under the key "nickName" through an
 * HttpManager subclass. The cancel button just closes the screen. The entered text is kept in a
 * field, so the later success callback can store it in shared preferences and return it in the
 * result Intent.
 */
package com.alnevan.midou.MenuFunction.activity.myInfoActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.midou.R;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.http.HttpRequest.HttpManager;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.untils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人昵称修改界面
 */
public class PersonRemarkActivity extends FragmentActivity implements
		View.OnClickListener {
	TextView cancel_textView, save;
	/**
	 * Extra key under which the result Intent carries the new nickname.
	 */
	public static final String USER_NAME = "USER_NAME";
	EditText person_remark_edittext;
	/**
	 * Holds the submitted nickname. saveRename sets it before posting, and handlerUrlSuccess reads
	 * it afterwards.
	 */
	String person;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.person_remark_layout);
		init();
		ActivityUtils.addActivity(this);
	}

	public void init() {
		cancel_textView = (TextView) findViewById(R.id.cancel_textView);
		save = (TextView) findViewById(R.id.save);
		person_remark_edittext = (EditText) findViewById(R.id.person_remark_edittext);
		person_remark_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// 回车键被按下时消费该事件，不换行
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				// Soft-keyboard action buttons pass a null event, so they fall through here and
				// get default handling.
				return false;

			}

		});
		setOnClick();
	}

	public void setOnClick() {
		cancel_textView.setOnClickListener(this);
		save.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.save:
			saveRename();
			break;
		case R.id.cancel_textView:
			finish();
			break;
		default:
			break;

		}
	}

	/**
	 * Empty text shows a prompt. More than ten characters, for example an 11-character name, shows
	 * the failure message. Any length from 1 to 10 is posted, spaces included. Both warnings close
	 * themselves after 2000 ms.
	 */
	public void saveRename() {
		person = person_remark_edittext.getText().toString();
		if (person != null && !person.equals("")) {
			if (person.length() > 10) {
				MakeLoadingDialogFail makeLoadingDialogFail = new MakeLoadingDialogFail(
						PersonRemarkActivity.this);
				makeLoadingDialogFail.show(CommonUtil.noCommit);
				makeLoadingDialogFail.dismiss(2000); // 2秒后自动消失
			} else {
				Map<String, Object> tempMap = new HashMap<String, Object>();
				tempMap.put("nickName", person);
				new PhoneInterface().sendHttpUtilsPost(PersonRemarkActivity.this,
						URLData.PERSONREMARK, tempMap);
			}
		} else {
			MakeLoadingDialogFail makeLoadingDialogFail = new MakeLoadingDialogFail(
					PersonRemarkActivity.this);
			makeLoadingDialogFail.show("您还没有输入名字");
			makeLoadingDialogFail.dismiss(2000); // 2秒后自动消失
		}
	}

	/**
	 * Callbacks for the nickname post. A missing network is ignored, and a failed request shows a
	 * long toast.
	 */
	class PhoneInterface extends HttpManager {

		@Override
		public void noNet(Context context) {
		}

		@Override
		public void handlerUrlFailse(Context context) {
			Toast.makeText(PersonRemarkActivity.this, "服务器请求失败", Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void handlerUrlSuccess(Context context, String result) {
			// On success the nickname is cached locally and returned with RESULT_OK, then the
			// screen closes.
			ToastUtil.showToast(PushApplication.context, "保存成功");
			SharedPreUtil.putString(PushApplication.context,
					CommonUtil.NICKNAME, person);
			Intent intent = new Intent();
			intent.putExtra(USER_NAME, person);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
