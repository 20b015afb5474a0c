/*
 * Loads the first page of the weekly story ranking and shows it as a list, where the first three
 * rows get medal images and colours. WeekMore parses the response into mMoreList and installs
 * ListAdapter, which reads that same list by position. Tapping a row picks SearchStoryInfo or
 * EveryStory by the row's type and requests that story's details. On success those handlers start
 * ToPlayerStroyActivity through the static weekMoreActivity. Any of the three handlers that gets
 * code 401 clears the stored user id and token, may open the login screen, and finishes all
 * registered activities.
 */
package com.alnevan.midou.MenuFunction.activity.storyActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.midou.R;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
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

public class WeekStroyMoreActivity extends Activity {
	private ListView mMListView;
	/**
	 * Time in milliseconds of the last accepted row tap; it starts at 0, so the first tap always
	 * passes the 600 ms check.
	 */
	private long lastTime;
	/**
	 * Type of the most recently tapped row; it decides which detail handler and which URL that tap
	 * uses.
	 */
	private int mType;
	/**
	 * A single holder shared by all rows and reassigned on every getView call, so it only
	 * describes the row currently being bound.
	 */
	ViewHolder holder;
	/**
	 * Filled only by WeekMore.handlerUrlSuccess and read by index in both the adapter and the
	 * click listener, so list indexes equal row positions.
	 */
	private List<WeakBean> mMoreList;
	/**
	 * The static handlers EveryStory and SearchStoryInfo have no outer instance, so they start the
	 * player from this reference. onCreate sets it and onDestroy clears it.
	 */
	public static Activity weekMoreActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_week_stroy_more);
		mMoreList = new ArrayList<WeakBean>();
		// 设置左上角返回的点击监听事件
		LinearLayout back = (LinearLayout) findViewById(R.id.rl_back);
		mMListView = (ListView) findViewById(R.id.listview);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Registers this screen with ActivityUtils, whose finishAllActivity is called by the 401
		// branches below.
		ActivityUtils.addActivity(WeekStroyMoreActivity.this);
		// Must be set before any row can be tapped, because the static detail handlers build and
		// start their Intent from this reference.
		weekMoreActivity = this;
		// WeekMore dismisses this dialog in both its success and failure callbacks.
		MakeLoadingDialog.ShowDialog(WeekStroyMoreActivity.this, "正在加载，请稍等...");
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Only page 1 of the "week" key is ever requested, so the list holds one server page.
		new WeekMore().sendHttpUtilsGet4(PushApplication.context, URLData.YONGUYEAR_MORE, "key", "week", "page",
				"1", map);

		mMListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NoDoubleClickUtils.isDoubleClick();
					// Taps closer than 600 ms to the last accepted one are ignored. For example,
					// with lastTime 10000, a tap at 10500 gives 500 and is dropped. A tap at 10700
					// gives 700, is accepted, and moves lastTime to 10700.
					long currentTime = System.currentTimeMillis();
					if (currentTime - lastTime > 600) {
						lastTime = currentTime;
				// This dialog is dismissed by the chosen detail handler's success or failure
				// callback.
				MakeLoadingDialog.ShowDialog(WeekStroyMoreActivity.this, "");
				WeakBean weakBean = mMoreList.get(position);
				int num_id = weakBean.getId();
				mType = weakBean.getType();
				// Type 0 uses SearchStoryInfo and type 1 uses EveryStory, both on SEARCHSTORY_INFO
				// and both with type 1, so the player receives "1" in either case. Any other type
				// calls STORY_CIRCLE_STORY_INFO and passes the row's own type through.
				if (mType == 0) {
					new SearchStoryInfo(1).sendHttpUtilsGet(PushApplication.context,
							URLData.SEARCHSTORY_INFO + num_id, new HashMap<String, Object>());
				} else if (mType == 1) {
					new EveryStory(1).sendHttpUtilsGet(PushApplication.context,
							URLData.SEARCHSTORY_INFO + num_id, new HashMap<String, Object>());
				} else {
					new EveryStory(mType).sendHttpUtilsGet(PushApplication.context,
							URLData.STORY_CIRCLE_STORY_INFO + num_id, new HashMap<String, Object>());
				}
			}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only clears the reference if it still points to this instance, so a newer instance that
		// already replaced it keeps its value.
		if (weekMoreActivity == this) {
			weekMoreActivity = null;
		}
	}

	public class WeekMore extends HttpManager2 {
		@Override
		public void handlerUrlFailse(Context context) {
			MakeLoadingDialog.dismisDialog(context);
		}

		@Override
		public void handlerUrlSuccess(Context context, JSONObject result) {
			LogUtil.d(PushApplication.context, "周排行更多的返回：" + result);
			MakeLoadingDialog.dismisDialog(context);
			try {
				// Code 0 fills the list and code 401 logs out. Any other code does nothing here,
				// leaving the list and the adapter as they were.
				int code = result.getInt("code");
				if (code == 0) {
					WeakBean weakBean;
					// A missing "datas" array, or a missing id, type or name in an entry, throws
					// and goes to the catch block. Entries added before the throw stay in
					// mMoreList, but no adapter is set.
					JSONArray data = result.getJSONArray("datas");
					for (int i = 0; i < data.length(); i++) {
						JSONObject jsonObject = data.getJSONObject(i);
						weakBean = new WeakBean();
						
						
						int id = jsonObject.getInt("id");
						// Entries with id 0 are dropped. isShow follows the list position, so the
						// first three kept entries get medals.
						if (id != 0) {
							weakBean.setId(jsonObject.getInt("id"));
							weakBean.setType(jsonObject.getInt("type"));
							weakBean.setName(jsonObject.getString("name"));
							if (mMoreList.size() < 3) {
								weakBean.setIsShow(true);
							} else {
								weakBean.setIsShow(false);
							}

							// true表示显示任务背景 ,false表示不显示任务背景
							mMoreList.add(weakBean);
						}
					}
					// The adapter holds no copy of its own and reads mMoreList directly on each
					// call.
					ListAdapter adapter = new ListAdapter();
					mMListView.setAdapter(adapter);
				} 
				
				else if (code == 401) {
					// Logout path: a flag is stored under "nologin" and the saved user id and
					// token are removed. The login screen is started by action string only when
					// LoginActivity.mActivity is null. Every registered activity is then finished.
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
				LogUtil.d(PushApplication.context, "周排行更多解析失败：" + e);
				Toast.makeText(WeekStroyMoreActivity.this, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
			
		}
	}

	private class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			LogUtil.d(PushApplication.context, "list.size---------:" + mMoreList.size());
			return mMoreList.size();
		}

		@Override
		public Object getItem(int position) {
			return mMoreList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are simply row positions.
			return position;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup parent) {
			if (null == convertView) {
				// Rows are inflated with the application context rather than this activity.
				convertView = View.inflate(PushApplication.context, R.layout.weekmore_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.text = (TextView) convertView.findViewById(R.id.sort);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			WeakBean weekList = mMoreList.get(i);
			holder.name.setText(weekList.getName());
			// The rank shown is 1-based, so row 0 displays "1".
			holder.text.setText(i + 1 + "");

			// isShow is true only for list positions 0–2, so each row takes exactly one styling
			// branch.
			boolean isTrue = mMoreList.get(i).isShow;
			if (i == 0 && isTrue) {
				holder.name.setTextColor(getResources().getColor(R.color.story_name_1));
				holder.text.setTextColor(getResources().getColor(R.color.week_more_1));
				holder.image.setVisibility(View.VISIBLE);
				holder.image.setImageResource(R.drawable.zhou_1);
			}

			if (i == 1 && isTrue) {
				holder.text.setTextColor(getResources().getColor(R.color.week_more_2));
				holder.image.setVisibility(View.VISIBLE);
				holder.image.setImageResource(R.drawable.zhou_2);
				holder.name.setTextColor(getResources().getColor(R.color.story_name_2));
			}

			if (i == 2 && isTrue) {
				holder.text.setTextColor(getResources().getColor(R.color.week_more_3));
				holder.image.setVisibility(View.VISIBLE);
				holder.image.setImageResource(R.drawable.zhou_3);
				holder.name.setTextColor(getResources().getColor(R.color.story_name_3));
			}

			// Hiding the image and resetting both colours is needed because a recycled row view
			// may still carry the medal image and colours of a top-three row.
			if (isTrue == false) {
				holder.image.setVisibility(View.GONE);
				holder.text.setTextColor(getResources().getColor(R.color.week_more_4));
				holder.name.setTextColor(getResources().getColor(R.color.week_more_4));
			}
			return convertView;
		}
	}

	//每日故事的详情
	public static class EveryStory extends HttpManager2 {
		/**
		 * Passed to the player twice: as the string extras "Storytype" and "collectionStory".
		 */
		public int mType;

		/**
		 * The type is stored and only read when building the player Intent on success.
		 */
		public EveryStory(int type) {
			mType = type;
		}

		@Override
		public void handlerUrlFailse(Context context) {
			MakeLoadingDialog.dismisDialog(context);
		}

		@Override
		public void handlerUrlSuccess(Context context, JSONObject result) {
			MakeLoadingDialog.dismisDialog(context);
			LogUtil.d(PushApplication.context, "每日故事详情的返回：" + result);
			try {
				int code = result.getInt("code");
				// On code 0, the "datas" object must hold cover, address, description, name and
				// id. Otherwise a JSONException skips starting the player and shows the toast
				// instead.
				if (code == 0) {
					Intent intent = new Intent(WeekStroyMoreActivity.weekMoreActivity,
							ToPlayerStroyActivity.class);
					JSONObject json = result.getJSONObject("datas");
					String cover = json.getString("cover");
					String address = json.getString("address");
					String description = json.getString("description");
					String name = json.getString("name");
					int num = json.getInt("id");
					intent.putExtra("cover", cover);
					intent.putExtra("address", address);
					intent.putExtra("description", description);
					intent.putExtra("name", name);
					// The numeric id is passed as a string extra, like the type below.
					intent.putExtra("num", num + "");
					intent.putExtra("Storytype", mType + "");
					intent.putExtra("collectionStory", mType + ""); // 收藏时是哪种类型故事的收藏

					WeekStroyMoreActivity.weekMoreActivity.startActivity(intent);

				}
				
				
				else if (code == 401) {
					// Same logout steps as in WeekMore: user id and token are removed, login may
					// open, and all registered activities finish.
					SharedPreUtil.putString(PushApplication.context, "nologin", "24");
					SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
					SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);
					new LoginActivity();
					if (LoginActivity.mActivity == null) {
						Intent intent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
						WeekStroyMoreActivity.weekMoreActivity.startActivity(intent);
						CommonUtil.CHECK = false;
						CommonUtil.isout = true;
					}
					ActivityUtils.finishAllActivity();
				}
			} catch (Exception e) {
				LogUtil.d(PushApplication.context, "每日故事详情解析失败：" + e);
				// The toast uses the callback's context, because this static class has no outer
				// activity.
				Toast.makeText(context, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
			
		}
	}

	/**
	 * getView fills only image, text and name from the inflated row.
	 */
	private class ViewHolder {
		RelativeLayout main_rl;
		ImageView image;
		TextView text;
		TextView name;
		Button add;

	}

	// 找故事的详情
	public static class SearchStoryInfo extends HttpManager2 {
		/**
		 * Plays the same role as EveryStory.mType and is sent as the "Storytype" and
		 * "collectionStory" extras.
		 */
		public int mType;

		public SearchStoryInfo(int type) {
			mType = type;
		}

		@Override
		public void handlerUrlSuccess(Context context, JSONObject result) {
			LogUtil.d(PushApplication.context, "找故事故事详情的返回：" + result);
			MakeLoadingDialog.dismisDialog(context);
			try {
				int code = result.getInt("code");
				// Builds the same player Intent and extras as EveryStory.handlerUrlSuccess, again
				// from the static weekMoreActivity.
				if (code == 0) {
					Intent intent = new Intent(WeekStroyMoreActivity.weekMoreActivity,
							ToPlayerStroyActivity.class);
					JSONObject json = result.getJSONObject("datas");
					String cover = json.getString("cover");
					String address = json.getString("address");
					String description = json.getString("description");
					String name = json.getString("name");
					int num = json.getInt("id");
					intent.putExtra("cover", cover);
					intent.putExtra("address", address);
					intent.putExtra("description", description);
					intent.putExtra("name", name);
					intent.putExtra("num", num + "");

					intent.putExtra("Storytype", mType + "");
					intent.putExtra("collectionStory", mType + ""); // 收藏时是哪种类型故事的收藏

					WeekStroyMoreActivity.weekMoreActivity.startActivity(intent);
				} 
				
				
				else if (code == 401) {
					// Logout path identical to the other two handlers in this class.
					SharedPreUtil.putString(PushApplication.context, "nologin", "24");
					SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
					SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);
					new LoginActivity();
					if (LoginActivity.mActivity == null) {
						Intent intent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
						WeekStroyMoreActivity.weekMoreActivity.startActivity(intent);
						CommonUtil.CHECK = false;
						CommonUtil.isout = true;
					}
					ActivityUtils.finishAllActivity();
				}
			} catch (Exception e) {
				LogUtil.d(PushApplication.context, "故事详情解析失败：" + e);
				Toast.makeText(context, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
			
		}

		@Override
		public void handlerUrlFailse(Context context) {
			MakeLoadingDialog.dismisDialog(context);
		}

	}
}
