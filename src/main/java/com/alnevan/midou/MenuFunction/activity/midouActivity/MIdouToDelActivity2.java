/*
 * Shows a contact's name and avatar from the launching intent, then requests more details for that
 * id from URLData.CITACT_MIODU_INFO with an empty parameter map. The response handler fills a
 * second name and picture, hides the send button when isFriend is 0, and stores the channel map.
 * The send button reads that map: with one channel it opens SendChatActivity at once, and with
 * several it shows a picker first. Because the request is asynchronous, the send button does
 * nothing until a code 0 response has stored channelList.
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
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class MIdouToDelActivity2 extends Activity {
	private RelativeLayout back;
	private ImageView details_image;
	private TextView midou_name;
	private String avatar;
	private String nick_name;
	private TextView look_person;
	private ImageView midou_pic;
	private Button look,send;
	private TextView name;
	private String title;
	private String id;
	private int user_id;
	/**
	 * Maps channel id to channel name; it is null until getMidouInfo handles a code 0 response
	 * that reaches its last step.
	 */
	private JSONObject channelList;
	/**
	 * Hold the last key and value read by the send loop; the single-channel branch reuses them as
	 * the chat target.
	 */
	private String next,value;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_midou_to_del);
		ActivityUtils.addActivity(this);

		Intent intent=getIntent();
		id=intent.getStringExtra("id");
		nick_name=intent.getStringExtra("nick_name");
		avatar=intent.getStringExtra("avatar");
		// initView must run before initData and before the request, because both use the view
		// fields it assigns.
		initView();
		initData();
		getMidouInfo getInfo = new getMidouInfo();
		getInfo.sendHttpUtilsGet(PushApplication.context, URLData.CITACT_MIODU_INFO+id,
				new HashMap<String, String>());
	}

	private void initData() {
		midou_name.setText(nick_name);
		ImageLoader.getInstance().displayImage(avatar, details_image);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		look.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// channel list not loaded yet
				if (channelList == null) {
					return;
				}
				// Builds parallel lists in key-iteration order, so index i of mList1 (id) and
				// mList2 (name) always describe the same channel.
				Iterator<String> keys = channelList.keys();
				List<MidouBean> list=new ArrayList<>();
				List<String> mList1=new ArrayList<String>();
				List<String> mList2=new ArrayList<String>();
				while(keys.hasNext()){

					next = keys.next();

					try {	
						// If getString fails, the exception is caught inside the loop, so that key
						// is skipped in all three lists and they stay aligned.
						value = channelList.getString(next);
						MidouBean bean=new MidouBean();
						bean.setId(next);
						bean.setNick_name(value);
						list.add(bean);
						mList1.add(next);
						mList2.add(value);
					} catch (Exception e) {
						
						e.printStackTrace();
					}
					
				}
				
				// Final so the dialog listener can fill and start the same intent later; with zero
				// channels it is created but never used.
				final Intent intent=new Intent(MIdouToDelActivity2.this, SendChatActivity.class);
				// Here next and value still hold the only entry from the loop, e.g. {"12":"News"}
				// sends userId "12" and nickName "News".
				if (list.size()==1) {
					intent.putExtra("ownId", SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID,null));
					intent.putExtra("userId", next);
					intent.putExtra("type","2");
					intent.putExtra("avatar","");
					intent.putExtra("nickName",value);
					startActivity(intent);
					finish();

				}else if (list.size()>1) {

						 // Channel names become the dialog items; a tap at position which maps
						 // back to mList1. For example, with {"12":"A","15":"B"}, tapping "B"
						 // sends userId "15" and nickName "B".
						 final Object[] objects = mList2.toArray();  
						 String[] strs = Arrays.asList(objects).toArray(new String[0]);
						
						 AlertDialog.Builder builder=new AlertDialog.Builder(MIdouToDelActivity2.this,AlertDialog.THEME_HOLO_LIGHT);
						 builder.setTitle("选择一个频道");
						
						 builder.setItems(strs, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String s = mList1.get(which);
								intent.putExtra("ownId", SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID,null));
								intent.putExtra("userId", ""+s);
								intent.putExtra("type","2");
								intent.putExtra("avatar","");
								intent.putExtra("nickName",(String)objects[which]);
								startActivity(intent);
								finish();
							}
							});
						 
						 builder.show();
				}
				
				
			}
		});
	}

	/**
	 * Used only for midou_pic. An empty URI shows the default icon, and RGB_565 stores 2 bytes per
	 * pixel instead of 4.
	 */
	DisplayImageOptions fadein_options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.iconfont_touxiang)
			.cacheInMemory(true).cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	private void initView() {
		back = (RelativeLayout) findViewById(R.id.midou_details_back_relativelayout);
		details_image = (ImageView) findViewById(R.id.midou_details_image);
		midou_name = (TextView) findViewById(R.id.midou_name);
		look_person = (TextView) findViewById(R.id.look_person);
		midou_pic = (ImageView) findViewById(R.id.midou_pic);
		name = (TextView) findViewById(R.id.name);
		look = (Button) findViewById(R.id.look);
		send = (Button) findViewById(R.id.send);
	}
	
	/**
	 * Collects id and name pairs; the send logic only reads the list's size.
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

	/**
	 * Server callbacks for the info request. The failure path does nothing, so channelList stays
	 * null and send stays inert.
	 */
	class getMidouInfo extends HttpManager2 {

		@Override
		public void handlerUrlFailse(Context cxt) {

		}

		@Override
		public void handlerUrlSuccess(Context cxt, JSONObject jsonObject) {
			LogUtil.d(PushApplication.context, "咪豆信息的返回：" + jsonObject);
			try {
				int code = jsonObject.getInt("code");
				if (code == 0) {
					JSONObject obj = jsonObject.getJSONObject("datas");
					// When isFriend is 0 the send button is hidden, so the channel logic cannot be
					// reached.
					int isFriend=obj.getInt("isFriend");
					if (isFriend==0) {
						send.setVisibility(View.GONE);
					}
					JSONObject obj2 = obj.getJSONObject("custoryUser");
					user_id = obj2.getInt("user_id");
					String nick_name=obj2.getString("nick_name");
					String midou_pic1=obj2.getString("avatar");
					name.setText(nick_name);
					ImageLoader.getInstance().displayImage(midou_pic1, midou_pic, fadein_options);
					 // Assigned last, so a missing earlier key throws into the catch and leaves
					 // channelList null.
					 channelList = obj.getJSONObject("channelList");
				}else if (code==401) {
					// For code 401, marks the "nologin" preference and removes the stored user id
					// and token. It opens the login screen only when LoginActivity.mActivity is
					// null, then closes every activity registered through
					// ActivityUtils.addActivity.
					SharedPreUtil.putString(PushApplication.context, "nologin", "24");
					SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
					SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);
					new LoginActivity();
					if (LoginActivity.mActivity==null) {
						Intent intent=new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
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

	}
}
