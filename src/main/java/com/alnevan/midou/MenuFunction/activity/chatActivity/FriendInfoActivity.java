/*
 * Loads one friend's profile for the userId extra, shows avatar, nickname, region and phone
 * number, and offers a button to start a chat with that friend. onCreate sends a GET, and the
 * success callback in GetFriendInfoForId fills the views and only then wires the send button, so
 * the button does nothing until the profile has loaded. Starting a chat first finishes the
 * activities held in BestFriendInfo.bestFriendInfoActivity and SendChatActivity.sendActivity, then
 * opens the new chat and finishes this screen.
 */
package com.alnevan.midou.MenuFunction.activity.chatActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 好友的详细信息
 */
public class FriendInfoActivity extends Activity{
	
	private TextView name1,address,phone;
	private Button send;
	private ImageView pic;
	private String name;
	private String headPic;
	private String userId;
	private String type;
	private RelativeLayout back;
	/**
	 * Set in onCreate so other classes can reach this screen; it points at the most recently
	 * created instance.
	 */
	static Activity friendInfoActivity;
	private BestFriendInfo bestFriendInfo;
	private SendChatActivity sendChatActivity;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_info);
		friendInfoActivity = this;
		ActivityUtils.addActivity(this);
		// These instances are created only so the send handler can reach their activity fields.
		bestFriendInfo = new BestFriendInfo();
		sendChatActivity = new SendChatActivity();
		initView();
		userId = getIntent().getStringExtra("userId");
		GetFriendInfoForId getFriendInfoForId = new GetFriendInfoForId();
		// The id is appended straight to the URL with an empty parameter map; if the extra is
		// absent, string concatenation appends the text null.
		getFriendInfoForId.sendHttpUtilsGet(PushApplication.context, URLData.GET_FRIEND_INFO+userId,new HashMap<String,String>());
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				FriendInfoActivity.this.finish();
			}
		});
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		
		pic = (ImageView) findViewById(R.id.best_friends_message_image);
		name1 = (TextView) findViewById(R.id.best_friends_message_textview);
		address = (TextView) findViewById(R.id.best_friends_message_address);
		phone = (TextView) findViewById(R.id.best_friends_message_phone);
		send = (Button) findViewById(R.id.best_friends_message_btn);
		back = (RelativeLayout) findViewById(R.id.best_friends_message_back_relativelayout);
	}
	
	class GetFriendInfoForId extends HttpManager2{

		@Override
		public void handlerUrlSuccess(Context activity, JSONObject object) {
			
			LogUtil.d(PushApplication.context, "好友信息的返回："+object);
			try {
				JSONObject datas = object.getJSONObject("datas");
				final String city = datas.getString("city");
				final String phone_number = datas.getString("phone_number");
				final String province = datas.getString("province");
				final String avatar = datas.getString("avatar");
				final String nick_name = datas.getString("nick_name");
				final String id = datas.getString("id");
				ImageLoader.getInstance().displayImage(avatar, pic);
				name1.setText(nick_name);
				// Only province is tested. An empty province shows 暂无填写 even if city is set;
				// otherwise province and city are joined by a space, so province A and city B give
				// "A B".
				if(province.equals(""))
				{
					address.setText("暂无填写");
				}
				else
				{
					address.setText(province+" "+city);
				}
				
				phone.setText(phone_number);
				send.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(FriendInfoActivity.this,SendChatActivity.class);
						// ownId is read from shared preferences and is null when no user is
						// stored; type "0" is passed as given.
						intent.putExtra("ownId", SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));
						intent.putExtra("userId", id);
						intent.putExtra("type", "0");
						intent.putExtra("avatar", avatar);
						intent.putExtra("nickName", nick_name);
						// These two screens are finished before the new chat starts, so leaving
						// the new chat does not return to them.
						bestFriendInfo.bestFriendInfoActivity.finish();
						sendChatActivity.sendActivity.finish();
						FriendInfoActivity.this.startActivity(intent);
						FriendInfoActivity.this.finish();
					}
				});
			} catch (Exception e) {
				// Any missing key lands here; it is logged and the failure message is shown.
				// Fields after it stay empty and the send button stays inactive.
				LogUtil.d(PushApplication.context, "好友信息的返回解析失败："+e);
				handlerUrlFailse(activity);
			}
			
		}

		@Override
		public void handlerUrlFailse(Context activity) {
			
			MakeLoadingDialogFail mFailToast = new MakeLoadingDialogFail(FriendInfoActivity.this);
			mFailToast.show("网络故障，请检查下网络");
			mFailToast.dismiss(2000);
		}

		
	}
}
