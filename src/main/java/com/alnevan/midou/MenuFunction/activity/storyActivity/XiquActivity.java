/*
 * Shows a list of story items for a category chosen by the caller. The "key" extra picks what
 * BEAUTIFUL_SUN_MORE returns, and the "title" extra sets the header text. XiquMoreInterface
 * requests page 1, parses each entry of "datas" into a WeakBean, and hands the list to
 * XiquMoreAdapter. A 401 response clears the stored login and finishes the registered activities.
 */
package com.alnevan.midou.MenuFunction.activity.storyActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.midou.R;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.MenuFunction.adapter.storyAdapter.XiquMoreAdapter;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class XiquActivity extends Activity {
	private ListView mListView;
	private List<WeakBean> mXiquMoreList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiqu);
		// Registered with ActivityUtils so the 401 branch's finishAllActivity covers this screen
		// too.
		ActivityUtils.addActivity(XiquActivity.this);

		mXiquMoreList = new ArrayList<>();
		mListView = (ListView) findViewById(R.id.listview);
		TextView story_title_txt = (TextView) findViewById(R.id.story_title_txt);
		// 设置左上角返回的点击监听事件
		LinearLayout back = (LinearLayout) findViewById(R.id.rl_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				XiquActivity.this.finish();
			}
		});
		Intent intent = getIntent();
		// getStringExtra returns null when the caller did not set "key" or "title", and both are
		// used as they are.
		String key = intent.getStringExtra("key");
		String title = intent.getStringExtra("title");
		story_title_txt.setText(title);
		// Dismissed by XiquMoreInterface in both its success and failure callbacks.
		MakeLoadingDialog.ShowDialog(XiquActivity.this, "正在加载，请稍等...");

		// Only the first page is requested for the given key.
		new XiquMoreInterface().sendHttpUtilsGet4(PushApplication.context,
				URLData.BEAUTIFUL_SUN_MORE, "key", key, "page", "1",
				new HashMap<String, Object>());
	}

	public class XiquMoreInterface extends HttpManager2 {
		@Override
		public void handlerUrlFailse(Context context) {
			MakeLoadingDialog.dismisDialog(context);
		}

		@Override
		public void handlerUrlSuccess(Context context, JSONObject result) {
			LogUtil.d(PushApplication.context, "戏曲更多的返回：" + result);
			MakeLoadingDialog.dismisDialog(context);
			try {
				int code = result.getInt("code");
				// Each entry must contain id, cover, title, description, user_id, first and
				// type_id. One missing field throws, ends the loop, and skips setting the adapter.
				if (code == 0) {
					WeakBean weakBean;
					JSONArray data = result.getJSONArray("datas");
					for (int i = 0; i < data.length(); i++) {
						JSONObject jsonObject = data.getJSONObject(i);
						weakBean = new WeakBean();
						weakBean.setId(jsonObject.getInt("id"));
						weakBean.setCover(jsonObject.getString("cover"));
						// The server's "title" field is stored as the bean's name.
						weakBean.setName(jsonObject.getString("title"));
						weakBean.setDescription(jsonObject.getString("description"));
						weakBean.setUser_id(jsonObject.getInt("user_id"));
						weakBean.setFirst(jsonObject.getString("first"));
						weakBean.setTypeId(jsonObject.getInt("type_id"));
						mXiquMoreList.add(weakBean);
					}
					// The adapter receives this list object, not a copy.
					XiquMoreAdapter adapter = new XiquMoreAdapter(XiquActivity.this, XiquActivity.this,
							mXiquMoreList);
					mListView.setAdapter(adapter);
				}
				
				
				else if (code == 401) {
					// Logout: user id and token are removed, login opens only if
					// LoginActivity.mActivity is null, and then all registered activities finish.
					SharedPreUtil.putString(PushApplication.context, "nologin", "24");
					SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
					SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);
					new LoginActivity();
					if (LoginActivity.mActivity == null) {
						Intent intent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
						startActivity(intent);
						CommonUtil.CHECK = false;
						CommonUtil.isout = true;
					}
					ActivityUtils.finishAllActivity();
				}
			} catch (Exception e) {
				LogUtil.d(PushApplication.context, "戏曲更多解析失败：" + e);
				Toast.makeText(XiquActivity.this, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
			
		}
	}
}
