/*
 * Shows one user's profile, and that user's devices in a grid. onCreate reads title, imageId, id1
 * and userType from the launching Intent, shows a loading dialog and requests the profile through
 * the inner GetFriendinfo. On success the callback fills the header, sets id, avatar, nick_name
 * and remark, and rebuilds the static mList that the static MidouAdapter reads for the device
 * grid. A 401 code clears the stored login instead. The send button and the remark icon read those
 * fetched fields, so they only carry real values after the request has succeeded.
 */
package com.alnevan.midou.MenuFunction.activity.myInfoActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.MenuFunction.activity.chatActivity.ChannleInfo;
import com.alnevan.midou.MenuFunction.activity.chatActivity.MIdouToDelActivity3;
import com.alnevan.midou.MenuFunction.activity.chatActivity.SendChatActivity;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.MIdouToDelActivity2;
import com.alnevan.midou.MenuFunction.application.ImageLoaderOptions;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.view.MyGridView;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BestFriendsActivity extends FragmentActivity implements View.OnClickListener{
	
	/**
	 * 	这是好友界面
	 * */
	
	private TextView name,name_sec,myinfo_person_address,myinfo_person_phone;
    	private View mView1, mView2;
	RelativeLayout best_friends_back_relativelayout;
    MyGridView gridview;
    private String title,imageId;
    String[] texts = null;
    int[] images = null;
    private MyGridView best_friends_midou;
    ImageView best_friends_point_image;
    private String id1;
    private String nick_name;
     /**
      * Static handle to the latest created instance, assigned in onCreate; nothing here clears it
      * when the activity finishes.
      */
     public static Activity bestActivity;
     /**用户类型，为1时隐藏设备列表和备注入口*/
 	private String userType;
 	/*
 	 * Midou的集合
 	 * */
 	static ArrayList<MidouileBean> mList;
 	/**
 	 * Numeric id of the viewed user, taken from the response; it stays 0 until then, so tapping
 	 * send before loading finishes passes "0" as userId.
 	 */
 	private int id;
 	private String avatar;
 	private ImageView best_friends_image;
 	private Button send_msg;
 	private String remark;
 	private DisplayImageOptions fadein_options;
 	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.best_friends_layout);
		ActivityUtils.addActivity(this);
		this.bestActivity = this;
		gridview = (MyGridView) findViewById(R.id.gridview);
		
		
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		imageId = intent.getStringExtra("imageId");
		id1 = intent.getStringExtra("id1");
		userType=intent.getStringExtra("userType");
		best_friends_midou = (MyGridView) findViewById(R.id.best_friends_midou);
		// A ColorDrawable with colour 0 is fully transparent, so pressed grid items show no
		// highlight.
		best_friends_midou.setSelector(new ColorDrawable(0));
		
		// The dialog is dismissed in both callbacks of GetFriendinfo, whether the request succeeds
		// or fails.
		MakeLoadingDialog.ShowDialog(this, "正在加载，请稍等...");
		GetFriendinfo getFriendinfo = new GetFriendinfo();
		// The profile id is appended straight to the URL, and an empty parameter map is sent.
		getFriendinfo.sendHttpUtilsGet(PushApplication.context,URLData.GETINFO+id1, new HashMap<String, String>());
		
		LogUtil.d(PushApplication.context, "title"+title);
		LogUtil.d(PushApplication.context, "imageId"+imageId);
		LogUtil.d(PushApplication.context, "id1"+id1);
		best_friends_image = (ImageView)findViewById(R.id.best_friends_image);
		name = (TextView) findViewById(R.id.name);
		name_sec = (TextView) findViewById(R.id.name_sec);
		myinfo_person_address = (TextView) findViewById(R.id.myinfo_person_address);
		myinfo_person_phone = (TextView) findViewById(R.id.myinfo_person_phone);
		// The default avatar drawable stands in for an empty URI, and results are cached in memory
		// and on disk. RGB_565 stores 2 bytes per pixel instead of 4.
		fadein_options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.iconfont_touxiang).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

		best_friends_point_image = (ImageView) findViewById(R.id.best_friends_point_image);
		
		best_friends_back_relativelayout = (RelativeLayout) findViewById(R.id.best_friends_back_relativelayout);
		
		
		send_msg = (Button) findViewById(R.id.send_msg);
		
		mView1 = findViewById(R.id.view1);
		mView2 = findViewById(R.id.view2);
		
		// A null userType keeps both views shown, but a non-numeric value makes parseInt throw
		// NumberFormatException here.
		if (userType!=null&&Integer.parseInt(userType)==1) {
			
			best_friends_midou.setVisibility(View.GONE);
			best_friends_point_image.setVisibility(View.GONE);
		}
		
		send_msg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				new SendChatActivity();
				new ChannleInfo();
				new MIdouToDelActivity3();
				new com.alnevan.midou.MenuFunction.activity.chatActivity.ContactsActivity();
				
				
				// The chat screen gets the logged-in user's stored id as ownId, the fetched id as
				// userId, and type "0".
				Intent intent1 = new Intent(BestFriendsActivity.this,SendChatActivity.class);
				intent1.putExtra("ownId", SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));
				intent1.putExtra("userId", id+"");
				intent1.putExtra("type", "0");
				intent1.putExtra("avatar", avatar);
				intent1.putExtra("nickName", nick_name);
				
				// Any chat-related screen still recorded in its class's static field is finished
				// first, and this screen finishes itself after starting the chat.
				if (SendChatActivity.sendActivity != null) {
					SendChatActivity.sendActivity.finish();
				}
				
			
				if (ChannleInfo.channleInfo != null) {
					ChannleInfo.channleInfo.finish();
				}
				if (MIdouToDelActivity3.miodudel3 != null) {
					MIdouToDelActivity3.miodudel3.finish();
				}
				if (com.alnevan.midou.MenuFunction.activity.chatActivity.ContactsActivity.contactActivity != null) {
					com.alnevan.midou.MenuFunction.activity.chatActivity.ContactsActivity.contactActivity.finish();
				}
				BestFriendsActivity.this.startActivity(intent1);
				BestFriendsActivity.this.finish(); 
				
			}
		});
		
		best_friends_point_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				// The current remark is passed as nickName, and request code 100 is used, though
				// onActivityResult does not check it.
				Intent intentName= new Intent(BestFriendsActivity.this,NameActivity.class);
				intentName.putExtra("id", id1);
				intentName.putExtra("nickName", remark);
				BestFriendsActivity.this.startActivityForResult(intentName, 100);
			}
		});
		
		best_friends_back_relativelayout.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.best_friends_back_relativelayout:
			
			finish();
			break;
		}
	}
	//重写onActivityResult方法
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Neither requestCode nor resultCode is checked, so any returned Intent replaces both
			// the shown name and remark with its "name" extra.
			if(data != null){
				//获取NameActivity返回的名字
				String mNmae = data.getStringExtra("name");
				
					//将返回的名字显示出来
					name.setText(mNmae);
					remark = mNmae;
					
					
			}
			
			super.onActivityResult(requestCode, resultCode, data);
		}

	/**
	 * Handles the single profile request started in onCreate; the success handler does its view
	 * work inside a Runnable given to CommonUtil.runOnUIThread.
	 */
	class GetFriendinfo extends HttpManager2{
		
		private JSONObject datas;

		@Override
		public void handlerUrlSuccess(Context context, final JSONObject jsonObject) {
			MakeLoadingDialog.dismisDialog(BestFriendsActivity.this);
			LogUtil.d(PushApplication.context, "好友信息的返回："+jsonObject);

			// The list is replaced before the code is checked, so even a non-zero code leaves
			// mList empty.
			mList= new ArrayList<BestFriendsActivity.MidouileBean>();
			try {
				String code = jsonObject.getString("code");
				// A non-numeric code makes Integer.valueOf throw; the outer catch logs it, and the
				// dialog has already been dismissed. 401 is compared as a string and is only
				// checked when the code is not 0.
				if (Integer.valueOf(code)==0) {
					
					CommonUtil.runOnUIThread(new Runnable() {
						
						@Override
						public void run() {
							try {
								 datas = jsonObject.getJSONObject("datas");
								id = datas.getInt("id");
								avatar = datas.getString("avatar");
								String phone_number = datas.getString("phone_number");
								// getString throws JSONException when a key is missing. So
								// address, and later channelInfoId and deviceType, must be present
								// even though their values are discarded. A missing key skips the
								// rest of the update into the catch below.
								datas.getString("address");
								String city = datas.getString("city");
								String province = datas.getString("province");
								
								// The string id is compared with the stored USER_ID; a match means
								// the user is viewing their own profile.
								String id = datas.getString("id");
								if (id.equals(SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null))) {
									send_msg.setVisibility(View.GONE);
									best_friends_point_image.setVisibility(View.GONE);
								}else {
									send_msg.setVisibility(View.VISIBLE);
									// This runs after onCreate and keeps the remark entry hidden
									// when userType is 1. Viewing your
									// own profile hides both the send button and the remark entry.
									if (userType==null||Integer.parseInt(userType)!=1) {
										best_friends_point_image.setVisibility(View.VISIBLE);
									}
								}
								// An empty province shows the unknown placeholder; otherwise
								// province and city are joined by one space, e.g. "A" and "B" give
								// "A B".
								if (province.equals("")) {
									myinfo_person_address.setText("未知");
								}else {
									myinfo_person_address.setText(province+" "+city);
								}
								
								
								myinfo_person_phone.setText(phone_number);
								
								// The remark goes on the main name line and the nickname on the
								// second line, and title is overwritten with the nickname.
								remark = datas.getString("remark");
								
								name.setText(remark);
								nick_name=datas.getString("nick_name");
								name_sec.setText(nick_name);
								title = datas.getString("nick_name");
								ImageLoader.getInstance().displayImage(datas.getString("avatar"), best_friends_image,fadein_options);
								
								JSONArray deviceList = datas.getJSONArray("deviceList");
								
								// Each device entry becomes a MidouileBean carrying only its id,
								// nickname and avatar, in response order.
								for (int i = 0; i < deviceList.length(); i++) {
									JSONObject jsonObject2 = deviceList.getJSONObject(i);
									String deviceNickName = jsonObject2.getString("nickName");
									String deviceAvatar = jsonObject2.getString("deviceAvatar");
									jsonObject2.getString("channelInfoId");
									int deviceId = jsonObject2.getInt("deviceId");
									jsonObject2.getString("deviceType");
									MidouileBean mMidou = new MidouileBean();
									mMidou.setDevice_id(deviceId);
									mMidou.setNick_name(deviceNickName);
									mMidou.setAvatar(deviceAvatar);
									mList.add(mMidou);
								}
								// The adapter is created after the loop, so its first layout pass
								// already sees the filled list.
								final MidouAdapter adapter = new MidouAdapter();
								best_friends_midou.setAdapter(adapter);
								
								LinearLayout ll = (LinearLayout) findViewById(R.id.best_ll);
								
								// With no devices both divider views are hidden; otherwise both
								// are shown.
								if (mList.size()==0) {
									//分割线隐藏
									
									mView1.setVisibility(View.GONE);
									mView2.setVisibility(View.GONE);								
								
								}else {
									
									//分割线显示
									
									mView1.setVisibility(View.VISIBLE);
									mView2.setVisibility(View.VISIBLE);								
								}
								
								best_friends_midou.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										// The adapter's position maps directly into mList, so
										// position 0 is the first device in the response.
										MidouileBean midouileBean = (MidouileBean) adapter.getItem(position);
										
										String avatar = midouileBean.getAvatar();
										 String nick_name = midouileBean.getNick_name();
										 int device_id = midouileBean.getDevice_id();
										 


										new SendChatActivity();



											// The device screen gets the current remark as its
											// title, the imageId from the launching Intent, and
											// the device id as a string.
											Intent intent1 = new Intent(BestFriendsActivity.this,MIdouToDelActivity2.class);
												
												intent1.putExtra("title", remark);
												intent1.putExtra("imageId", imageId);
												intent1.putExtra("id", device_id+"");
												intent1.putExtra("nick_name", nick_name);
												intent1.putExtra("avatar", avatar);
												
												BestFriendsActivity.this.startActivity(intent1);


									}


								});
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}else if (code.equals("401")) {
					SharedPreUtil.putString(PushApplication.context, "nologin", "24"); 
					SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
					SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);
					LoginActivity loginActivity = new LoginActivity();
					if (loginActivity.mActivity == null) {
						Intent intent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
						BestFriendsActivity.this.startActivity(intent);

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
		public void handlerUrlFailse(Context context) {
			MakeLoadingDialog.dismisDialog(BestFriendsActivity.this);
			MakeLoadingDialogFail dialog = new MakeLoadingDialogFail(BestFriendsActivity.this);
			dialog.show("网络故障，请检查下网络");
			dialog.dismiss(2000);
		}
		
	}
	/**
	 * Row model for the device grid; only device_id, nick_name and avatar are set in this class,
	 * so id, remark and user_type keep their defaults.
	 */
	static class MidouileBean{
		 public String nick_name;

	        public int id;
	        public String remark;
	        public int user_type;
	        public String avatar;
	        public int device_id;
		public String getNick_name() {
			return nick_name;
		}
		public void setNick_name(String nick_name) {
			this.nick_name = nick_name;
		}
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getRemark() {
			return remark;
		}
		public void setRemark(String remark) {
			this.remark = remark;
		}
		public int getUser_type() {
			return user_type;
		}
		public void setUser_type(int user_type) {
			this.user_type = user_type;
		}
		public String getAvatar() {
			return avatar;
		}
		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}
		public int getDevice_id() {
			return device_id;
		}
		public void setDevice_id(int device_id) {
			this.device_id = device_id;
		}
	  
	}
	/**
	 * Static, so it reads the static mList with no reference to the activity; every call sees
	 * whatever list the latest response assigned.
	 */
	private static class MidouAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are just positions, so they are not stable across list replacements.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused and only its image and text are rebound; new rows are
			// inflated with the application context.
			if(convertView == null) {
				convertView = View.inflate(PushApplication.context, R.layout.channle_gv_item, null);
			}
			ImageView iamge = (ImageView) convertView.findViewById(R.id.image);
			TextView text = (TextView) convertView.findViewById(R.id.text);
			MidouileBean channleBean = mList.get(position);
			ImageLoader.getInstance().displayImage(channleBean.getAvatar(), iamge, ImageLoaderOptions.fadein_options6);
			text.setText(channleBean.getNick_name());
			
			return convertView;
		}
		
	}
	
	
}
