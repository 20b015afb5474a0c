/*
 * Lets a user reset a forgotten password by phone. onClick checks the number and asks the server
 * for a verification code, then sends the phone, the code and a salted, Base64-encoded password.
 * Both requests go through HttpManager2 subclasses whose callbacks close the loading dialog and
 * act on the JSON "code" field. A TimeCount locks the resend button only after the server accepts
 * a code request, and a short TimeCount2 closes the screen after a successful reset.
 */
package com.alnevan.midou.MenuFunction.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.midou.R;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.Custom.Public.MyDialog;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.base.Base64Util;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ForgetPasswordActivity extends FragmentActivity implements View.OnClickListener{
	
	private RelativeLayout hint;
	EditText forget_phone,forget_phone_pass,forget_phone_name;
	Button  forget_btn, forget_save_code_btn;
	/**
	 * Countdown for the resend button. It is built in init, started by ForgetCode on success, and
	 * cancelled in onDestroy and after a successful reset.
	 */
	private TimeCount time;
	RelativeLayout forget_image;
	private EditText forget_phone_code;
	/**
	 * True while the new password shows as plain text; each hint click flips it together with the
	 * input type and the eye icon.
	 */
	boolean isselect=false;
	private ImageView mEyes;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password_layout);
		ActivityUtils.addActivity(this);
		init();
	}
	@Override
	protected void onDestroy() {
		// Stops pending ticks so they no longer touch the button once the activity is gone; time
		// is always set, because onCreate runs init.
		time.cancel();
		super.onDestroy();
	}
	private void init() {
		hint = (RelativeLayout) findViewById(R.id.hint);
		// A total of 60000 with an interval of 1000 gives about one tick per second for a minute.
		time = new TimeCount(60000, 1000);
		forget_phone=(EditText)findViewById(R.id.forget_phone);
		forget_phone_pass=(EditText)findViewById(R.id.forget_phone_pass);
		forget_btn = (Button) findViewById(R.id.forget_btn);
		forget_save_code_btn=(Button)findViewById(R.id.forget_save_code_btn);
		forget_image=(RelativeLayout)findViewById(R.id.forget_image);
		forget_phone_code=(EditText)findViewById(R.id.forget_phone_code);
		mEyes = (ImageView) findViewById(R.id.eyes);
		if (isselect==false) {
			mEyes.setImageResource(R.drawable.iconfont_yanjingbi);
		} else {
			mEyes.setImageResource(R.drawable.iconfont_eyex);
		}
		setOnClick();
	}
	
	private void setOnClick() {
		forget_btn.setOnClickListener(this);
		forget_save_code_btn.setOnClickListener(this);
		forget_image.setOnClickListener(this);
		hint.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.hint:
			String s3= forget_phone_pass.getText().toString().trim();
			if (s3 != null || !s3.equals("")) {
				// The visible-password variation shows the text, the password variation masks it,
				// and the icon follows the flag.
				if (isselect==false ) {
					forget_phone_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					isselect=true;
					mEyes.setImageResource(R.drawable.iconfont_eyex);
				} else {
					forget_phone_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					isselect=false;
					mEyes.setImageResource(R.drawable.iconfont_yanjingbi);
				}
			}
			break;
		//页面退出
		case R.id.forget_image:
			finish();
			break;
		//获取验证码
		case R.id.forget_save_code_btn :
			
			String number=forget_phone.getText().toString().trim();
			boolean b=isMobileNO(number);
			// An empty string already fails isMobileNO, so any invalid number shows the error for
			// 2000 and sends no request.
			if(number.equals("")||number==null||b==false){
				final MakeLoadingDialogFail loadDialog=new MakeLoadingDialogFail(ForgetPasswordActivity.this);
				loadDialog.show("请输入正确的手机号码");
				loadDialog.dismiss(2000);
			}else {
				MakeLoadingDialog.ShowDialog(this, "正在获取验证码...");
				HashMap<String, Object>params=new HashMap<>();
				// The number is appended to the code URL and the parameter map stays empty; the
				// reply arrives in ForgetCode.
				new ForgetCode().sendHttpUtilsGetLog(PushApplication.context,URLData.FORGET_PW_CODE+number, params);
			}
			break;
		case R.id.forget_btn:
			
			String phone =forget_phone.getText().toString().trim();
			String pw = forget_phone_pass.getText().toString().trim();
			String code = forget_phone_code.getText().toString().trim();
			
			// All three fields are required after trimming, and any blank one shows an error
			// instead of sending a request.
			if ((phone==null)||phone.equals("")||(pw==null)||pw.equals("")||(code==null)||code.equals("")) {
				final MakeLoadingDialogFail loadDialog=new MakeLoadingDialogFail(ForgetPasswordActivity.this);
				loadDialog.show("请正确填写所有信息");
				loadDialog.dismiss(2000);
			}else {
				MakeLoadingDialog.ShowDialog(this, "正在修改密码...");
				// The CommonUtil salt is appended before Base64 encoding, so the server receives
				// Base64(pw + salt), not the typed text.
				String password = pw + CommonUtil.PASSWORD_SALT;
				byte[] pas = password.getBytes();
				String passwordAfter = Base64Util.encode(pas);
				
				HashMap<String, Object>params=new HashMap<>();
				params.put("phoneNumber", phone);
				params.put("verifyCode", code);
				params.put("password", passwordAfter);
				new ModifyPwInterface().sendHttpUtilsPost(PushApplication.context, URLData.MODIFY_PW,params);
				
			}
			break;
		}
	}
	
	/**
	 * Accepts only 11-digit numbers starting with 13, 14, 15 (third digit not 4), 17 or 18. For
	 * example, 13812345678 matches, while 15412345678 and the ten-digit 1381234567 do not.
	 */
	public static boolean isMobileNO(String mobiles){     
		Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$");     
		Matcher m = p.matcher(mobiles); 
		System.out.println(m.matches()+"---");     
		return m.matches();     
	}
	
	/**
	 * Closes the activity when it runs out; after a successful reset it starts with a total of
	 * 2000, so the success dialog shows first.
	 */
	class TimeCount2 extends CountDownTimer {
	    public TimeCount2(long millisInFuture, long countDownInterval) {
	        super(millisInFuture, countDownInterval);
	    }
	    @Override
	    public void onFinish() {
	        finish();
	    }
	    @Override
	    public void onTick(long millisUntilFinished) {

	    }
	}
	
	
	/**
	 * Each tick disables the resend button and shows the whole seconds left, so 59000 remaining
	 * gives "59s后获取"; onFinish restores the label, clickability and background.
	 */
	class TimeCount extends CountDownTimer {
	    public TimeCount(long millisInFuture, long countDownInterval) {
	        super(millisInFuture, countDownInterval);
	    }
	    @Override
	    public void onFinish() {
	    	forget_save_code_btn.setText("重新发送");
	    	forget_save_code_btn.setClickable(true);
	    	forget_save_code_btn.setBackgroundResource(R.drawable.rectangle);
	    }
	    @Override
	    public void onTick(long millisUntilFinished) {
	    	forget_save_code_btn.setClickable(false);
	    	forget_save_code_btn.setText(millisUntilFinished / 1000 + "s后获取");
	    	forget_save_code_btn.setBackgroundResource(R.color.background_timer);
	    }
	}
	
	/**
	 * On code 0 it starts the countdown and shows the server message; 401 logs the user out and
	 * 400 shows the server error. Other codes only close the loading dialog.
	 */
	class ForgetCode extends HttpManager2{
		@Override
		public void handlerUrlSuccess(Context mContext, JSONObject response) {
			MakeLoadingDialog.dismisDialog(mContext);
			LogUtil.d(PushApplication.context, "忘记密码获取验证码的返回："+response);
			try {
				int code=response.getInt("code");
				if(code==0){
					time.start();
					MyDialog loadDialog=new MyDialog(ForgetPasswordActivity.this);
					loadDialog.show(response.getString("msg"));
					loadDialog.dismiss(2000);
				}
				else if (code==401) {
					// On 401 it clears the stored user id and token and sets the "nologin" key to
					// "24" before the user is sent to login.
					SharedPreUtil.putString(PushApplication.context,"nologin", "24");
					SharedPreUtil.removeString(PushApplication.context,CommonUtil.USER_ID);
					SharedPreUtil.removeString(PushApplication.context,CommonUtil.TOKEN);
					LoginActivity loginActivity = new LoginActivity();
					// LoginActivity starts by its action string only when mActivity reads null;
					// all tracked activities are finished either way.
					if (loginActivity.mActivity == null ) {
						Intent intent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
						startActivity(intent);
						CommonUtil.CHECK = false;
						CommonUtil.isout = true;
					}
					ActivityUtils.finishAllActivity();
				}else if(code==400){
					MakeLoadingDialogFail loadDialog=new MakeLoadingDialogFail(ForgetPasswordActivity.this);
					loadDialog.show(response.getString("msg"));
					loadDialog.dismiss(2000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		@Override
		public void handlerUrlFailse(Context mContext) {
			// A network failure closes the loading dialog and shows a connection message for 2000.
			MakeLoadingDialog.dismisDialog(mContext);
			MakeLoadingDialogFail loadDialog=new MakeLoadingDialogFail(ForgetPasswordActivity.this);
			loadDialog.show("网络故障，请检查下网络");
			loadDialog.dismiss(2000);
		}
	}
	
	class ModifyPwInterface extends HttpManager2{

		@Override
		public void handlerUrlFailse(Context mContext) {
			MakeLoadingDialog.dismisDialog(mContext);
			
		}

		@Override
		public void handlerUrlSuccess(Context mContext, JSONObject response) {
			LogUtil.d(PushApplication.context, "修改密码的回调："+response);
			MakeLoadingDialog.dismisDialog(mContext);
			try {
				int code= response.getInt("code");
				if(code==0){
					MyDialog loadDialog=new MyDialog(ForgetPasswordActivity.this);
					loadDialog.show("修改成功,请登录");
					loadDialog.dismiss(2000);
					// The code countdown is cancelled so its ticks stop before TimeCount2 closes
					// the screen.
					time.cancel();
					TimeCount2 time2 = new TimeCount2(2000, 1000);
					time2.start();
					
				}else {
					MakeLoadingDialogFail loadDialog=new MakeLoadingDialogFail(ForgetPasswordActivity.this);
					loadDialog.show(response.getString("msg"));
					loadDialog.dismiss(2000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	}

}
