/*
 * Binds a list of story titles (cover image, name, selection checkbox) into rows that each have a
 * hidden action panel for download, collect and share. Tapping a row's image area opens that row's
 * panel and closes the one opened before, tracked through the shared fields i and isOn, which
 * drive later redraws. Download reads the bound devices from stored JSON and sends the story to
 * one device, either directly or after a picker dialog. Collect and download post requests through
 * HttpManager2 subclasses whose callbacks close the loading dialog, show the result and leave
 * selection mode.
 */
package com.alnevan.midou.MenuFunction.activity.storyActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.midou.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.Custom.Public.MyDialog;
import com.alnevan.midou.MenuFunction.activity.ShareStoryActivity;
import com.alnevan.midou.MenuFunction.activity.storyActivity.CloudActivity.DeviceBean;
import com.alnevan.midou.MenuFunction.application.ImageLoaderOptions;
import com.alnevan.midou.MenuFunction.bean.storyBean.StoryTitleData;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.view.AnimTools;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 故事标题页面搜索之后的Adapter
 *
 */
public class StoryTitleAdapterSearch extends BaseAdapter {
	private boolean isCheck;
	private boolean isOn;
	Context context;
	List<StoryTitleData> mLists = new ArrayList<StoryTitleData>();
	boolean isFalse = true;
	int first;
	private Activity mActivity;
	/**
	 * Selection mode: when true every row shows the checkbox instead of the round image and keeps
	 * its panel closed; successful download and collect responses set it back to false.
	 */
	private boolean isShow;
	private String type;
	/**
	 * Checked state applied to each checkbox while selection mode is on.
	 */
	private boolean isSelect;
	/**
	 * Position of the row whose action panel was last opened, or -1 when none is open.
	 */
	private int i = -1;

	/**
	 * myListView is kept so a tap on the last visible row can scroll the list.
	 */
	public StoryTitleAdapterSearch(Context context, Activity mActivity,
			List<StoryTitleData> mLists, String type, ListView myListView) {
		this.mActivity = mActivity;
		this.type = type;
		this.context = context;
		this.mLists = mLists;
		this.myListView = myListView;

		isShow = false;
		isSelect = false;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	@Override
	public int getCount() {
		return mLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	String userId, token;
	private ListView myListView;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.search_story_item_adapter, null);

			viewHolder.avator = (ImageView) convertView
					.findViewById(R.id.avator);
			viewHolder.oval_btn_image = (ImageView) convertView
					.findViewById(R.id.oval_btn_image);
			viewHolder.content_txt = (TextView) convertView
					.findViewById(R.id.content_txt);
			viewHolder.oval_iconfont = (CheckBox) convertView
					.findViewById(R.id.oval_iconfont);
			viewHolder.hide_relative = (LinearLayout) convertView
					.findViewById(R.id.hide_relative);
			viewHolder.download_relative = (RelativeLayout) convertView
					.findViewById(R.id.download_relative);
			viewHolder.cloud_relative = (RelativeLayout) convertView
					.findViewById(R.id.cloud_relative);
			viewHolder.share_relative = (RelativeLayout) convertView
					.findViewById(R.id.share_relative);
			viewHolder.item_relative = (RelativeLayout) convertView
					.findViewById(R.id.item_relative);
			viewHolder.iamgeparent = (RelativeLayout) convertView
					.findViewById(R.id.iamgeparent);
			// A freshly inflated row starts with its action panel at height 0, which is the closed
			// state.
			LayoutParams params = viewHolder.hide_relative.getLayoutParams();
			params.height = 0;
			viewHolder.hide_relative.setLayoutParams(params);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (mLists.size() == 0) {
			MakeLoadingDialogFail makeLoadingDialogFail = new MakeLoadingDialogFail(
					mActivity);
			makeLoadingDialogFail.show("该故事集还没有故事！");
			makeLoadingDialogFail.dismiss(2000);
		}

		// The login user id and token are re-read from the "loginUI" preferences on every bind and
		// kept in the shared fields.
		SharedPreferences sp = context.getSharedPreferences("loginUI",
				Context.MODE_PRIVATE);
		userId = sp.getString("userId", "");
		token = sp.getString("token", "");
		ImageLoader.getInstance().displayImage(mLists.get(position).cover,
				viewHolder.avator, ImageLoaderOptions.fadein_options4);

		viewHolder.content_txt.setText(mLists.get(position).name);
		final StoryTitleData data = mLists.get(position);
		viewHolder.hide_relative.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		final ViewHolder holder = viewHolder;

		viewHolder.iamgeparent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the tapped row is the bottom visible one, the list selects first visible + 2
				// (first visible 5 gives row 7), moving content up so the opening panel has room.
				int lastpostion = myListView.getLastVisiblePosition();

				if (position == lastpostion) {
					myListView.setSelection(myListView.getFirstVisiblePosition() + 2);

				}

				// Same row as the open one: toggle it, and on closing clear i so no row counts as
				// open. Another row: open this one, remember it in i and redraw, so the previously
				// open row is closed by the height check further down.
				if (i == position) {
					if (isOn) {
						isOn = false;

						// Closing passes 150 then 0, the reverse of the opening call.
						AnimTools.anim(holder.hide_relative, 150, 0, 200);
						i = -1;

					} else {
						isOn = true;
						AnimTools.anim(holder.hide_relative, 0, 150, 200);

					}
				} else {

					isOn = true;
					AnimTools.anim(holder.hide_relative, 0, 150, 200);
					i = position;
					notifyDataSetChanged();

				}

			}
		});
		if (isShow) {
			viewHolder.oval_iconfont.setVisibility(View.VISIBLE);
			viewHolder.oval_btn_image.setVisibility(View.GONE);
			// Entering selection mode forgets the open row and redraws once; the i != -1 guard
			// stops the redraw from repeating on every bind.
			if (i != -1) {
				i = -1;
				notifyDataSetChanged();
			}

			viewHolder.oval_iconfont.setChecked(isSelect);
			// In selection mode the panel is forced closed without animation.
			LayoutParams params = viewHolder.hide_relative.getLayoutParams();

			params.height = 0;
			viewHolder.hide_relative.setLayoutParams(params);

		} else {
			viewHolder.oval_iconfont.setVisibility(View.GONE);
			viewHolder.oval_btn_image.setVisibility(View.VISIBLE);
		}
		// The item's own ischange flag sets the checkbox last, so it overrides the isSelect value
		// applied above.
		boolean ischange = data.ischange;
		if (ischange) {
			viewHolder.oval_iconfont.setChecked(true);
		} else {
			viewHolder.oval_iconfont.setChecked(false);
		}
		// Recycled views may still carry an open panel from another position; any row that is not
		// the open one and has a nonzero height is animated closed.
		if (i != position) {
			int height = viewHolder.hide_relative.getHeight();
			if (height != 0) {
				AnimTools.anim(viewHolder.hide_relative, 150, 0, 200);
			}
		}

		viewHolder.download_relative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The device list is rebuilt on each tap; mList1 holds device ids and mList2
					// nicknames in the same order, so index n refers to the same device in both.
					mList = new ArrayList<DeviceBean>();
					List<String> mList1 = new ArrayList<String>();
					List<String> mList2 = new ArrayList<String>();

					// If the stored JSON cannot be parsed or lacks datas or deviceList, the
					// exception is caught at the end of this listener and only its stack trace is
					// printed.
					String myjson = SharedPreUtil.getString(
							PushApplication.context, CommonUtil.MY_JSON, null);
					JSONObject object = new JSONObject(myjson);
					JSONObject datas_jsonObject = object
							.getJSONObject("datas");

					JSONArray deviceList = datas_jsonObject
							.getJSONArray("deviceList");
					DeviceBean bean;
					for (int i = 0; i < deviceList.length(); i++) {

						JSONObject jsonObject = deviceList.getJSONObject(i);
						// Only devices with buildDevice equal to 1 are offered as download
						// targets. Other entries are skipped.
						int buildDevice = jsonObject.getInt("buildDevice");
						if (buildDevice == 1) {
							String midouID = jsonObject.getString("deviceId");
							String nickName = jsonObject.getString("nickName");
							bean = new DeviceBean();
							bean.setId(midouID);
							bean.setType(buildDevice);
							mList1.add(midouID);
							mList2.add(nickName);
							mList.add(bean);

						}
					}
					// No eligible device shows a failure message, several open a picker and
					// exactly one downloads straight away.
					if (mList.size() == 0) {
						MakeLoadingDialogFail makeLoadingDialogFail = new MakeLoadingDialogFail(
								mActivity);
						makeLoadingDialogFail.show("您当前没有绑定咪豆设备！");
						makeLoadingDialogFail.dismiss(2000);

					} else if (mList.size() > 1) {
						if (mList2.size() > 0) {
							// The names and IDs are copied into arrays in list order, so names
							// containing commas stay whole.
							String toString = mList2.toString();
							String replace = toString.replace("[", "");
							String replace2 = replace.replace("]", ""); // 备注的名字数组
							String[] split = mList2.toArray(new String[mList2.size()]);

							String toString2 = mList1.toString();
							String replace1 = toString2.replace("[", "");
							final String replace3 = replace1.replace("]", ""); // 咪豆的ID数组

							final String[] split2 = mList1.toArray(new String[mList1.size()]);

							LogUtil.d(PushApplication.context, "设备-------------："
									+ split[0]);
							AlertDialog.Builder builder1 = new AlertDialog.Builder(
									context,  AlertDialog.THEME_HOLO_LIGHT);

							builder1.setTitle("选择一个咪豆");
							// The dialog lists nicknames; the tapped index selects the id at the
							// same index in split2, for example the second name sends the second
							// device id.
							builder1.setItems(split,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											String midouID = split2[which];
											MakeLoadingDialog.ShowDialog(
													mActivity, "正在下载，请稍等...");
											DownMidou(mLists.get(position)
													.getId(), midouID.trim());

										}
									});

							builder1.show();

						} else {
							MakeLoadingDialogFail makeLoadingDialogFail = new MakeLoadingDialogFail(
									mActivity);
							makeLoadingDialogFail.show("您当前没有绑定咪豆设备！");
							makeLoadingDialogFail.dismiss(2000);

						}

					} else {

						// With a single device the download goes to it without asking, after
						// showing the loading dialog that the response handler later closes.
						DeviceBean deviceBean = mList.get(0);
						String id = deviceBean.getId();
						int type = deviceBean.getType();
						if (type == 1) {

							MakeLoadingDialog.ShowDialog(mActivity,
									"正在下载，请稍等...");
							DownMidou(mLists.get(position).getId(), id);
						} else {
							MakeLoadingDialogFail makeLoadingDialogFail = new MakeLoadingDialogFail(
									mActivity);
							makeLoadingDialogFail.show("您当前没有绑定咪豆设备！");
							makeLoadingDialogFail.dismiss(2000);

						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		viewHolder.cloud_relative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request body maps "id" to a map holding the story id as both key and value,
				// plus this adapter's type.
				MakeLoadingDialog.ShowDialog(mActivity, "正在收藏，请稍等...");
				HashMap<String, Object> storyMap = new HashMap<>();
				String id = mLists.get(position).id;
				HashMap<String, Object> map3 = new HashMap<String, Object>();
				map3.put(mLists.get(position).id, mLists.get(position).id);
				storyMap.put("id", map3);
				storyMap.put("type", type);
				new StoryCollectionInterface(holder.hide_relative)
						.sendHttpUtilsPost(context,
								(URLData.COLLECTION), storyMap);

			}
		});
		viewHolder.share_relative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent(context, ShareStoryActivity.class);
				// commit() writes synchronously, so id, title and cover are already stored when
				// ShareStoryActivity is started; the type travels as an intent extra instead.
				SharedPreferences sp = context.getSharedPreferences(
						"story_fragment_share", Context.MODE_PRIVATE);
				Editor edit = sp.edit();

				edit.putString("id", mLists.get(position).id);
				edit.putString("title", mLists.get(position).name);
				edit.putString("cover", mLists.get(position).cover);
				data.putExtra("type", type);
				edit.commit();
				context.startActivity(data);

			}
		});

		return convertView;
	}

	/**
	 * Caches the row's views in the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {

		private ImageView avator;
		private TextView content_txt;
		private ImageView oval_btn_image;
		private CheckBox oval_iconfont;

		private LinearLayout hide_relative;
		private RelativeLayout download_relative;
		private RelativeLayout cloud_relative;
		private RelativeLayout share_relative;
		private RelativeLayout item_relative;
		private RelativeLayout iamgeparent;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;

	}

	/**
	 * Devices eligible for download, filled by the download listener.
	 */
	private ArrayList<DeviceBean> mList;

	/**
	 * 故事下载到咪豆
	 * 
	 * @param storyIds
	 *            故事的ID
	 * @param midouID
	 *            咪豆的ID
	 */
	public void DownMidou(String storyIds, String midouID) {
		// The body mirrors the collect request: "storyIds" maps to a map keyed and valued by the
		// story id, the device id is trimmed, and the download type comes from the "downLoadType"
		// preference, which may be null.
		HashMap<String, Object> map = new HashMap<>();

		HashMap<String, Object> map2 = new HashMap<String, Object>();

		map2.put(storyIds, storyIds);
		map.put("storyIds", map2);
		map.put("deviceId", midouID.trim());
		map.put("type",
				SharedPreUtil.getString(PushApplication.context,
						"downLoadType", null));
		DownStory downstory = new DownStory();
		downstory.sendHttpUtilsPost(PushApplication.context,
				URLData.STORY_DOWNLOAD_MIDOU, map);
	}

	/**
	 * Handles the download response; both callbacks close the loading dialog opened before the
	 * request.
	 */
	class DownStory extends HttpManager2 {

		@Override
		public void handlerUrlSuccess(Context context, JSONObject response) {
			MakeLoadingDialog.dismisDialog(context);
			LogUtil.d(PushApplication.context, "咪豆下载故事的返回：" + response);
			try {
				// The code arrives as a string and is parsed to an int; a non-numeric value throws
				// and is caught below with no message shown. Code 0 shows success and leaves
				// selection mode; any other code shows the server's msg text.
				String code = response.getString("code");
				int intcode = Integer.valueOf(code);
				if (intcode == 0) {
					MyDialog dialog = new MyDialog(mActivity);
					dialog.show("推送至咪豆成功！");
					dialog.dismiss(2000);
					isShow = false;
					notifyDataSetChanged();

				} else {
					MakeLoadingDialogFail makeLoadingDialogFail = new MakeLoadingDialogFail(
							mActivity);
					makeLoadingDialogFail.show(response.getString("msg"));
					makeLoadingDialogFail.dismiss(2000);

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
	 * 收藏故事的回调
	 */
	class StoryCollectionInterface extends HttpManager2 {

		/**
		 * Holds the row's action panel passed in by the collect listener.
		 */
		private LinearLayout mRelativeLayout;

		private StoryCollectionInterface(LinearLayout mRelativeLayout) {
			this.mRelativeLayout = mRelativeLayout;
		}

		@Override
		public void handlerUrlSuccess(Context context, JSONObject response) {

			Log.d("msf", "" + response);

			MakeLoadingDialog.dismisDialog(context);
			try {
				// Code 0 means collected and 400 means already collected; both leave selection
				// mode and redraw. Any other code only closes the loading dialog.
				String code = response.getString("code");
				int intCode = Integer.valueOf(code);

				if (intCode == 0) {
					// 0收藏成功
					MyDialog myDialog = new MyDialog(mActivity);
					myDialog.show("已收藏！");
					myDialog.dismiss(2000);
					isShow = false;
					notifyDataSetChanged();
				} else if (intCode == 400) {
					// 400已经收藏过了
					MakeLoadingDialogFail makeLoadingDialogFail = new MakeLoadingDialogFail(
							mActivity);
					makeLoadingDialogFail.show("该故事您已经收藏过了！");
					makeLoadingDialogFail.dismiss(2000);
					isShow = false;
					notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void handlerUrlFailse(Context context) {
			// A failed request closes the loading dialog and asks the user to check the network.
			MakeLoadingDialog.dismisDialog(context);
			MakeLoadingDialogFail makeLoadingDialogFail = new MakeLoadingDialogFail(
					mActivity);
			makeLoadingDialogFail.show("请检查网络是否可用！");
			makeLoadingDialogFail.dismiss(2000);
		}

	}

	/**
	 * Shows the raw response in a long toast and logs it; a failed request does nothing.
	 */
	class MiDouShareInterface extends HttpManager2 {

		@Override
		public void handlerUrlSuccess(Context context, JSONObject response) {

			Toast.makeText(context, "请求成功" + response, Toast.LENGTH_LONG)
					.show();

			Log.d("msf", "" + response);
		}

		@Override
		public void handlerUrlFailse(Context context) {

		}

	}
}
