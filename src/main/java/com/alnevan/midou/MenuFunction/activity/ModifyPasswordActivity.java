/*
 * Lets a logged-in user change their password. onCreate inflates the layout and wires the back
 * area and the submit button to onClick, which checks the three fields, encodes the old and new
 * passwords and posts them through ModifyInterface. The encoded new password is kept in the newpw
 * field. When the server answers with code 0, ModifyInterface uses it to log in again through
 * AgLoginSend and closes the screen. AgLoginSend then writes the returned token, user id and
 * nickname back under their CommonUtil keys in SharedPreUtil.
 */
package com.alnevan.midou.MenuFunction.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.midou.R;
import com.google.gson.Gson;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.MenuFunction.bean.login.LoginDataBean;
import com.alnevan.midou.http.HttpRequest.HttpManager;
import com.alnevan.midou.thirdparty.base.Base64Util;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.untils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码 Activity
 */
public class ModifyPasswordActivity extends FragmentActivity implements View.OnClickListener {
	/** 返回 **/
	RelativeLayout modify_back_relativelayout;
	/** 输入原密码、新密码、重复新密码的输入框 **/
	EditText old_password_name, new_password_name, verify_password_name;
	/** 提交按钮 **/
	Button modify_btn;
	String userId, token;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_password_layout);
		userId = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID,
				null);
		token = SharedPreUtil.getString(PushApplication.context, CommonUtil.TOKEN, null);
		init();
	}

	/**
	 * 初始化
	 */
	public void init() {
		modify_back_relativelayout = (RelativeLayout) findViewById(R.id.modify_back_relativelayout);
		old_password_name = (EditText) findViewById(R.id.old_password_name);
		new_password_name = (EditText) findViewById(R.id.new_password_name);
		verify_password_name = (EditText) findViewById(R.id.verify_password_name);
		modify_btn = (Button) findViewById(R.id.modify_btn);
		setOnClick();
	}

	/**
	 * 设置onClick
	 */
	public void setOnClick() {
		modify_back_relativelayout.setOnClickListener(this);
		modify_btn.setOnClickListener(this);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击返回
		case R.id.modify_back_relativelayout:
			finish();
			break;
		// 完成
		case R.id.modify_btn:
			// If any of the three fields is empty, the request stops here; input made only of
			// spaces is not empty and passes this check.
			if ("".equals(old_password_name.getText().toString())
					|| "".equals(new_password_name.getText().toString())
					|| "".equals(verify_password_name.getText().toString())) {
				Toast.makeText(ModifyPasswordActivity.this, "信息不能为空",
						Toast.LENGTH_LONG).show();
			} else {
				// The new password must match its confirmation character for character; on a
				// mismatch only a toast is shown and nothing is sent.
				if (new_password_name.getText().toString()
						.equals(verify_password_name.getText().toString())) {
					Map<String, Object> map = new HashMap<String, Object>();
					// Each password has CommonUtil.PASSWORD_SALT appended before its bytes are
					// encoded, so the server gets the encoded salted strings under the keys
					// password and newPassword.
					String oldPw = Base64Util.encode((old_password_name
							.getText().toString() + CommonUtil.PASSWORD_SALT)
							.getBytes());
					// Kept in a field rather than a local because ModifyInterface reads it later,
					// after the reply arrives, to log in again; each new submit overwrites it with
					// the latest value.
					newpw = Base64Util.encode((new_password_name.getText()
							.toString() + CommonUtil.PASSWORD_SALT).getBytes());
					map.put("password", oldPw);
					map.put("newPassword", newpw);
					new ModifyInterface().sendHttpUtilsPost(
							PushApplication.context, URLData.MODIFYPASSWORD, map);
				} else {
					Toast.makeText(ModifyPasswordActivity.this, "两次填写的密码不一致",
							Toast.LENGTH_LONG).show();
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Callback for the change request: parses the reply into PwBean and acts on its code.
	 */
	class ModifyInterface extends HttpManager {

		@Override
		public void handlerUrlSuccess(Context mContext, String result) {
			LogUtil.d(PushApplication.context, "修改密码的返回：" + result);
			Gson gson = new Gson();
			// Gson fills PwBean by matching the JSON keys code and msg to its field names.
			PwBean pwBean = gson.fromJson(result, PwBean.class);
			int code = pwBean.getCode();
			String msg = pwBean.getMsg();
			// Code 400 only shows the server message, and any code other than 400 or 0 does
			// nothing at all.
			if (code == 400) {
				ToastUtil.showToast(PushApplication.context, msg);
			} else if (code == 0) {
				ToastUtil.showToast(PushApplication.context, msg);
				// 用新密码重新登录
				Map<String, Object> map = new HashMap<String, Object>();
				// The re-login pairs the phone number saved under CommonUtil.PHONE_NUMBER with the
				// same encoded newpw that was sent as newPassword, so both requests carry the
				// password in one form.
				map.put("phoneNumber", SharedPreUtil.getString(
						PushApplication.context, CommonUtil.PHONE_NUMBER, null));
				map.put("password", newpw);
				new AgLoginSend().sendHttpUtilsPost(PushApplication.context,
						URLData.LOGIN, map);
				// The screen closes right after the login request is sent, without waiting for
				// AgLoginSend's reply.
				finish();
			}
		}

		@Override
		public void handlerUrlFailse(Context mContext) {

		}

		@Override
		public void noNet(Context mContext) {

		}
	}

	/**
	 * Written in onClick and read in ModifyInterface.handlerUrlSuccess, so it stays null until a
	 * matching pair has been submitted at least once.
	 */
	private String newpw;

	class PwBean {
		private int code;
		private String msg;

		public void setCode(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public String getMsg() {
			return msg;
		}
	}

	/**
	 * Handles the login sent after a successful change: code 0 saves the returned token, user id
	 * and nickname, codes 400 and 401 show the server message, and a failed request shows a short
	 * toast.
	 */
	private class AgLoginSend extends HttpManager {

		@Override
		public void noNet(Context mContext) {

		}

		@Override
		public void handlerUrlSuccess(Context mContext, String result) {
			Gson gson = new Gson();
			LoginDataBean loginData = gson.fromJson(result,
					LoginDataBean.class);
			int code = loginData.getCode();
			String msg = loginData.getMsg();
			if (code == 0) {
				// 得到 一些数据
				LoginDataBean.LoginDataBeanA datas = loginData.getDatas();
				// 把 TOKEN 保存
				String token = datas.getToken();
				// Each putString replaces whatever was stored before under the same key.
				SharedPreUtil.putString(getApplicationContext(),
						CommonUtil.TOKEN, token);
				// 把IdUser Id保存
				String userId = datas.getUserId();
				SharedPreUtil.putString(getApplicationContext(),
						CommonUtil.USER_ID, userId);
				// 把昵称保存
				String nickName = datas.getNickName();
				SharedPreUtil.putString(getApplicationContext(),
						CommonUtil.NICKNAME, nickName);
			} else if (code == 400) {
				ToastUtil.showToast(ModifyPasswordActivity.this, msg);
			} else if (code == 401) {
				ToastUtil.showToast(ModifyPasswordActivity.this, msg);
			}
		}

		@Override
		public void handlerUrlFailse(Context mContext) {
			Toast.makeText(ModifyPasswordActivity.this, "服务器请求失败",
					Toast.LENGTH_SHORT).show();
		}
	}

}
