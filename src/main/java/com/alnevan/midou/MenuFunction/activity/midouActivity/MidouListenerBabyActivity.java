/*
 * Lists the channels of one device and opens a channel's message screen when it is tapped.
 * onCreate reads midouId, shows a loading dialog and sends a GET request to MIDOU_LISTEN_BABY with
 * the id appended. GetBaby parses the response into ListenerBabyBean objects in list, the same
 * list given to ListenerBabyAdapter. A row tap then reads the bean at that position and starts
 * MidouContactsActivity with its id and remark. A 401 response clears the stored login and
 * finishes all tracked activities. The static listenBabyActivityp exposes the live instance to
 * other code.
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
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.MenuFunction.adapter.ListenerBabyAdapter;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MidouListenerBabyActivity extends Activity implements View.OnClickListener {
	
	private ListView listview;
	private ArrayList<ListenerBabyBean> list=new ArrayList<ListenerBabyBean>();
	private String midouId;
	/**
	 * Set in onCreate and cleared in onDestroy only if it still points to this instance, so
	 * closing an older instance does not clear a newer one's reference.
	 */
	public static Activity listenBabyActivityp;
	private LinearLayout view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout. midou_listenerbaby);
		ActivityUtils.addActivity(this);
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
		listenBabyActivityp = this;
		MakeLoadingDialog.ShowDialog(MidouListenerBabyActivity.this,"正在加载，请稍等...");
		// The device id is concatenated onto the URL and the parameter map is empty.
		new GetBaby().sendHttpUtilsGet(PushApplication.context, URLData.MIDOU_LISTEN_BABY+midouId, new HashMap<>());
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes the same list the adapter shows, so the tapped row and the
				// bean match. GetBaby never sets avatar, so the "avatar" extra carries its default
				// value.
				ListenerBabyBean listenerBabyBean = list.get(position);
				Intent intent2 = new Intent(PushApplication.context,MidouContactsActivity.class);
				intent2.putExtra("channelId", listenerBabyBean.getId()+"");
				intent2.putExtra("midouId", MidouListenerBabyActivity.this.midouId+"");
				intent2.putExtra("avatar", listenerBabyBean.getAvatar());
				intent2.putExtra("nickName", listenerBabyBean.getRemark());
				startActivity(intent2);
				
			}
		});
		
	}
	
	
	

	@Override
	protected void onDestroy() {
		if (listenBabyActivityp == this) {
			listenBabyActivityp = null;
		}
		super.onDestroy();
	}

	class GetBaby extends HttpManager2{
		private List<String> mList;

		@Override
		public void handlerUrlFailse(Context context) {
			MakeLoadingDialog.dismisDialog(MidouListenerBabyActivity.this);
			MakeLoadingDialogFail dialog = new MakeLoadingDialogFail(
					MidouListenerBabyActivity.this);
			dialog.show("网络故障，请检查下网络");
			dialog.dismiss(2000);
		}

		@Override
		public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
			LogUtil.d(PushApplication.context, "聆听宝贝返回："+jsonObject);
			try {
				int code = jsonObject.getInt("code");
				if (code == 0) {
					MakeLoadingDialog.dismisDialog(MidouListenerBabyActivity.this);
					JSONArray datas = jsonObject.getJSONArray("datas");
					// An empty array shows a notice but still falls through to install an empty
					// adapter.
					if (datas.length()==0) {
						MakeLoadingDialogFail dialog = new MakeLoadingDialogFail(
								MidouListenerBabyActivity.this);
						dialog.show(CommonUtil.noListenBaby);
						dialog.dismiss(2000);
					}
					for (int i = 0; i < datas.length(); i++) {
						JSONObject jsonObject1 = datas.getJSONObject(i);
						// The keys are collected only to test for "id". Entries without it are
						// skipped. An entry that has "id" but lacks "channelRemark" or "channel"
						// throws, the catch below swallows the exception, and no adapter is set.
						Iterator<String> keys = jsonObject1.keys();
						mList = new ArrayList<>();
						while (keys.hasNext()) {
							String next = keys.next();
							mList.add(next);
						}
						
						if (mList.contains("id")) {
							int id = jsonObject1.getInt("id");
							String remark = jsonObject1.getString("channelRemark");
							int channel = jsonObject1.getInt("channel");
							ListenerBabyBean bean=new ListenerBabyBean();
							bean.setId(id);
							bean.setChannel(channel);
							bean.setRemark(remark);
							list.add(bean);
						}
					}
					// A new adapter is built on each successful response over the field list,
					// which is only ever appended to.
					ListenerBabyAdapter adapter=new ListenerBabyAdapter(list);
					listview.setAdapter(adapter);
				}else if (code == 401) {
					SharedPreUtil.putString(PushApplication.context, "nologin", "24");
					SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
					SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);
					LoginActivity login=new LoginActivity();
					if (login.mActivity == null) {
						Intent intent = new Intent(
								"com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
						startActivity(intent);
						CommonUtil.CHECK = false;
						CommonUtil.isout = true;
						
					}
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
		}
	}
	
	/**
	 * Holds one channel row. GetBaby fills only id, remark and channel.
	 */
	public class ListenerBabyBean{
		private int id;
		private String remark;
		private String avatar;
		private int is_family;
		private int user_id;
		private int channel;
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
	
}
