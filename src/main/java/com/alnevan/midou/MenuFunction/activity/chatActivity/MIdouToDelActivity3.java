/*
 * Shows one user's profile and lets the viewer open their best-partner list or start a chat in one
 * of their channels. onCreate fills the header from the id, nick_name and avatar Intent extras,
 * then asks the server for fuller info. The getMidouInfo response handler fills the second name
 * and picture, decides whether send is visible, and stores user_id and channelList. Both buttons
 * read that state, so before a successful response look passes user_id 0 and send does nothing. A
 * 401 reply clears the stored login, opens the login screen if it is not already open and finishes
 * every tracked activity.
 */
package com.alnevan.midou.MenuFunction.activity.chatActivity;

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
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.MenuFunction.activity.myInfoActivity.BestFriendsActivity;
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

public class MIdouToDelActivity3 extends Activity{

	private ImageView details_image;
	private TextView midou_name;
	private TextView look_person;
	private ImageView midou_pic;
	private TextView name;
	private Button look;
	private Button send;
	/**
	 * Maps channel id keys to channel names; it stays null until a response with code 0 arrives.
	 */
	private JSONObject channelList;
	private String id;
	/**
	 * Left holding the last key and name read in the send loop, which the single-channel branch
	 * then uses.
	 */
	private String next;
	private String value;
	private String nick_name;
	private String avatar;
	/**
	 * Stays 0 until the info response sets it.
	 */
	private int user_id;
	private RelativeLayout back;
	/**
	 * Points to the most recently created instance so that other code can reach this screen.
	 * It is cleared when that instance is destroyed.
	 */
	public static Activity miodudel3 = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_midou_to_del3);
		ActivityUtils.addActivity(this);
		miodudel3 = this;
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		nick_name = intent.getStringExtra("nick_name");
		avatar = intent.getStringExtra("avatar");
		initView();
		initData();
		//咪豆信息，，得到名称和头像
		new getMidouInfo().sendHttpUtilsGet(PushApplication.context,URLData.CITACT_MIODU_INFO+id, new HashMap<String, Object>());
	
	}
	@Override
	protected void onDestroy() {
		// Clears the reference only if it still points here, because a newer instance may already
		// have replaced it.
		if (miodudel3 == this) {
			miodudel3 = null;
		}
		super.onDestroy();
	}
	private void initData() {
		midou_name.setText(nick_name);
		ImageLoader.getInstance().displayImage(avatar, details_image);
		// Replaces the back listener set in initView with one that does the same thing.
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MIdouToDelActivity3.this.finish();
			}
		});
		look.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//查看最佳拍档
				Intent intent = new Intent(MIdouToDelActivity3.this, BestFriendsActivity.class);
				// Sent as a string, so it is "0" if the info response has not yet arrived.
				intent.putExtra("id1", user_id+"");
				startActivity(intent);
				
			}
		});
		send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No response has stored channels yet, so there is nothing to send to.
				if (channelList == null) {
					return;
				}
				// Copies each channel into two parallel lists, ids in mList1 and names in mList2,
				// so one dialog index finds both.
				Iterator<String> keys = channelList.keys();
				List<MidouBean> list = new ArrayList<MIdouToDelActivity3.MidouBean>();
				final List<String> mList1 = new ArrayList<String>();
				final List<String> mList2 = new ArrayList<String>();
				while (keys.hasNext()) {
					next = keys.next();
						try {
							value = channelList.getString(next);
							MidouBean bean = new MidouBean();
							bean.setId(next);
							bean.setNick_name(value);
							list.add(bean);
							mList1.add(next);
							mList2.add(value);
						} catch (Exception e) {
							e.printStackTrace();
						}
				}
				final  Intent intent = new Intent(MIdouToDelActivity3.this,SendChatActivity.class);
				// With one channel, next and value still hold that channel's key and name; for
				// example {"15":"Team A"} opens the chat with userId "15" and nickName "Team A".
				// With none, nothing happens.
				if (list.size()==1) {
					intent.putExtra("ownId", SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));
					intent.putExtra("userId", next);
					intent.putExtra("type", "2");
					intent.putExtra("avatar", "");
					intent.putExtra("nickName", value);
					startActivity(intent);
					MIdouToDelActivity3.this.finish();
				}else if (list.size()>1) {
					//选择频道发送消息
					//跳转到与该频道的聊天界面
					final Object[] objects = mList2.toArray();
					String[] strs = new String[objects.length]; 
					List<Object> tmpList = Arrays.asList(objects); 
					strs = tmpList.toArray(strs); 
					final AlertDialog.Builder builder = new AlertDialog.Builder(MIdouToDelActivity3.this, AlertDialog.THEME_HOLO_LIGHT);
					builder.setTitle("选择一个频道");
					builder.setItems(strs, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is the tapped row's index, valid in both lists because they
							// were filled together.
							String n = mList1.get(which);
							intent.putExtra("ownId", SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));
							intent.putExtra("userId", n+"");
							intent.putExtra("type", "2");
							intent.putExtra("avatar", "");
							intent.putExtra("nickName", (String)objects[which]);
							startActivity(intent);
							MIdouToDelActivity3.this.finish();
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
		midou_pic = (ImageView) findViewById(R.id.midou_pic);
		name = (TextView) findViewById(R.id.name);
		look = (Button) findViewById(R.id.look);
		send = (Button) findViewById(R.id.send);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MIdouToDelActivity3.this.finish();
			}
		});
	}
	
	// 头像图片的显示选项
		 DisplayImageOptions fadein_options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.iconfont_touxiang).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		 class getMidouInfo extends HttpManager2 {
			 @Override
			 public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
				 LogUtil.d(PushApplication.context, "咪豆信息的返回：" + jsonObject);
				 try {
					 int code = jsonObject.getInt("code");
					 // Only code 0 carries datas; other codes except 401 are ignored.
					 if (code == 0) {
						 JSONObject datas = jsonObject.getJSONObject("datas");
						 int isFriend = datas.getInt("isFriend");
						 // isFriend 0 hides send; any other value leaves the decision to the
						 // own-id check below.
						 if (isFriend == 0) {
							 //不是好友
							 send.setVisibility(View.GONE);
						}
						 JSONObject custoryUser = datas.getJSONObject("custoryUser");
						 String  ownID =  SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
						 user_id = custoryUser.getInt("user_id");
							// Your own profile never shows send. If no user id is stored, ownID is
							// null, the call throws and the catch hides send.
							if (ownID.equals(user_id+"")) {
								//自己
								send.setVisibility(View.GONE);
							}else if (isFriend != 0) {
								//不是自己
								send.setVisibility(View.VISIBLE);
							}
						 String nick_name = custoryUser.getString("nick_name");
						 String avatar = custoryUser.getString("avatar");
						 name.setText(nick_name);
						 ImageLoader.getInstance().displayImage(avatar, midou_pic, fadein_options);
						 // Read last, so if any earlier field is missing channelList keeps its
						 // previous value.
						 channelList = datas.getJSONObject("channelList");
					 }else if (code == 401) {
							SharedPreUtil.putString(PushApplication.context, "nologin", "24");
							//清空本地ID和TOken
							SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
							SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);
							new LoginActivity();
							// A login screen is started only when none is already open.
							if (LoginActivity.mActivity == null) {
								Intent intent = new Intent(
										"com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
								startActivity(intent);
								CommonUtil.CHECK = false;
								CommonUtil.isout = true;
							}
							// Runs even when no login screen was started.
							ActivityUtils.finishAllActivity();
						}
				 } catch (Exception e) {
					 e.printStackTrace();
					 // Any parse failure leaves send hidden.
					 send.setVisibility(View.GONE);
				 }
			 }
			 /**
			  * Network failures are ignored and the screen keeps its current state.
			  */
			 @Override
			 public void handlerUrlFailse(Context context) {
			 }
		 }
		 /**
		  * One id and name pair per channel; the send handler uses the list only for its size.
		  */
		 class MidouBean {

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
}
