/*
 * Lists the listening channels of the midou whose id arrives in the "midouId" extra, and opens the
 * contacts screen for the channel the user taps. On create it shows a loading dialog and sends a
 * GET for the channel list. GetBaby's success handler turns each JSON entry that has an "id" key
 * into a ListenerBabyBean and shows the list through SelectChannleAdapter. The bean list is shared
 * state: the HTTP callback appends to it and the item click listener reads it by row position. A
 * 401 reply clears the stored login data and closes the app's activities.
 */
package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.example.midou.R;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.view.dialog.createLoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectChannleActivity extends Activity implements View.OnClickListener{
	private LinearLayout view;
	private ListView listview;
	/**
	 * Filled only by GetBaby and handed as the same instance to the adapter, so a row position in
	 * the ListView is also an index into this list.
	 */
	public ArrayList<ListenerBabyBean> list=new ArrayList<ListenerBabyBean>();
	private String midouId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_channle);
		// Registered with ActivityUtils, whose finishAllActivity is called on a 401 reply.
		ActivityUtils.addActivity(this);
		// GetBaby dismisses this dialog on request failure or on code 0.
		createLoadingDialog.ShowDialog(this, "正在加载，请稍等...");
		listview = (ListView) findViewById(R.id.lv_midoulistener_item);
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		Intent intent = getIntent();
		midouId = intent.getStringExtra("midouId");
		intent.getStringExtra("create");
		// The request URL is MIDOU_CHANNEL followed by midouId; if the extra is absent, Java
		// string concatenation appends the text "null".
		new GetBaby().sendHttpUtilsGet(PushApplication.context, URLData.MIDOU_CHANNEL+midouId, new HashMap<String, String>());
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the list directly, which works because the adapter was
				// built on this same list.
				ListenerBabyBean listenerBabyBean = list.get(position);
				Intent intent=new Intent(PushApplication.context,MidouContactsActivity2.class);
				// Concatenating with an empty string turns the int id into a String extra, e.g. 12
				// becomes "12".
				intent.putExtra("channelId",""+listenerBabyBean.getId());
				intent.putExtra("midouId",""+midouId);
				intent.putExtra("avatar",listenerBabyBean.getAvatar());
				intent.putExtra("nickName",listenerBabyBean.getRemark());
				intent.putExtra("create","1");
				// finish does not stop this method, so the next screen still starts, and this one
				// is off the back stack.
				finish();
				startActivity(intent);
			}
		});
	}
	/**
	 * Holds one channel entry from the server reply; each field is set from the JSON key of the
	 * same name.
	 */
	public class ListenerBabyBean {
		//频道号
		private int channel;
		//频道id
		private int id;
		//是否为家庭频道
		private int is_family;
		//昵称
		private String remark;
		//头像
		private String avatar;
		private int user_id;
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public int getIs_family() {
			return is_family;
		}
		public void setIs_family(int is_family) {
			this.is_family = is_family;
		}
		public String getRemark() {
			return remark;
		}
		public void setRemark(String remark) {
			this.remark = remark;
		}
		public String getAvatar() {
			return avatar;
		}
		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}
		public int getUser_id() {
			return user_id;
		}
		public void setUser_id(int user_id) {
			this.user_id = user_id;
		}
		public int getChannel() {
			return channel;
		}
		public void setChannel(int channel) {
			this.channel = channel;
		}
	}
	/**
	 * Callbacks for the channel-list request: handlerUrlFailse on a failed request,
	 * handlerUrlSuccess with the parsed reply.
	 */
	class GetBaby extends HttpManager2{
		private List<String> mList;
		@Override
		public void handlerUrlFailse(Context context) {
			createLoadingDialog.dismisDialog(SelectChannleActivity.this);
		}
		@Override
		public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
			LogUtil.d(PushApplication.context, "聆听宝贝返回："+jsonObject);
			try {
				// A missing "code" key throws, and the catch below then leaves the loading dialog
				// shown.
				int code=jsonObject.getInt("code");
				if(code==0){
					createLoadingDialog.dismisDialog(SelectChannleActivity.this);
					JSONArray jsonArray=jsonObject.getJSONArray("datas");
					for(int i=0;i<jsonArray.length();i++){
						JSONObject job=jsonArray.getJSONObject(i);
						Iterator<String> iterator=job.keys();
						// A fresh key list for each entry, so the contains check below sees only
						// this entry's keys.
						mList=new ArrayList<String>();
						while(iterator.hasNext()){
							String next=iterator.next();
							mList.add(next);
						}
						// 只处理带有 id 的频道数据
						if(mList.contains("id")){
							// Once "id" is present, the other five keys are read with getInt and
							// getString, which throw if a key is missing; the catch then stops the
							// loop, and the adapter is never set.
							int id=job.getInt("id");
							int is_family=job.getInt("is_family");
							String remark=job.getString("remark");
							int user_id=job.getInt("user_id");
							String avatar=job.getString("avatar");
							int channel=job.getInt("channel");
							ListenerBabyBean listenerBabyBean=new ListenerBabyBean();
							listenerBabyBean.setId(id);
							listenerBabyBean.setAvatar(avatar);
							listenerBabyBean.setChannel(channel);
							listenerBabyBean.setIs_family(is_family);
							listenerBabyBean.setRemark(remark);
							listenerBabyBean.setUser_id(user_id);
							list.add(listenerBabyBean);
						}
					}
					// Built once after the loop, so rows appear only after every entry has been
					// parsed.
					SelectChannleAdapter selectChannleAdapter=new SelectChannleAdapter(list);
					listview.setAdapter(selectChannleAdapter);
				}else if (code==401){
					// 登录失效：清除登录信息并跳转到登录页
					SharedPreUtil.putString(PushApplication.context, "nologin", "24");
					SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
					SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);
					new LoginActivity();
					// LoginActivity is started by its action string only when its static mActivity
					// is null; CHECK and isout are set only in that case.
					if (LoginActivity.mActivity == null) {
						Intent intent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
						startActivity(intent);
						CommonUtil.CHECK = false;

						CommonUtil.isout = true;
					}
					// Runs whether or not the login screen was started, and closes this activity
					// as well.
					ActivityUtils.finishAllActivity();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_midou_listenerbaby_back:
			finish();
			break;
		default:
			break;
		}
	}

}
