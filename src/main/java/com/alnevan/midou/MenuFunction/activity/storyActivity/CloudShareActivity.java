/*
 * Shows a share screen for an item described by the launching Intent's extras (id, title, cover,
 * type, fromType), with its title and cover image. Tapping share posts the user's text with those
 * extras to the share endpoint through ShareAlbumInterface. On a response code of 0 it shows a
 * success dialog, and a one-second TimeCount then closes the activity. Any other code shows the
 * server's "msg" and leaves the screen open.
 */
package com.alnevan.midou.MenuFunction.activity.storyActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.midou.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.Custom.Public.MyDialog;
import com.alnevan.midou.MenuFunction.application.ImageLoaderOptions;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class CloudShareActivity extends FragmentActivity implements android.view.View.OnClickListener {

	TextView share_title_txt, share_txt, share_cancle;
	EditText edit_txt;
	ImageView share_image;
	/**
	 * idInt holds the Intent's "id" extra as text and is sent unchanged as detailId.
	 */
	String cover, title, idInt;
	String token, userId;
	private String cover1;
	private String type;
	private String fromType;


	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.cloud_share_layout);
		ActivityUtils.addActivity(CloudShareActivity.this);
		// userId and token default to the empty string when no login has been stored under
		// "loginUI".
		SharedPreferences Mysharepreference=CloudShareActivity.this.getSharedPreferences("loginUI", Context.MODE_PRIVATE);// 本地存储
		userId = Mysharepreference.getString("userId", "");
		token = Mysharepreference.getString("token", "");
		CloudShareActivity.this.getSharedPreferences("cloudactivity", Context.MODE_PRIVATE);
		// Each extra is null if the launcher did not supply it, and that null then goes into the
		// request map in onClick.
		Intent intent = getIntent();
		idInt = intent.getStringExtra("id");
		title = intent.getStringExtra("title");
		cover1 = intent.getStringExtra("cover");
		type=intent.getStringExtra("type");
		fromType=intent.getStringExtra("fromType");
		// init must run after setContentView, because findViewById looks up views in that layout.
		init();
	}

	private void init() {
		share_title_txt = (TextView)findViewById(R.id.share_title_txt);
		share_txt = (TextView)findViewById(R.id.share_txt);
		share_cancle = (TextView)findViewById(R.id.share_cancle);
		share_image = (ImageView)findViewById(R.id.share_image);
		edit_txt = (EditText)findViewById(R.id.edit_txt);

		share_title_txt.setText(title);
		// Universal Image Loader loads cover1 into share_image asynchronously, using the fade-in
		// options.
		ImageLoader.getInstance().displayImage(
				cover1,
				share_image,
				ImageLoaderOptions.fadein_options4);
		setOnClick();

	}

	private void setOnClick(){
		share_cancle.setOnClickListener(this);
		share_txt.setOnClickListener(this);
	}


	class ShareAlbumInterface extends HttpManager2 {
		@Override
		public void handlerUrlFailse(Context context) {
			MakeLoadingDialog.dismisDialog(context);
		}

		@Override
		public void handlerUrlSuccess(Context context, JSONObject jsonObj) {
			MakeLoadingDialog.dismisDialog(context);
			LogUtil.d(PushApplication.context, "专辑分享的返回：" + jsonObj);
			try {

				String code = jsonObj.getString("code");
				// Only "0" counts as success. A missing "code" throws JSONException and a
				// non-numeric one throws NumberFormatException. Both are caught below and only
				// printed, so the screen stays open with no message.
				if (Integer.valueOf(code) == 0) {
					final MyDialog  myDialog =new MyDialog(CloudShareActivity.this);
					myDialog.show("分享成功！");
					myDialog.dismiss(1000);
					// Total and interval are both 1000 ms, so onTick does nothing useful. onFinish
					// closes the activity after about the same second the success dialog is shown.
					TimeCount  time=new TimeCount(1000,1000);
					time.start();

				}else{
					final MakeLoadingDialogFail dialog = new MakeLoadingDialogFail(CloudShareActivity.this);
					// The activity stays open after a failure, so the user can edit the text and
					// share again.
					dialog.show(jsonObj.getString("msg"));
					dialog.dismiss(1000);

				}
			} catch (Exception e) {
				e.printStackTrace();

			}



		}
	}
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			finish();
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_cancle:
			finish();
			break;
		case R.id.share_txt://分享
			MakeLoadingDialog.ShowDialog(CloudShareActivity.this,"正在分享，请稍等...");
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Empty text is not rejected, so intro may be sent as an empty string.
			String content = edit_txt.getText().toString();
			content = EmojiFilter.filterEmoji(content);//过滤emoji表情
			map.put("intro", content);
			map.put("type", type);
			map.put("fromType", fromType);
			map.put("detailId",idInt);
			// The map holds intro, type, fromType and detailId. HashMap accepts null values, so
			// missing extras are passed on as null.
			new ShareAlbumInterface().sendHttpUtilsPost(CloudShareActivity.this,URLData.SEARCHSTORYSHARE, map);
			
			
			break;
		default:
			break;
		}
		
	}
	
}
