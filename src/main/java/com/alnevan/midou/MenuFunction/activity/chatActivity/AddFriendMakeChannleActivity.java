/*
 * Lets the user choose friends to add to a chat channel whose id comes from the intent extra "id".
 * onCreate requests the friend list through GetFriendlist, which turns each array under the
 * response's "datas" keys into FriendBean rows for the adapter. Tapping a row toggles the friend
 * in map3. Save posts map3 as "userList" through AddFriend. On success, AddFriend stores a
 * Category row and asks GetchanlInfo for the channel's details, which it caches before closing
 * this screen and two related ones. Both network callbacks treat a 401 code as lost login and
 * switch to the login screen. Because GetchanlInfo is a static class, it reaches the activity only
 * through the static mActivity.
 */
package com.alnevan.midou.MenuFunction.activity.chatActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.db.LitePal.po.Category;
import com.alnevan.midou.http.HttpRequest.HttpManager;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.untils.ToastUtil;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddFriendMakeChannleActivity extends Activity {

	private TextView save;

	private RelativeLayout list_back;

	private ListView lv;

	private ArrayList<String> list;

	private ArrayList<String> idList;

	private AddFriendAdapter adapter;

	private List<FriendBean> mList;

	private String channleId;

	private Map<String, Object> map2;

	/**
	 * Holds one friend row parsed from the friend-list response. existNum is filled from the
	 * "exist" field.
	 */
	class FriendBean {

		String userId;

		String name;

		String avatar;

		int existNum;

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public int getExistNum() {
			return existNum;
		}

		public void setExistNum(int existNum) {
			this.existNum = existNum;
		}

	}

	
	/**
	 * Set in onCreate so the static GetchanlInfo and the failure dialogs can reach the current
	 * screen.
	 */
	public static Activity mActivity;

	/**
	 * Shows iconfont_touxiang when the avatar URL is empty and caches images in memory and on
	 * disk. RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
	 */
	DisplayImageOptions fadein_options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.iconfont_touxiang).
			cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(android.graphics.Bitmap.Config.RGB_565).build();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend_make_channle);
		ActivityUtils.addActivity(this);
		mActivity = this;
		channleId = getIntent().getStringExtra("id");

		list = new ArrayList<String>();

		new GetFriendlist().sendHttpUtilsGet(getApplicationContext(), URLData.GET_CHANNLE_INFO_LIST, new HashMap<String, Object>());

		initView();

		initData();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
	}

	/**
	 * 设置点击
	 */
	private void initData() {

		list_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				MakeLoadingDialog.ShowDialog(AddFriendMakeChannleActivity.this, "正在加载，请稍等...");
				// The channel's own entry is removed before counting, so it never counts as a
				// selection, and is put back afterwards. For example, with map3 {"5","7"} and
				// channleId "5", removal leaves {"7"}, so the size is 1 and the request goes out
				// with both keys. With only {"5"} the map is empty and the "no contact chosen"
				// toast shows instead.
				map3.remove(channleId + "");
				if (map3.size() > 0) {
					Map<String, Object> map = new HashMap<String, Object>();
					map2 = new HashMap<String, Object>();
					map2.put("userId", channleId);
					map2.put("userType", 1);
					map3.put(channleId + "", map2);
					// The current user id comes from shared preferences and falls back to null
					// when it is not stored.
					map.put("userId", SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));

					map.put("userList", map3);

					map.put("userType", 1);

					new AddFriend().sendHttpUtilsPost(PushApplication.context, URLData.ADD_FRIEND_TO_CHANNLE, map);
				} else {
					MakeLoadingDialog.dismisDialog(AddFriendMakeChannleActivity.this);
					ToastUtil.showToast(PushApplication.context, "没有选择联系人");
				}

			}
		});
	}

	/**
	 * Handles the add-members POST. Every outcome first closes the loading dialog that the save
	 * click opened.
	 */
	class AddFriend extends HttpManager2 {

		@Override
		public void handlerUrlFailse(Context context) {
			MakeLoadingDialog.dismisDialog(AddFriendMakeChannleActivity.this);
		}

		@Override
		public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
			MakeLoadingDialog.dismisDialog(AddFriendMakeChannleActivity.this);
			LogUtil.d(PushApplication.context, "添加群成员的返回：" + jsonObject);

			try {
				int code = jsonObject.getInt("code");
				if (code == 0) {

					// On code 0, the returned channel's avatar, remark and id become a local
					// Category row, which seeds the conversation list with an unread greeting
					// message.
					JSONObject datas = jsonObject.getJSONObject("datas");

					String avatar = datas.getString("avatar");

					String remark = datas.getString("remark");

					String id = datas.getString("id");

					Category category = new Category();

					category.setHeadImageUrl(avatar);

					category.setUserName(remark);

					category.setMessageContent("现在我们可以开始聊天了");
					category.setUserId(id);

					category.setMessageType(2);

					// The time is stored in seconds, for example 12345678 ms becomes "12345".
					category.setMessageTime("" + System.currentTimeMillis() / 1000);

					category.setUnreadMessageCount(1);

					category.setOwnId(SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));

					// saveThrows throws if the save fails. The catch below then skips the
					// channel-info request, so the screen stays open.
					category.saveThrows();

					LogUtil.d(PushApplication.context, "添加成功---------------------");
					new GetchanlInfo(id).sendHttpUtilsGet(PushApplication.context, URLData.CHANNEL_INFO + id, new HashMap<String, Object>());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Static, so it cannot reach the activity instance directly and goes through mActivity. The id
	 * is kept so the cached JSON can be stored under CHANNEL_JSON plus that id.
	 */
	static class GetchanlInfo extends HttpManager2 {

		private String id;

		public GetchanlInfo(String mid) {
			id = mid;
		}

		@Override
		public void handlerUrlFailse(Context context) {

			MakeLoadingDialogFail mDialog = new MakeLoadingDialogFail(AddFriendMakeChannleActivity.mActivity);
			mDialog.show("网络故障，请检查下网络");
			mDialog.dismiss(2000);

		}

		@Override
		public void handlerUrlSuccess(Context context, JSONObject jsonObject) {

			LogUtil.d(PushApplication.context, "频道返回信息：" + jsonObject);

			try {
				String code = jsonObject.getString("code");
				// The code is read as a string: it is parsed for the 0 check and compared as text
				// for "401".
				if (Integer.valueOf(code) == 0) {
					SharedPreUtil.putString(PushApplication.context, CommonUtil.CHANNEL_JSON + id, jsonObject + "");

					// 发送广播，在笨朋友信息页面销毁
					Intent intent = new Intent("android.intent.action.MY_BROADCAST");
					// After the broadcast, the friend-info screen, the send-chat screen and this
					// activity are closed through their static references.
					intent.putExtra("msg", "msg");
					PushApplication.context.sendBroadcast(intent);

					new BestFriendInfo();
					new SendChatActivity();
					BestFriendInfo.bestFriendInfoActivity.finish();
					SendChatActivity.sendActivity.finish();
					mActivity.finish();
				} else if (code.equals("401")) {

					// The 401 path marks the user as logged out and drops the stored user id and
					// token. It opens the login screen only when LoginActivity.mActivity is null,
					// then finishes every activity registered with ActivityUtils.
					SharedPreUtil.putString(PushApplication.context, "nologin", "24");

					SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);

					SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);

					new LoginActivity();
					if (LoginActivity.mActivity == null) {
						Intent intent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
						mActivity.startActivity(intent);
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

	/**
	 * 初始化布局
	 */
	private void initView() {

		list_back = (RelativeLayout) findViewById(R.id.list_back);

		save = (TextView) findViewById(R.id.save);
		lv = (ListView) findViewById(R.id.lv);

	}

	/**
	 * Builds rows from mList. A row's check mark depends only on whether map3 holds that user's
	 * id, so recycled views always show the current selection.
	 */
	class AddFriendAdapter extends BaseAdapter {

		private String userId;

		boolean ischeck = true;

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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(PushApplication.context, R.layout.add_friend_channle_list, null);

				holder.avator = (ImageView) convertView.findViewById(R.id.avator);
				holder.name = (TextView) convertView.findViewById(R.id.content_txt);
				holder.select = (TextView) convertView.findViewById(R.id.oval_btn_image);

				holder.box = (ImageView) convertView.findViewById(R.id.box);

				holder.item_relative = (RelativeLayout) convertView.findViewById(R.id.item_relative);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final FriendBean fb = mList.get(position);

			// This field is overwritten by every bind, so it only holds the last row bound. The
			// click listener therefore reads fb.getUserId() again instead of using it.
			userId = fb.getUserId();

			// The row whose user id equals channleId shows the select label. The click handler
			// uses that label to refuse toggling this row.
			if (channleId.equals(userId)) {
				holder.select.setVisibility(View.VISIBLE);
			} else {
				holder.select.setVisibility(View.GONE);
			}

			holder.box.setVisibility(map3.containsKey(userId) ? View.VISIBLE : View.GONE);

			ImageLoader.getInstance().displayImage(fb.getAvatar(), holder.avator, fadein_options);

			holder.name.setText(fb.getName());

			final ViewHolder finalHolder = holder;

			holder.item_relative.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					final String userId1 = fb.getUserId();

					int visibility2 = finalHolder.select.getVisibility();

					if (visibility2 == View.GONE) {

						int visibility = finalHolder.box.getVisibility();
						if (visibility == View.VISIBLE) {

							finalHolder.box.setVisibility(View.GONE);

							// Keys are compared as parsed integers, so every key numerically equal
							// to the tapped id is removed. Removing through the iterator avoids a
							// ConcurrentModificationException while walking the key set.
							Iterator<String> it = map3.keySet().iterator();
							while (it.hasNext()) {
								String key2 = it.next();
								int userKey2 = Integer.parseInt(key2);
								int userId2 = Integer.valueOf(userId1);
								if (userKey2 == userId2) {
									it.remove();
								}
							}

						} else {
							finalHolder.box.setVisibility(View.VISIBLE);
							// Each selection gets a fresh map holding userId and userType 1, so
							// entries in map3 never share one map object.
							map2 = new HashMap<String, Object>();
							map2.put("userId", userId1);
							map2.put("userType", 1);
							map3.put(userId1 + "", map2);
						}

					} else {
						ToastUtil.showToast(PushApplication.context, "不能添加");
					}

				}
			});

			return convertView;
		}
	}

	/**
	 * Selected friends, keyed by user id string, with one entry map per friend as value. The whole
	 * map is sent as "userList" on save.
	 */
	Map<String, Object> map3 = new HashMap<String, Object>();

	class ViewHolder {
		ImageView avator;
		TextView name;
		TextView select;
		ImageView box;
		RelativeLayout item_relative;
	}

	/**
	 * Requests the friend list with a GET. A 401 response follows the same logout path as
	 * GetchanlInfo.
	 */
	class GetFriendlist extends HttpManager {

		@Override
		public void noNet(Context context) {

		}

		@Override
		public void handlerUrlSuccess(Context context, String result) {
			LogUtil.d(PushApplication.context, "在添加群好友选择页面好友列表返回的结果：" + result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.getInt("code");
				if (code == 0) {
					// 存
					SharedPreUtil.putString(PushApplication.context, CommonUtil.FRIEND_LIST_INFO, result);

					mList = new ArrayList<FriendBean>();
					adapter = new AddFriendAdapter();

					JSONObject datas = jsonObject.getJSONObject("datas");

					Iterator<String> it = datas.keys();

					// Every key of "datas" holds an array of friends. All arrays are merged into
					// one mList in the order the keys are walked, and each userId is also added to
					// list.
					while (it.hasNext()) {
						String key = it.next();

						JSONArray jsonArray = datas.getJSONArray(key);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);

							String userId = jsonObject2.getString("userId");

							list.add(userId);

							String nickName = jsonObject2.getString("remark");

							String userAvatar = jsonObject2.getString("userAvatar");

							int exist = jsonObject2.getInt("exist");

							FriendBean fb = new FriendBean();

							fb.setExistNum(exist);

							fb.setAvatar(userAvatar);

							fb.setName(nickName);

							fb.setUserId(userId);

							mList.add(fb);
						}

					}

					// The adapter is attached only after mList is fully built, and it is posted
					// through CommonUtil.runOnUIThread.
					CommonUtil.runOnUIThread(new Runnable() {

						@Override
						public void run() {
							lv.setAdapter(adapter);
						}
					});

				} else if (code == 401) {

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
				e.printStackTrace();
			}

		}

		@Override
		public void handlerUrlFailse(Context context) {
			MakeLoadingDialogFail mDialog = new MakeLoadingDialogFail(mActivity);
			mDialog.show("网络故障，请检查下网络");
			mDialog.dismiss(2000);
		}

	}
}
