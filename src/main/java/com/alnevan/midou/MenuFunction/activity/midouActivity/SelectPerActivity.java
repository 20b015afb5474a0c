/*
 * Lets the user pick one of their friends as a helper for the device named by the "deviceId"
 * intent extra. onCreate shows a loading dialog and requests the friend list through
 * GetFriendlist. On a reply with code 0, that handler fills mList with FriendBean entries and
 * attaches a PermissionsAdapter, which reads mList to draw each row. Tapping a row opens a
 * confirmation dialog whose btn_cancel button posts deviceId and the chosen userId through
 * AddHelper. A 401 reply clears the stored login and finishes all tracked activities.
 */
package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectPerActivity extends Activity {

	private RelativeLayout list_back;
	private ListView lv;
	/**
	 * Stays null until the first friend-list reply with code 0, so the adapter and the row click
	 * handler only work after that reply.
	 */
	private List<FriendBean> mList;
	private DisplayImageOptions fadein_options;
	/**
	 * Gathers every userId parsed from the friend list; nothing in this class reads it back.
	 */
	private ArrayList<String> list;
	private String deviceId;
	/**
	 * Kept as a field so AddHelper can close the confirmation dialog once the server answers.
	 */
	private AlertDialog dlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_per);
		// Closed by whichever GetFriendlist callback runs: noNet, success or failure.
		MakeLoadingDialog.ShowDialog(SelectPerActivity.this, "正在加载联系人...");
		// Registers this screen so ActivityUtils.finishAllActivity, called on a 401 reply, also
		// closes it.
		ActivityUtils.addActivity(SelectPerActivity.this);

		deviceId = this.getIntent().getStringExtra("deviceId");
		list = new ArrayList<String>();
		// Rows with no avatar URI show the default head icon; images are cached in memory and on
		// disk and decoded as RGB_565.
		fadein_options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.iconfont_touxiang)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		initView();
		// Sends a GET with no parameters; the reply arrives in GetFriendlist.handlerUrlSuccess.
		new GetFriendlist().sendHttpUtilsGet(getApplicationContext(),
				URLData.GET_CHANNLE_INFO_LIST, new HashMap<String, Object>());

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// position indexes mList directly, which matches the rows because the adapter uses
				// the same index.
				showExitGameAlert(position);
			}
		});
	}

	private void initView() {
		list_back = (RelativeLayout) findViewById(R.id.list_back);
		lv = (ListView) findViewById(R.id.lv);
		list_back.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	@SuppressWarnings("deprecation")
	private void showExitGameAlert(final int position) {

		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口的内容页面,shrew_exit_dialog.xml文件中定义view内容
		window.setContentView(R.layout.shrew_exit_dialog);
		Button ok = (Button) window.findViewById(R.id.btn_ok);
		TextView content = (TextView) window.findViewById(R.id.content);
		content.setText("确定添加为监护人?");
		// btn_ok only closes the dialog without sending anything.
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				dlg.cancel();
			}
		});
		Button cancel = (Button) window.findViewById(R.id.btn_cancel);
		// btn_cancel starts the request: it shows a progress dialog and posts deviceId and the
		// selected friend's userId as goalId, leaving the confirmation dialog open until AddHelper
		// handles the reply.
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MakeLoadingDialog.ShowDialog(SelectPerActivity.this, "正在添加...");
				HashMap<String, Object> map = new HashMap<String, Object>();
				String id = mList.get(position).getUserId();

				map.put("deviceId", deviceId);
				map.put("goalId", id);
				new AddHelper().sendHttpUtilsPost(PushApplication.context,

				URLData.ADD_HELPER, map);
			}
		});
	}

	/**
	 * Caches a row's views in the convertView tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView name;
		ImageView avator;
	}

	/**
	 * One friend parsed from the list reply; existNum holds the reply's "exist" field.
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
	 * Holds no copy of the data, so it shows whatever mList contains when the ListView asks for
	 * rows.
	 */
	class PermissionsAdapter extends BaseAdapter {

		/**
		 * Overwritten on each getView call, so it holds only the userId of the most recently drawn
		 * row.
		 */
		private String userId;

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a new row only when the ListView has none to recycle; otherwise it reuses
			// the holder stored in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(PushApplication.context,
						R.layout.add_friend_channle_list, null);
				holder.avator = (ImageView) convertView
						.findViewById(R.id.avator);
				holder.name = (TextView) convertView
						.findViewById(R.id.content_txt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			FriendBean friendBean = mList.get(position);
			userId = friendBean.getUserId();
			friendBean.getExistNum();
			ImageLoader.getInstance().displayImage(friendBean.getAvatar(),
					holder.avator, fadein_options);
			holder.name.setText(friendBean.getName());
			return convertView;
		}

	}

	class GetFriendlist extends HttpManager {

		@SuppressWarnings("deprecation")
		@Override
		public void noNet(Context context) {
			MakeLoadingDialog.dismisDialog(SelectPerActivity.this);

		}

		@SuppressWarnings("deprecation")
		@Override
		public void handlerUrlSuccess(Context context, String result) {
			LogUtil.d(PushApplication.context, "在咪豆权限页面好友列表返回的结果："
					+ result);
			// Closed before parsing so it goes away even if the JSON is malformed.
			MakeLoadingDialog.dismisDialog(SelectPerActivity.this);

			try {
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.getInt("code");

				if (code == 0) {
					// The raw reply is cached under FRIEND_LIST_INFO before parsing.
					SharedPreUtil.putString(PushApplication.context,
							CommonUtil.FRIEND_LIST_INFO, result);
					/** 好友列表编辑 */
					mList = new ArrayList<SelectPerActivity.FriendBean>();
					// Built before mList is filled; this works because getCount and getView read
					// mList at draw time.
					PermissionsAdapter adapter = new PermissionsAdapter();
					JSONObject datas = jsonObject.getJSONObject("datas");
					// Each key of "datas" maps to an array of friends, and all arrays are
					// flattened into one list; for example {"a":[x,y],"b":[z]} gives three rows.
					Iterator<String> keys = datas.keys();
					while (keys.hasNext()) {
						String key = keys.next();

						JSONArray jsonArray = datas.getJSONArray(key);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject1 = jsonArray.getJSONObject(i);
							String userId = jsonObject1.getString("userId");
							list.add(userId);
							String nickName = jsonObject1.getString("nickName");
							String userAvatar = jsonObject1
									.getString("userAvatar");
							int exist = jsonObject1.getInt("exist");
							FriendBean pro = new FriendBean();
							pro.setExistNum(exist);
							pro.setAvatar(userAvatar);
							pro.setName(nickName);
							pro.setUserId(userId);
							mList.add(pro);
						}
					}
					// An empty result still attaches the adapter, but first shows the
					// noPrimPerList notice for 2000 ms.
					if (mList.size() == 0) {
						MakeLoadingDialogFail m = new MakeLoadingDialogFail(
								SelectPerActivity.this);
						m.show(CommonUtil.noPrimPerList);
						m.dismiss(2000);
					}
					lv.setAdapter(adapter);

				} else if (code == 401) {

					// On 401 the user id and token are removed and a "nologin" flag is saved.
					SharedPreUtil.putString(PushApplication.context,
							"nologin", "24");
					SharedPreUtil.removeString(PushApplication.context,
							CommonUtil.USER_ID);
					SharedPreUtil.removeString(PushApplication.context,
							CommonUtil.TOKEN);// 在这里清除了登录时的token

					new LoginActivity();
					// Login is started by its action string only when LoginActivity.mActivity is
					// null, so a login screen already present is not opened twice.
					if (LoginActivity.mActivity == null) {
						Intent intent = new Intent(
								"com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
						SelectPerActivity.this.startActivity(intent);
						CommonUtil.CHECK = false;
						CommonUtil.isout = true;
					}
					ActivityUtils.finishAllActivity();

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public void handlerUrlFailse(Context context) {
			MakeLoadingDialog.dismisDialog(SelectPerActivity.this);

		}

	}

	class AddHelper extends HttpManager2 {

		@SuppressWarnings("deprecation")
		@Override
		public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
			LogUtil.d(PushApplication.context, "添加助理的返回：" + jsonObject);
			MakeLoadingDialog.dismisDialog(SelectPerActivity.this);

			try {
				int code = jsonObject.getInt("code");
				// Code 0 closes the dialog and this screen; code 400 means the friend is already a
				// helper, so only the dialog closes. Other codes leave the confirmation dialog
				// open.
				if (code == 0) {
					ToastUtil.showToast(PushApplication.context, "添加成功");
					dlg.cancel();
					finish();
				} else if (code == 400) {
					ToastUtil.showToast(PushApplication.context, "已经是您的助理了");
					dlg.cancel();

				}
			} catch (Exception e) {
				LogUtil.d(PushApplication.context, "添加助理异常信息：" + e);
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public void handlerUrlFailse(Context context) {

			// Only the progress dialog closes, so the confirmation dialog stays up for another
			// try.
			MakeLoadingDialog.dismisDialog(SelectPerActivity.this);
		}

	}

}
