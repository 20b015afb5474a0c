/*
 * Shows the detail screen for one device, identified by the "id", "nick_name" and "avatar" extras
 * from the starting intent. onCreate wires the views, then compares the id with the deviceList in
 * the stored account JSON; a match means the device is the user's own, so the action buttons are
 * hidden and no request is sent. Otherwise a GET fetches the device's guardian and channels, and
 * getMidouInfo fills the guardian views, user_id and channelList from the reply. The send button
 * reads channelList, so it does nothing until that reply succeeds.
 */
package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.MenuFunction.activity.chatActivity.SendChatActivity;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.MenuFunction.activity.myInfoActivity.BestFriendsActivity;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.untils.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MIdouDelActivity extends Activity{
	
	private RelativeLayout back;
	private ImageView details_image;
	private TextView midou_name,look_person;
	private ImageView midou_pic;
	private TextView name;
	private Button look,send;
	private String id,nick_name,avatar;
	private LinearLayout ll;
	/**
	 * Null until a code-0 reply arrives; maps each channel id key to its display name.
	 */
	private JSONObject channelList;
	/**
	 * Written by the send loop and left holding the last key and name it read, which the
	 * single-channel branch then reuses.
	 */
	private String next,value;
	/**
	 * Stays 0 until a code-0 reply sets it, so the look button sends "0" before that.
	 */
	private int user_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_midou_del);
		// Registers the activity so ActivityUtils.finishAllActivity, called on a 401 reply, can
		// close it.
		ActivityUtils.addActivity(this);
		Intent intent = getIntent();
		id= intent.getStringExtra("id");
		nick_name = intent.getStringExtra("nick_name");
		avatar = intent.getStringExtra("avatar");
		// initView must run before initData and the ownership check, because both use the view
		// fields it assigns.
		initView();
		initData();
		
		//判断这颗小绿球是不是自己的，若是自己的 那么发送聊天记录的这个按钮就不要显示
		String string = SharedPreUtil.getString(PushApplication.context, CommonUtil.MY_JSON, null);
		// A missing stored JSON, a missing key or a non-numeric id throws here; the catch ends
		// onCreate, so no request is sent and the screen keeps only the intent data.
		try {
			JSONObject json = new JSONObject(string);
			JSONObject datas = json.getJSONObject("datas");
			JSONArray jsonArray = datas.getJSONArray("deviceList");
			int len = jsonArray.length();
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					int deviceId = jsonObject.getInt("deviceId");
					// Integer.valueOf parses the extra each pass; for example id "15" matches a
					// deviceList entry whose deviceId is 15.
					if (deviceId==Integer.valueOf(id)) {
						send.setVisibility(View.GONE);
						look.setVisibility(View.GONE);
						name.setText(SharedPreUtil.getString(PushApplication.context, CommonUtil.NICKNAME, null));
						String string2 = datas.getString("avatar");
						ImageLoader.getInstance().displayImage(string2, midou_pic, fadein_options);
						// Returning skips the network request, so channelList stays null for the
						// user's own device.
						return;
					}
				}
			}
			// The empty map means the request carries no parameters beyond the id appended to the
			// URL.
			new getMidouInfo().sendHttpUtilsGet(PushApplication.context, URLData.CITACT_MIODU_INFO+id, new HashMap<String, String>());
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	private void initData() {
		midou_name.setText(nick_name);
		ImageLoader.getInstance().displayImage(avatar, details_image);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		look.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MIdouDelActivity.this,BestFriendsActivity.class);
				// The guardian's user id is passed as a string under the key "id1".
				intent.putExtra("id1", ""+user_id);
				startActivity(intent);
			}
		});
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//一颗小绿球下面挂几个频道：如果只有一个频道，则直接跳到该频道的聊天界面，如果有多个，先让用户选择频道
				//然后再跳到对应的选中的频道
				if (channelList == null) {
					// Guards taps made before a successful reply or after a failed one.
					return;
				}
				Iterator<String> keys = channelList.keys();
				List<MidouBean> list = new ArrayList<MIdouDelActivity.MidouBean>();
				final List<String> mList1 = new ArrayList<String>();
				final List<String> mList2 = new ArrayList<String>();
				// Channel ids go to mList1 and names to mList2 in the same pass, so a dialog index
				// picks matching entries from both lists.
				while(keys.hasNext()){
					next = keys.next();
					try {
						value = channelList.getString(next);
						MidouBean midouBean = new MidouBean();
						midouBean.setId(next);
						midouBean.setNick_name(value);
						list.add(midouBean);
						mList1.add(next);
						mList2.add(value);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				final Intent intent = new Intent(MIdouDelActivity.this, SendChatActivity.class);
				// With one channel, next and value still hold its key and name from the loop; for
				// example {"7":"Home"} opens chat with userId "7" and nickName "Home". An empty
				// channelList matches neither branch, so the tap does nothing.
				if (list.size()==1) {
					intent.putExtra("ownId", SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));
					intent.putExtra("userId", next);
					intent.putExtra("type", "2");
					intent.putExtra("avatar", "");
					intent.putExtra("nickName", value);
					startActivity(intent);
					finish();
				}else if (list.size()>1) {
					final Object[] objects = mList2.toArray();
					// The dialog lists the names in the same order as mList2.
					String[] strings = Arrays.asList(objects).toArray(new String[0]);
					AlertDialog.Builder builder = new AlertDialog.Builder(MIdouDelActivity.this, AlertDialog.THEME_HOLO_LIGHT);
					builder.setTitle("选择一个频道");
					builder.setItems(strings, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int i) {
							// Index i selects the channel id that was added with the tapped name.
							String str = mList1.get(i);
							intent.putExtra("ownId", SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));
							intent.putExtra("userId", ""+str);
							intent.putExtra("type", "2");
							intent.putExtra("avatar", "");
							intent.putExtra("nickName", (String) objects[i]);
							startActivity(intent);
							finish();
						}
					});
					builder.show();
				}
			}
		});
	}

	private void initView() {
		back = (RelativeLayout) findViewById(R.id.midou_details_back_relativelayout);
		details_image = (ImageView) findViewById(R.id.midou_details_image);
		midou_name = (TextView) findViewById(R.id.midou_name);
		look_person = (TextView) findViewById(R.id.look_person);
		midou_pic = (ImageView)findViewById(R.id.midou_pic);
		name =(TextView)findViewById(R.id.name);
		look = (Button)findViewById(R.id.look);
		send = (Button)findViewById(R.id.send);
		ll = (LinearLayout)findViewById(R.id.ll);
		
	}
	
	/**
	 * Built as a field initializer, so it is ready before onCreate runs. An empty URI shows the
	 * default avatar icon, images are cached in memory and on disk, and RGB_565 decodes without
	 * alpha to use less memory.
	 */
	DisplayImageOptions fadein_options = new DisplayImageOptions.Builder() 
	 
			.showImageForEmptyUri(R.drawable.iconfont_touxiang) 
	 
			.cacheInMemory(true)
	 
			.cacheOnDisk(true) 
	 
			.imageScaleType(ImageScaleType.EXACTLY) 
	 
			.bitmapConfig(Bitmap.Config.RGB_565) 
	 
			.build(); 
	
	/**
	 * Instances are collected only so the send handler can count the channels.
	 */
	class MidouBean{
		String id;
		String nick_name;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getNick_name() {
			return nick_name;
		}
		public void setNick_name(String nick_name) {
			this.nick_name = nick_name;
		}
	}
	class getMidouInfo extends HttpManager2{

		@Override
		public void handlerUrlSuccess(Context mContext, JSONObject body) {
			LogUtil.d(PushApplication.context,"咪豆信息的返回："+body);
			try {
				int code = body.getInt("code");
				if (code==400) {
					send.setVisibility(View.GONE);
					// Hides the send button and the ll section when the device's guardian is not a
					// friend.
					ll.setVisibility(View.GONE);
					ToastUtil.showToast(PushApplication.context, "此咪豆的监护人不是您的好友!");
				}else if (code==0) {
					JSONObject datasJson = body.getJSONObject("datas");
					int isFriend = datasJson.getInt("isFriend");
					// Zero hides the send button, but the guardian details below are still shown.
					if (isFriend==0) {
						send.setVisibility(View.GONE);
					}
					JSONObject jsonObject = datasJson.getJSONObject("custoryUser");
					user_id = jsonObject.getInt("user_id");
					String nick_name = jsonObject.getString("nick_name");
					String avatar = jsonObject.getString("avatar");
					name.setText(nick_name);
					ImageLoader.getInstance().displayImage(avatar, midou_pic, fadein_options);
					channelList = datasJson.getJSONObject("channelList");
				}else if(code == 401){
					// The "nologin" flag and the cleared user id and token end the stored session
					// before the login screen opens.
					SharedPreUtil.putString(PushApplication.context, "nologin", "24");
					SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
					SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);
					LoginActivity loginActivity = new LoginActivity();
					// Only starts the login screen, by its action string, when mActivity is null,
					// then finishes every registered activity.
					if (loginActivity.mActivity==null) {
						Intent intent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
						startActivity(intent);
						CommonUtil.CHECK=false;
						CommonUtil.isout=true;
					}
					ActivityUtils.finishAllActivity();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}

		@Override
		public void handlerUrlFailse(Context mContext) {
			
		}
		
	}
}
