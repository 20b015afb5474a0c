/*
 * Lets the user rename, or set a remark on, one channel whose id and type come from the launching
 * Intent. Save trims the text, rejects names longer than 10 characters, and otherwise posts it as
 * "remark" to a URL ending in the id. On code 0 the ModifyChannle handler rewrites the local
 * Category name and returns the new name to the caller. On code 400 it shows a no-permission
 * message instead.
 */
package com.alnevan.midou.MenuFunction.activity.chatActivity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.db.LitePal.po.Category;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;

import java.util.HashMap;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 修改频道的备注
 */
public class ModifyChannleActivity extends Activity {


	private TextView save;
	private String id;
	private EditText name;
	private String mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_channle);
		ActivityUtils.addActivity(this);
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		mType = intent.getStringExtra("type");
		//确定
		RelativeLayout cht_back = (RelativeLayout) findViewById(R.id.cht_back);
		save = (TextView) findViewById(R.id.save);
		name = (EditText) findViewById(R.id.name);
		// An Enter key event is consumed so it does nothing in the field; editor actions with no
		// key event are left to default handling.
		name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (event == null) {
					return false;
				}
				int keyCode = event.getKeyCode();
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});
		cht_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ModifyChannleActivity.this.finish();
			}
		});
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String mName = name.getText().toString().trim();
				// Counted after trimming, so "abcdefghijk" (11 characters) is rejected while an
				// empty name is sent.
				if (mName.length()>10) {
					MakeLoadingDialogFail dialogFail = new MakeLoadingDialogFail(ModifyChannleActivity.this);
					dialogFail.show(CommonUtil.noCommit);
					dialogFail.dismiss(2000);
				}else {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("remark", mName);
					// Each tap starts a new request; nothing stops repeated taps.
					new ModifyChannle(mName).sendHttpUtilsPost(PushApplication.context, URLData.MODIFY_CHANNLE_NAME + id, map);
				}
			}
		});
	}
	class ModifyChannle extends HttpManager2 {
		/**
		 * The name captured at tap time, so later edits to the field do not change what is saved.
		 */
		private final String sent;

		ModifyChannle(String sent) {
			this.sent = sent;
		}

		@Override
		public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
			LogUtil.d(PushApplication.context, "修改群备注的返回："+jsonObject);
			try {
				int code = jsonObject.getInt("code");
				if(code==400){
					MakeLoadingDialogFail dialogFail = new MakeLoadingDialogFail(ModifyChannleActivity.this);
					dialogFail.show("您没有权限修改群名称！");
					dialogFail.dismiss(2500);
				}else if(code==0){
					// The name that was sent with the request is what gets saved and returned.
					String mName = sent;
					ContentValues values = new ContentValues();
					// Type "10" gets the guardian-channel suffix appended. With no type extra,
					// mType is null, the call throws and the catch below leaves the screen open.
					if (mType.equals("10")) {
						values.put("userName",mName+"-(监护人频道)");
					}else {
						values.put("userName",mName);
					}
					String ownId = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
					// Only rows for this user, this channel type and this channel id are renamed.
					DataSupport.updateAll(Category.class, values, "ownId = ? and messagetype = ? and userId=?", ownId,mType+"",id);
					Intent intent = new Intent();  
					intent.setClass(ModifyChannleActivity.this, ChannleInfo.class);
					if (mType.equals("10")) {
						intent.putExtra("strResult", mName+"-(监护人频道)");
					}else {
						intent.putExtra("strResult", mName);
					}
					// The caller gets the displayed name, suffix included, under "strResult" with
					// result code 0.
					setResult(0, intent);
					ModifyChannleActivity.this.finish();
				}
			} catch (Exception e) {
				// This only reads the stack trace, so failures are not logged anywhere.
				e.getStackTrace();
			}
		}

		/**
		 * Network failures are ignored and the screen stays open for another try.
		 */
		@Override
		public void handlerUrlFailse(Context context) {
		}
		
	}
}
