/*
 * Shows the stories of one album and lets the user pick several of them to push to a bound device
 * or to collect. onCreate reads the album id, title and story type, and init sends the list
 * request. StoryTitleInterFace fills mLists, attaches the adapter and installs the row click
 * handler. The header button toggles a multi-select mode, tracked by isOpen and the adapter's show
 * flag. While it is on, selections gather in mapHash, and the download and collect actions send
 * those ids. After a successful push, and after any collect reply, DownStory and CloudCollection
 * call isShow and then SecondShow, which flips both flags back together.
 */
package com.alnevan.midou.MenuFunction.activity.storyActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.Custom.Public.MyDialog;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.MenuFunction.bean.storyBean.StoryTitleData;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.view.AnimTools;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：故事分享
 */
public class StoryTitleActivity2 extends FragmentActivity implements View.OnClickListener {
	/**
	 * Album title read from the "story_fragment_A" preferences; it is shown only when the intent
	 * carries no "title" extra.
	 */
	String title;
	/**
	 * Album id from the intent's "id" extra; it is used in both list requests, whichever branch is
	 * taken.
	 */
	String id;
	StoryTitleAdapter2 adapter;
	TextView story_title_txt;
	RelativeLayout title_back_relativelayout;
	RelativeLayout download_relative;
	TextView num_txt;
	CheckBox oval_iconfont_title;
	ListView listview;
	LinearLayout bottom_relative;
	LinearLayout tou_relative;
	String token;
	String userId;
	String[] storyIds;
	boolean isFalse = true;
	/**
	 * Stories of the album, in response order; each successful list response appends to it, and
	 * the adapter is built over this same list.
	 */
	private List<StoryTitleData> mLists;
	/**
	 * Selected stories, keyed by the story id followed by "id", with the bare id as value. For
	 * example, story "42" is stored as "42id" → "42". Its size is compared with mLists.size() to
	 * decide the select-all state, and the map itself is sent as the id payload for download and
	 * collection.
	 */
	private Map<String, Object> mapHash;
	/**
	 * "0" selects the search endpoints and a flat "datas" array; any other value selects the
	 * circle endpoints and a nested "datas.data" array. It is called with equals without a null
	 * check, so the intent must carry "Storytype".
	 */
	private String storytype;
	private String id1, title1;
	private RelativeLayout cloud_relative;
	Button story_title_btn;

	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.story_title_layout);
		ActivityUtils.addActivity(this);
		// Read before init runs, because init chooses its request from this value.
		storytype = getIntent().getStringExtra("Storytype");
		LogUtil.d(PushApplication.context, "故事type：" + storytype);
		listview = (ListView) this.findViewById(R.id.listview);
		mapHash = new HashMap<String, Object>();
		mLists = new ArrayList<StoryTitleData>();
		// 获取token和userId
		SharedPreferences preferences = getSharedPreferences("loginUI", Context.MODE_PRIVATE);
		userId = preferences.getString("userId", "");
		token = preferences.getString("token", "");
		// 初始化
		SharedPreferences preferencesA = getSharedPreferences("story_fragment_A", Context.MODE_PRIVATE);
		id = getIntent().getStringExtra("id");
		LogUtil.d(PushApplication.context, "跳转后的故事专辑ID：" + id);
		title = preferencesA.getString("title", "");
		Intent intent = getIntent();
		id1 = intent.getStringExtra("id");
		title1 = intent.getStringExtra("title");
		// All views and listeners are bound in init, and the list request starts there.
		init();
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		story_title_btn = (Button) this.findViewById(R.id.story_title_btn);
		bottom_relative = (LinearLayout) this.findViewById(R.id.bottom_relative);
		tou_relative = (LinearLayout) this.findViewById(R.id.tou_relative);
		// The header and footer bars start collapsed to zero height; the multi-select toggle
		// animates them open later.
		ViewGroup.LayoutParams layoutParam = tou_relative.getLayoutParams();
		layoutParam.height = 0;
		tou_relative.setLayoutParams(layoutParam);
		ViewGroup.LayoutParams layoutParam2 = bottom_relative.getLayoutParams();
		layoutParam2.height = 0;
		bottom_relative.setLayoutParams(layoutParam2);
		title_back_relativelayout = (RelativeLayout) this.findViewById(R.id.title_back_relativelayout);
		download_relative = (RelativeLayout) this.findViewById(R.id.download_relative);
		story_title_txt = (TextView) this.findViewById(R.id.story_title_txt);// 标题
		num_txt = (TextView) this.findViewById(R.id.num_txt);// 数字
		oval_iconfont_title = (CheckBox) this.findViewById(R.id.oval_iconfont_title);
		cloud_relative = (RelativeLayout) this.findViewById(R.id.cloud_relative);
		// The intent title wins over the stored one; the stored title fills in when the extra is
		// absent.
		if (title1 != null) {
			story_title_txt.setText(title1);
		} else {
			story_title_txt.setText(title);
		}
		// Holds the albumId parameter for the non-"0" request; both branches put the same id.
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (id1 != null) {
			map.put("albumId", id);
		} else {
			map.put("albumId", id);
		}
		// This loading dialog is dismissed by StoryTitleInterFace, on success, on a non-zero code
		// other than 401, on failure and on JSON errors.
		MakeLoadingDialog.ShowDialog(this, "正在加载，请稍等...");
		// Type "0" sends albumId through sendHttpUtilsGet3 to the search endpoint. Other types
		// append the id to the circle URL and also pass the map.
		if (storytype.equals("0")) {
			new StoryTitleInterFace().sendHttpUtilsGet3(PushApplication.context, URLData.SEARCHSTORYTITLE, "albumId", id, new HashMap<String, Object>());
		} else {
			new StoryTitleInterFace().sendHttpUtilsGet(PushApplication.context, URLData.STORY_CICYCLE_INFO + id, map);
		}
		setOnClick();
		/**
		 * 全选
		 */
		oval_iconfont_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checkbox has already flipped by the time the click arrives, so isChecked is
				// the new state.
				boolean isChecked = oval_iconfont_title.isChecked();
				isSelect(isChecked);
				if (isChecked) {
					// The counter is set straight to the list size, since every story becomes
					// selected below.
					num_txt.setText(mLists.size() + "");
					if (mapHash.size() > 0) {
						mapHash.clear();
					}
					listview.setClickable(false);
					// Marks every item and rebuilds mapHash from scratch, so its size equals
					// mLists.size() afterwards; a later single uncheck keeps the header box in
					// step.
					for (int i = 0; i < mLists.size(); i++) {
						StoryTitleData storyTitleData = mLists.get(i);
						storyTitleData.setIschange(true);
						mapHash.put(storyTitleData.getId() + "id", storyTitleData.getId());
					}
				} else {
					for (int i = 0; i < mLists.size(); i++) {
						StoryTitleData storyTitleData = mLists.get(i);
						storyTitleData.setIschange(false);
					}
					// Unchecking clears every selection and resets the counter to 0, so the
					// counter and the map stay in agreement.
					if (mapHash.size() > 0) {
						mapHash.clear();
					}
					num_txt.setText("0");
					listview.setClickable(true);// 让ListView重新可以点击
				}
			}
		});

		oval_iconfont_title.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				oval_iconfont_title.setChecked(isChecked);
			}
		});

	}

	/**
	 * 监听器
	 */
	private void setOnClick() {
		story_title_btn.setOnClickListener(this);
		title_back_relativelayout.setOnClickListener(this);
		download_relative.setOnClickListener(this);
		cloud_relative.setOnClickListener(this);
	}

	/**
	 * 切换编辑状态
	 */
	private void SecondShow() {
		// An empty album cannot enter or leave edit mode; a two-second message is shown instead.
		if (mLists.size() == 0) {
			MakeLoadingDialogFail fail = new MakeLoadingDialogFail(this);
			fail.show("该故事集还没有故事！");
			fail.dismiss(2000);
			return;
		}
		// Closing edit mode collapses both bars, removes the list's top margin, restores the "多选"
		// label and clears every selection. The item click handler uses that label to know the
		// mode, so it must be restored.
		if (isOpen) {
			AnimTools.anim(tou_relative, 160, 0, 200);
			AnimTools.anim(bottom_relative, 160, 0, 200);
			ViewGroup.LayoutParams layoutParam = tou_relative.getLayoutParams();
			layoutParam.height = 0;
			tou_relative.setLayoutParams(layoutParam);
			ViewGroup.LayoutParams layoutParam2 = bottom_relative.getLayoutParams();
			layoutParam2.height = 0;
			bottom_relative.setLayoutParams(layoutParam2);
			RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) listview.getLayoutParams();
			layout.setMargins(0, 0, 0, 0);
			listview.setLayoutParams(layout);
			story_title_btn.setText("多选");
			isOpen = false;
			isSelect(false);
			for (int i = 0; i < mLists.size(); i++) {
				StoryTitleData storyTitleData = mLists.get(i);
				storyTitleData.setIschange(false);
			}
			oval_iconfont_title.setChecked(false);
			num_txt.setText("0");
			if (mapHash.size() > 0) {
				mapHash.clear();
			}
			LogUtil.d(PushApplication.context, "map集合的长度------：" + mapHash.size());
		} else {
			// Opening edit mode shows both bars and pushes the list down by a top margin of 100,
			// then sets the label to "完成". Any leftover selection is dropped so the count starts
			// at zero.
			AnimTools.anim(tou_relative, 0, 160, 200);
			AnimTools.anim(bottom_relative, 0, 160, 200);
			RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) listview.getLayoutParams();
			layout.setMargins(0, 100, 0, 0);
			listview.setLayoutParams(layout);
			story_title_btn.setText("完成");
			isOpen = true;
			if (mapHash.size() > 0) {
				mapHash.clear();
			}
		}
	}

	/**
	 * 切换故事列表的编辑状态
	 */
	private void isShow() {
		// Flips the adapter's show flag and redraws. Callers pair it with a flip of isOpen,
		// keeping the adapter and the activity in the same mode.
		if (adapter.isShow()) {
			adapter.setShow(false);
		} else {
			adapter.setShow(true);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 传参，选中故事集
	 * @param isSelect
	 */
	private void isSelect(boolean isSelect) {
		// Passes the select-all state to the adapter and redraws every row to match.
		adapter.setSelect(isSelect);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_relativelayout:// 取消返回
			finish();
			break;
		case R.id.story_title_btn:// 整理
			// Repeats SecondShow's empty check and toggles; isShow comes first so the adapter flag
			// flips along with isOpen.
			if (mLists.size() == 0) {
				MakeLoadingDialogFail fail = new MakeLoadingDialogFail(this);
				fail.show("该故事集还没有故事！");
				fail.dismiss(2000);
				return;
			}
			isShow();
			if (isOpen) {
				AnimTools.anim(tou_relative, 160, 0, 200);
				AnimTools.anim(bottom_relative, 160, 0, 200);
				RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) listview.getLayoutParams();
				layout.setMargins(0, 0, 0, 0);
				listview.setLayoutParams(layout);
				story_title_btn.setText("多选");
				// The header checkbox is unchecked here, before isSelect clears the adapter, so
				// the select-all state does not remain after leaving edit mode.
				oval_iconfont_title.setChecked(false);
				isOpen = false;
				isSelect(false);
				for (int i = 0; i < mLists.size(); i++) {
					StoryTitleData storyTitleData = mLists.get(i);
					storyTitleData.setIschange(false);
				}
				num_txt.setText("0");
				if (mapHash.size() > 0) {
					mapHash.clear();
				}
			} else {
				AnimTools.anim(tou_relative, 0, 160, 200);
				AnimTools.anim(bottom_relative, 0, 160, 200);
				RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) listview.getLayoutParams();
				layout.setMargins(0, 100, 0, 0);
				listview.setLayoutParams(layout);
				story_title_btn.setText("完成");
				isOpen = true;
				if (mapHash.size() > 0) {
					mapHash.clear();
				}
			}
			break;
		/*
		 * 同步到咪豆
		 */
		case R.id.download_relative:
			List<CloudActivity.DeviceBean> mList = new ArrayList<CloudActivity.DeviceBean>();
			List<String> mList1 = new ArrayList<String>();
			List<String> mList2 = new ArrayList<String>();
			try {
				// Devices come from the cached user JSON under CommonUtil.MY_JSON, in
				// "datas.deviceList". If nothing is cached or the JSON fails to parse, the
				// exception is caught below and the click does nothing more.
				String userinfo = SharedPreUtil.getString(PushApplication.context, CommonUtil.MY_JSON, null);
				JSONObject jsonObject = new JSONObject(userinfo);
				JSONObject datas = jsonObject.getJSONObject("datas");
				JSONArray deviceList = datas.getJSONArray("deviceList");
				for (int i = 0; i < deviceList.length(); i++) {
					JSONObject jsonObject2 = deviceList.getJSONObject(i);
					int device = jsonObject2.getInt("buildDevice");
					// Only entries whose buildDevice is 1 are kept. mList1 (ids) and mList2
					// (nicknames) are filled in the same order, so a dialog index picks the
					// matching id.
					if (device == 1) {
						String deviceId = jsonObject2.getString("deviceId");
						String nickName = jsonObject2.getString("nickName");
						CloudActivity.DeviceBean bean = new CloudActivity.DeviceBean();
						bean.setId(deviceId);
						bean.setType(device);
						mList1.add(deviceId);
						mList2.add(nickName);
						mList.add(bean);
					}
				}
				// There is no bound device if the list is empty, or if its only entry was filtered
				// out.
				if (deviceList.length() == 0 || (deviceList.length() == 1 && mList.size() == 0)) {
					MakeLoadingDialogFail fail = new MakeLoadingDialogFail(StoryTitleActivity2.this);
					fail.show("您当前没有绑定咪豆设备！");
					fail.dismiss(2000);
					return;
				}
				// With exactly one entry, which must be bound to get here, the stories are pushed
				// straight to it with no chooser.
				if (deviceList.length() == 1) {
					CloudActivity.DeviceBean deviceBean = mList.get(0);
					int type = deviceBean.getType();
					if (type == 1) {
						if (mapHash.size() > 0) {
							String midouid = deviceBean.getId();
							DownMidou(mapHash, midouid);
						} else {
							MakeLoadingDialogFail fail = new MakeLoadingDialogFail(StoryTitleActivity2.this);
							fail.show("您还没有选择要下载的故事！");
							fail.dismiss(2000);
							return;
						}
					} else {
						MakeLoadingDialogFail fail = new MakeLoadingDialogFail(StoryTitleActivity2.this);
						fail.show("您当前没有绑定咪豆设备！");
						fail.dismiss(2000);
						return;
					}
				} else if (deviceList.length() > 1) {
					if (mapHash.size() > 0) {
						if (mList2.size() > 0) {
							// Nicknames become the dialog items; the tapped index looks up the id
							// at the same position in objects.
							String[] str2 = Arrays.asList(mList2.toArray()).toArray(new String[0]);
							final Object[] objects = mList1.toArray();
							AlertDialog.Builder builder = new AlertDialog.Builder(StoryTitleActivity2.this, AlertDialog.THEME_HOLO_LIGHT);
							builder.setTitle("选择一个频道");
							builder.setItems(str2, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									String deviceId = (String) objects[which];
									// The live mapHash is passed, so the request uses the
									// selection as it stands when the dialog item is tapped.
									DownMidou(mapHash, deviceId);
								}
							});
							builder.show();
						} else {
							MakeLoadingDialogFail fail = new MakeLoadingDialogFail(StoryTitleActivity2.this);
							fail.show("您当前没有绑定咪豆设备！");
							fail.dismiss(2000);
							return;
						}
					} else {
						MakeLoadingDialogFail fail = new MakeLoadingDialogFail(StoryTitleActivity2.this);
						fail.show("您还没有选择要下载的故事！");
						fail.dismiss(2000);
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		/**
		 * 点击收藏
		 */
		case R.id.cloud_relative:
			// Collection needs at least one selected story; the map is nested whole as "id",
			// together with the story type.
			if (mapHash.size() == 0) {
				MakeLoadingDialogFail fail = new MakeLoadingDialogFail(StoryTitleActivity2.this);
				fail.show("请选择要收藏的故事！");
				fail.dismiss(2000);
				return;
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", mapHash);
			map.put("type", storytype);
			CloudCollection collection = new CloudCollection();
			collection.sendHttpUtilsPost(PushApplication.context, URLData.COLLECTION, map);
			break;
		}
	}

	/**
	 * 下载故事到咪豆
	 * @param map  选中故事的Id
	 * @param midouid 咪豆设备ID
	 */
	public void DownMidou(Map<String, Object> map, String midouid) {
		// The loading dialog shown here is dismissed by DownStory on success and on failure.
		MakeLoadingDialog.ShowDialog(this, "正在下载，请稍等...");
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		// The whole selection map goes under "storyIds". The push type comes from the
		// "downLoadType" preference, with null as the default.
		map2.put("storyIds", map);
		// The device id is trimmed before sending.
		map2.put("deviceId", midouid.trim());
		map2.put("type", SharedPreUtil.getString(PushApplication.context, "downLoadType", null));
		DownStory story = new DownStory();
		story.sendHttpUtilsPost(PushApplication.context, URLData.STORY_DOWNLOAD_MIDOU, map2);
	}

	/**
	 * 下载故事网络请求到咪豆
	 */
	class DownStory extends HttpManager2 {
		@Override
		public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
			// The loading dialog is dismissed before parsing, so it closes even when the reply is
			// malformed.
			MakeLoadingDialog.dismisDialog(context);
			LogUtil.d(PushApplication.context, "咪豆下载故事的返回：" + jsonObject);
			try {
				String code = jsonObject.getString("code");
				// The code arrives as a string and is parsed to an int. A non-numeric value
				// throws, is caught below, and no message is shown.
				int code2 = Integer.valueOf(code);
				switch (code2) {
				case 0:
					MyDialog dialog = new MyDialog(StoryTitleActivity2.this);
					dialog.show("推送至咪豆成功！");
					dialog.dismiss(2000);
					// On success, edit mode is left by flipping the adapter and then isOpen, which
					// clears the selection and resets the counter.
					isShow();
					SecondShow();
					break;
				default:
					MakeLoadingDialogFail fail2 = new MakeLoadingDialogFail(StoryTitleActivity2.this);
					// Any non-zero code shows the server's "msg" text and leaves the selection as
					// it was.
					fail2.show(jsonObject.getString("msg"));
					fail2.dismiss(2000);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void handlerUrlFailse(Context context) {
			MakeLoadingDialog.dismisDialog(context);
		}

	}

	/**
	 * 收藏
	 */
	class CloudCollection extends HttpManager2 {
		@Override
		public void handlerUrlFailse(Context context) {
		}
		@Override
		public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
			// Collection shows no loading dialog, so neither handler dismisses one.
			LogUtil.d(PushApplication.context, "云收藏的返回：" + jsonObject);
			try {
				int code = jsonObject.getInt("code");
				if (code == 0) {
					MyDialog dialog = new MyDialog(StoryTitleActivity2.this);
					dialog.show("已收藏！");
					dialog.dismiss(2000);
					// Both branches leave edit mode, so the selection is cleared whether or not
					// the server accepted it.
					isShow();
					SecondShow();
				} else {
					MakeLoadingDialogFail fail = new MakeLoadingDialogFail(StoryTitleActivity2.this);
					fail.show(jsonObject.getString("msg"));
					fail.dismiss(1800);
					isShow();
					SecondShow();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class StoryTitleInterFace extends HttpManager2 {
		@Override
		public void handlerUrlFailse(Context context) {
			MakeLoadingDialog.dismisDialog(StoryTitleActivity2.this);
		}

		@Override
		public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
			Log.d("故事分享:", jsonObject + "");
			LogUtil.d(PushApplication.context, "故事分享：" + jsonObject);
			try {
				int code = jsonObject.getInt("code");
				switch (code) {
				case 0:
					// The response shape depends on the type. Type "0" has "datas" as an array;
					// other types have it as an object whose "data" field holds the array. Each
					// entry needs "id", "cover" and "name", or a JSONException ends parsing.
					if (storytype.equals("0")) {
						JSONArray datas = jsonObject.getJSONArray("datas");
						for (int i = 0; i < datas.length(); i++) {
							JSONObject jsonObject2 = datas.getJSONObject(i);
							StoryTitleData bean = new StoryTitleData();
							bean.setId(jsonObject2.getString("id"));
							bean.setCover(jsonObject2.getString("cover"));
							bean.setName(jsonObject2.getString("name"));
							mLists.add(bean);
						}
					} else {
						JSONObject datas = jsonObject.getJSONObject("datas");
						JSONArray array = datas.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject2 = array.getJSONObject(i);
							StoryTitleData bean = new StoryTitleData();
							bean.setId(jsonObject2.getString("id"));
							bean.setCover(jsonObject2.getString("cover"));
							bean.setName(jsonObject2.getString("name"));
							mLists.add(bean);
						}
					}
					// The row handler is installed only once the data has arrived, so it always
					// indexes a filled mLists.
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
							String storyID1;
							String string = story_title_btn.getText().toString();
							// "多选" on the button means edit mode is off; a tap then opens the
							// story's details through the request that matches the story type.
							if (string.equals("多选")) {
								storyID1 = mLists.get(position).getId();
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("id", storyID1);
								if (storytype.equals("0")) {
									StroyInfoInterface stroyInfoInterface = new StroyInfoInterface();
									stroyInfoInterface.sendHttpUtilsGet(PushApplication.context, URLData.SEARCHSTORY_INFO + storyID1, new HashMap<String, Object>());
								} else {
									StroyInfoInterface stroyInfoInterface2 = new StroyInfoInterface();
									stroyInfoInterface2.sendHttpUtilsGet(PushApplication.context, URLData.STORY_CIRCLE_STORY_INFO + storyID1, new HashMap<String, Object>());
								}
							} else {
								CheckBox oval_iconfont = (CheckBox) view.findViewById(R.id.oval_iconfont);
								// The row checkbox is toggled by hand because the row tap does not
								// toggle it; the new state decides whether the story is added or
								// removed.
								oval_iconfont.setChecked(oval_iconfont.isChecked() ? false : true);
								boolean checked = oval_iconfont.isChecked();
								if (checked) {
									oval_iconfont.setChecked(true);
									mapHash.put(mLists.get(position).id + "id", mLists.get(position).id);
									String trim = num_txt.getText().toString().trim();
									// The counter is kept in its TextView and parsed back on every
									// tap. For example, "2" becomes 3 when a story is checked and
									// 1 when one is unchecked.
									int parseInt = Integer.valueOf(trim);
									int count = parseInt + 1;
									num_txt.setText(count + "");
									mLists.get(position).setIschange(true);
									// Checking the last unchecked story also checks the header
									// box, because the map then holds every story.
									if (mapHash.size() == mLists.size()) {
										oval_iconfont_title.setChecked(true);
									}
								} else {
									mLists.get(position).setIschange(false);
									oval_iconfont.setChecked(false);
									String trim = num_txt.getText().toString();
									int count = Integer.valueOf(trim) - 1;
									num_txt.setText(count + "");
									// Removes the story's "<id>id" key through the iterator,
									// avoiding a ConcurrentModificationException while looping
									// over the keys.
									Iterator<String> iterator = mapHash.keySet().iterator();
									while (iterator.hasNext()) {
										String key = iterator.next();
										if (key.equals(mLists.get(position).id + "id")) {
											iterator.remove();
										}
									}
									// Any uncheck means not all stories are selected, so the
									// header box is cleared.
									oval_iconfont_title.setChecked(false);
								}
							}
						}
					});
					// The adapter is created over the same mLists object, so changes to each
					// item's change flag appear after notifyDataSetChanged.
					adapter = new StoryTitleAdapter2(StoryTitleActivity2.this, StoryTitleActivity2.this, mLists, storytype, listview);
					listview.setAdapter(adapter);
					MakeLoadingDialog.dismisDialog(StoryTitleActivity2.this);
					adapter.notifyDataSetChanged();
					break;
				// An expired login stores the "nologin" marker and removes the stored user id and
				// token. The login screen is started only if no LoginActivity is recorded, and
				// then every registered activity is finished.
				case 401:// 登录失效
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
					break;
				default:
					MakeLoadingDialog.dismisDialog(StoryTitleActivity2.this);
					break;
				}
			} catch (JSONException e) {
				MakeLoadingDialog.dismisDialog(StoryTitleActivity2.this);
				e.printStackTrace();
			}
		}
	}

	/**
	 * True while edit mode is open; it is toggled only together with the adapter's show flag.
	 */
	boolean isOpen = false;

	/**
	 * 获取故事信息
	 */
	class StroyInfoInterface extends HttpManager2 {
		@Override
		public void handlerUrlFailse(Context context) {
		}
		@Override
		public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
			LogUtil.d(PushApplication.context, "收藏故事详情的返回：" + jsonObject);
			try {
				int code = jsonObject.getInt("code");
				switch (code) {
				// Only code 0 opens the player screen, passing the story's cover, address,
				// description, name, id (as "num") and the album's story type. Other codes are
				// ignored with no message.
				case 0:
					JSONObject datas = jsonObject.getJSONObject("datas");
					String id = datas.getString("id");
					String cover = datas.getString("cover");
					String address = datas.getString("address");
					String description = datas.getString("description");
					String name = datas.getString("name");
					Intent intent = new Intent(StoryTitleActivity2.this, VoiceBroadCastActivity3.class);
					intent.putExtra("cover", cover);
					intent.putExtra("address", address);
					intent.putExtra("description", description);
					intent.putExtra("name", name);
					intent.putExtra("num", id);
					intent.putExtra("Storytype", storytype + "");
					startActivity(intent);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
