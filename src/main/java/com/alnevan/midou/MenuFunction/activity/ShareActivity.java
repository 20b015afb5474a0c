/*
 * Lets the user post a share of a story, with an optional comment, to the server, then closes
 * itself after a success. onCreate reads the story id, title and cover from the
 * "story_fragment_share" preferences and shows the title and cover. Tapping share sends the id
 * with fixed type 1 and fromType 1. ShareActvityInterface handles the reply. On success it shows a
 * dialog and starts TimeCount, whose onFinish closes the activity about two seconds later.
 */
package com.alnevan.midou.MenuFunction.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.midou.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.Custom.Public.MyDialog;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 精选页面下面 分享页面
 *
 */
public class ShareActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Kept in a field so the timer started on success outlives the callback that creates it.
	 */
	private TimeCount mTime;
	TextView share_title_txt;
	TextView share_txt;
	TextView share_cancle;
	ImageView share_image;
	EditText edit_txt;
	String id = "";
	int idInt;
	String title = "";
	String cover = "";
	private DisplayImageOptions round_options;
	String userId;
	String token;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_layout);

		// Loader options for the cover: a placeholder while loading, another for an empty URI,
		// memory and disk caching, exact scaling and RGB_565 bitmaps.
		round_options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.play)
		.showImageForEmptyUri(R.drawable.no_bg)
		.cacheInMemory(true).cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.build();
		
		SharedPreferences mPreferences = getSharedPreferences("loginUI", Context.MODE_PRIVATE);
		userId = mPreferences.getString("userId", "");
		token = mPreferences.getString("token", "");

		SharedPreferences mPreferencesA = getSharedPreferences("story_fragment_share",Context.MODE_PRIVATE);
		id = mPreferencesA.getString("id", "");
    	// Requires the stored id to be a decimal integer; a missing or non-numeric value throws
    	// NumberFormatException here and stops onCreate.
    	idInt = Integer.parseInt(id);
		title = mPreferencesA.getString("title", "");
		cover = mPreferencesA.getString("cover", "");
		
		init();

	}

	/**
	 * Binds the views; it must run after setContentView and after title and cover are read, since
	 * it shows both at once.
	 */
	private void init() {
		share_title_txt = (TextView) findViewById(R.id.share_title_txt);
		share_txt = (TextView) findViewById(R.id.share_txt);
		share_cancle = (TextView) findViewById(R.id.share_cancle);
		share_image = (ImageView) findViewById(R.id.share_image);
		edit_txt = (EditText) findViewById(R.id.edit_txt);
		share_title_txt.setText(title);
		ImageLoader.getInstance().displayImage(cover, share_image,round_options);
		setOnClick();
	}

	private void setOnClick() {
		share_cancle.setOnClickListener(this);
		share_txt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_cancle:
			this.finish();
			break;

		case R.id.share_txt:
			HashMap<String, Object> map=new HashMap<String, Object>();
			String share_content=edit_txt.getText().toString();
			// The intro key is sent only when the user typed something; otherwise the request
			// omits it.
			if(!share_content.equals("")&&share_content.length()>0){
				map.put("intro",edit_txt.getText().toString());
			}
			map.put("type",1);
			map.put("fromType",1);//1为自己手机
			// The numeric id parsed in onCreate identifies the shared story.
			map.put("detailId",idInt);
			ShareActvityInterface shareActvityInterface=new ShareActvityInterface();
			shareActvityInterface.sendHttpUtilsPost(PushApplication.context,URLData.SEARCHSTORYSHARE,map);
			break;

		default:
			break;
		}
	}
	
	class ShareActvityInterface extends HttpManager2{

		@Override
		public void handlerUrlFailse(Context context) {
			MakeLoadingDialogFail makeLoadingDialogFail =new MakeLoadingDialogFail(ShareActivity.this);
			makeLoadingDialogFail.show("请检查网络是否可用！");
			makeLoadingDialogFail.dismiss(2000);
		}

		@Override
		public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
			// The server reports the outcome in "code", sent as a string; only a value of 0 counts
			// as success.
			LogUtil.d(PushApplication.context,"找故事   分享接口的返回："+jsonObject);
			try {
				String code=jsonObject.getString("code");
				// A non-numeric code throws NumberFormatException, which the catch below absorbs,
				// so no dialog is shown.
				if(Integer.valueOf(code)==0){
					MyDialog dialog=new MyDialog(ShareActivity.this);
					dialog.show("分享成功！");
					dialog.dismiss(2000);
					//定时器结束后 finish此页面
					mTime = new TimeCount(2000, 1000);
					// 2000 ms total with 1000 ms ticks; only onFinish acts, closing the page as
					// the success dialog is dismissed.
					mTime.start();
				}else{
					MakeLoadingDialogFail makeLoadingDialogFail =new MakeLoadingDialogFail(ShareActivity.this);
					makeLoadingDialogFail.show("分享失败！");
					makeLoadingDialogFail.dismiss(2000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		public void onFinish() {// 计时完毕时触发
			finish();
		}

		/**
		 * Left empty, so the one-second ticks have no effect.
		 */
		public void onTick(long millisUntilFinished) {// 计时过程显示

		}
	}
}
