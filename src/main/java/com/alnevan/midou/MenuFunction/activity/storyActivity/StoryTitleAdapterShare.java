/*
 * Backs a ListView of story titles in which each row shows a cover and a name, and can slide open
 * a hidden bar with download-to-device, collect and share actions. The shared fields i and isOn
 * let only one row be open at a time. Tapping a different row records it and calls
 * notifyDataSetChanged, so the row that was open animates shut when it is rebound. Edit mode
 * (isShow) swaps the expand button for a checkbox and collapses every row. Download and collect
 * post maps through HttpManager2 subclasses, whose callbacks dismiss the loading dialog, show a
 * result message and leave edit mode.
 */
package com.alnevan.midou.MenuFunction.activity.storyActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.Custom.Public.MyDialog;
import com.alnevan.midou.MenuFunction.activity.ShareStoryActivity;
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

public class StoryTitleAdapterShare extends BaseAdapter {

	List<StoryTitleData> mLists = new ArrayList<StoryTitleData>();
	Context context;
	private boolean isShow;
	private boolean isSelect;

	boolean isFalse = true;
	String userId; // 用户id
	String token; // token

	/**
	 * Rebuilt on each download tap from the bound devices in the cached user JSON; it only gets
	 * entries whose buildDevice is 1.
	 */
	private ArrayList<CloudActivity.DeviceBean> mList;

	/**
	 * The value -1 means no row is open; otherwise it holds the adapter position of the open row,
	 * which getView compares against to collapse the others.
	 */
	private int i = -1; // 用于设置只能同时出现一个展开项目
	private int isanim = -2;
	/**
	 * Whether the row at position i is open right now; a repeat tap on that same row flips it.
	 */
	private boolean isOn; // 开关什么项目开启
	int first;

	private boolean isCheck; // 判断当前是否有选中的checkbox
	private ListView mListView;

	private Activity mActivity;

	private String type;

	/**
	 * Keeps the caller's list by reference, so later changes to that list appear on the next
	 * notifyDataSetChanged; edit mode and select-all both start off.
	 */
	public StoryTitleAdapterShare(Context context, Activity mac, List<StoryTitleData> mStoryDatas, String type,ListView mListView) {
		this.mActivity = mac;
		this.type = type;
		this.context = context;
		this.mLists = mStoryDatas;
		this.isShow = false;
		this.isSelect = false;
		this.mListView = mListView;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean select) {
		isSelect = select;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean show) {
		isShow = show;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.story_title_item, null);

			holder.avator = (ImageView) convertView.findViewById(R.id.avator); //  头像
			holder.oval_btn_image = (ImageView) convertView.findViewById(R.id.oval_btn_image); // 右边展开按钮
			holder.content_txt = (TextView) convertView.findViewById(R.id.content_txt); // 项目名称

			holder.oval_iconfont = (CheckBox) convertView.findViewById(R.id.oval_iconfont); // 编辑框
			holder.hide_relative = (LinearLayout) convertView.findViewById(R.id.hide_relative); //隐藏部分
			holder.download_relative = (RelativeLayout) convertView.findViewById(R.id.download_relative); //下载
			holder.cloud_relative = (RelativeLayout) convertView.findViewById(R.id.cloud_relative); //收藏
			holder.share_relative = (RelativeLayout) convertView.findViewById(R.id.share_relative); //分享
			holder.item_relative = (RelativeLayout) convertView.findViewById(R.id.item_relative); //其布局
			holder.iamgeparent = (RelativeLayout) convertView.findViewById(R.id.iamgeparent); //箭头布局

			// Newly inflated rows start with the hidden action bar at zero height, which is the
			// collapsed state.
			ViewGroup.LayoutParams params=holder.hide_relative.getLayoutParams();
			params.height=0;
			holder.hide_relative.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (mLists.size()==0){
			MakeLoadingDialogFail fail=new MakeLoadingDialogFail(mActivity);
			fail.show("该专辑没有故事！");
			fail.dismiss(2000);
		}


		// The loginUI preferences are read again on every bind; keys that are missing give empty
		// strings.
		SharedPreferences userInfo = context.getSharedPreferences("loginUI",
				Context.MODE_PRIVATE);
		userId = userInfo.getString("userId", "");
		token = userInfo.getString("token", "");

		ImageLoader.getInstance().displayImage(
				mLists.get(position).cover, holder.avator,
				ImageLoaderOptions.fadein_options4);
		holder.content_txt.setText(mLists.get(position).name);

		final StoryTitleData data = mLists.get(position);

		holder.oval_iconfont.isChecked();

		holder.iamgeparent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(i==position) //再次点击同一项：切换展开/收起
				{
					if(isOn){
						isOn=false;
						AnimTools.anim(holder.hide_relative,150,0,200);
						i=-1;
					}else{
						isOn=true;
						AnimTools.anim(holder.hide_relative,0,150,200);

						int lastpostion=mListView.getLastVisiblePosition(); // 当前屏幕最后一个可视项索引
						LogUtil.d(PushApplication.context,"postion -----------:"+position);
						LogUtil.d(PushApplication.context,"lastpostion -----------:"+lastpostion);

						// Moving the selection to the row after the first visible one scrolls the
						// list down by one row, so a bar opened at the bottom of the screen is not
						// cut off.
						if(position==lastpostion)
						{
							mListView.setSelection(mListView.getFirstVisiblePosition() + 1);
						}
					}
				}else{ //点击其他项：展开该项，并记录其位置
					isOn=true;
					AnimTools.anim(holder.hide_relative,0,150,200);
					// The position is recorded before notifyDataSetChanged, so when the previously
					// open row is rebound it sees i != position and closes.
					i=position;
					//----每次都需要刷新下 adapter
					notifyDataSetChanged();

					int lastpostion=mListView.getLastVisiblePosition();
					LogUtil.d(PushApplication.context,"postion -----------:"+position);
					LogUtil.d(PushApplication.context,"lastpostion -----------:"+lastpostion);
					if(position==lastpostion)
					{
						mListView.setSelection(mListView.getFirstVisiblePosition() + 1);
					}
				}

			}
		});

		//因为直接notifyDataSetChanged会使当前响应的adapter重新绘制，比如第一项展开之后继续展开第二项，
		//它会将第一项的View重新绘制，所以只要判断第一项在View的height不为空时 重置height=0
		if (i != position) {
			// For example, with row 0 open and row 2 tapped, i becomes 2; when row 0 is rebound
			// its bar still has a nonzero height, so it is animated closed.
			int height = holder.hide_relative.getHeight();
			if (height != 0) {
				AnimTools.anim(holder.hide_relative,150,0,200);
			}
		}

		if (isShow) {
			holder.oval_iconfont.setVisibility(View.VISIBLE); //编辑框
			holder.oval_btn_image.setVisibility(View.GONE); //展开按钮
			// The refresh only fires while i is not -1, so entering edit mode clears the open row
			// with a single rebind instead of a loop.
			if (i != -1) {
				i=-1;
				notifyDataSetChanged();
			}
			holder.oval_iconfont.setChecked(isSelect);

			// 编辑模式中，收起隐藏部分
			ViewGroup.LayoutParams params=holder.hide_relative.getLayoutParams();
			params.height=0;
			holder.hide_relative.setLayoutParams(params);

		} else {
			holder.oval_iconfont.setVisibility(View.GONE); //编辑框
			holder.oval_btn_image.setVisibility(View.VISIBLE);
		}
		// The per-item ischange flag is applied last, so it decides the checkbox state in both
		// modes.
		boolean ischange=data.ischange;
		if (ischange){
			holder.oval_iconfont.setChecked(true);
		}else {
			holder.oval_iconfont.setChecked(false);

		}


		holder.download_relative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					mList = new ArrayList<CloudActivity.DeviceBean>();
					List<String> mList1 = new ArrayList<String>();
					List<String> mList2 = new ArrayList<String>();
					// If the cached JSON is null or lacks datas.deviceList, the parse throws and
					// is caught at the end, so the tap does nothing beyond printing the stack
					// trace.
					String userinfo = SharedPreUtil.getString(PushApplication.context, CommonUtil.MY_JSON, null);
					JSONObject jsonObject = new JSONObject(userinfo);
					JSONObject datas = jsonObject.getJSONObject("datas");
					JSONArray deviceList = datas.getJSONArray("deviceList");
					// Ids and nicknames are added at the same index, so a position in the chooser
					// maps back to the right device id.
					for (int i = 0; i < deviceList.length(); i++) {
						JSONObject jsonObject1 = deviceList.getJSONObject(i);
						int device = jsonObject1.getInt("buildDevice");
						if (device == 1) {
							String deviceId = jsonObject1.getString("deviceId");
							String nickName = jsonObject1.getString("nickName");
							CloudActivity.DeviceBean bean = new CloudActivity.DeviceBean();
							bean.setId(deviceId);
							bean.setType(device);
							mList1.add(deviceId);
							mList2.add(nickName);
							mList.add(bean);
						}
					}

					// These branches go by the raw deviceList length, not the filtered count. Zero
					// entries shows a warning; more than one opens a chooser if any entry passed
					// the filter; exactly one downloads only if that entry passed.
					if (deviceList.length() == 0) {
						MakeLoadingDialogFail fail=new MakeLoadingDialogFail(mActivity);
						fail.show("您当前没有绑定咪豆设备！");
						fail.dismiss(2000);
					} else if (deviceList.length() > 1) {
						if (mList2.size() > 0) {
							// The chooser arrays are taken straight from the lists, so a comma in
							// a nickname cannot shift names against ids.
							String s2 = mList2.toString();
							String replace = s2.replace("[", "");
							String replace1 = replace.replace("]", "");
							String[] stringArr = mList2.toArray(new String[0]);
							final String s = mList1.toString();
							String midouID = s.replace("[", "");
							String midouID2 = midouID.replace("]", "");
							final String[] stringArr2 = mList1.toArray(new String[0]);
							LogUtil.d(PushApplication.context,"设备-------------："+stringArr[0]);
							final AlertDialog.Builder dialog = new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT);
							dialog.setTitle("选择一个咪豆");
							dialog.setItems(stringArr, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
										// Here the dialog's item index i shadows the open-row
										// field and picks the matching id from stringArr2.
										String deviceId = stringArr2[i];
										DownMidou(mLists.get(position).getId(),deviceId);
								}
							});
							dialog.show();
						}else {
							MakeLoadingDialogFail fail=new MakeLoadingDialogFail(mActivity);
							fail.show("您当前没有绑定咪豆设备！");
							fail.dismiss(2000);
						}

					} else if (mList.isEmpty()) {
						// 唯一的设备未绑定
						MakeLoadingDialogFail fail=new MakeLoadingDialogFail(mActivity);
						fail.show("您当前没有绑定咪豆设备！");
						fail.dismiss(2000);
					} else {
						// mList holds the single device that passed the filter, so its id goes
						// straight to DownMidou with no chooser.
						CloudActivity.DeviceBean bean1 = mList.get(0);
						String id = bean1.getId();
						int type = bean1.getType();
						if (type == 1) {
							DownMidou(mLists.get(position).getId(),id);
						} else {
							MakeLoadingDialogFail fail=new MakeLoadingDialogFail(mActivity);
							fail.show("您当前没有绑定咪豆设备！");
							fail.dismiss(2000);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});


		holder.cloud_relative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MakeLoadingDialog.ShowDialog(mActivity, "正在收藏，请稍等...");
				HashMap<String, Object> map=new HashMap<>();
				String id = mLists.get(position).id;
				HashMap<String, Object> map2=new HashMap<>();
				map2.put(mLists.get(position).id,mLists.get(position).id);
				map.put("id",map2);
				map.put("type",type);
				// The request sends id as a map from the story id to itself, plus the adapter's
				// type; the loading dialog stays up until StoryCollectionInterface gets a
				// response.
				new StoryCollectionInterface(holder.hide_relative).sendHttpUtilsPost(context, URLData.COLLECTION,map);
			}
		});

		holder.share_relative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, ShareStoryActivity.class);
				// Story id, title and cover travel through the story_fragment_share preferences,
				// and only type goes in the intent; commit writes them synchronously before the
				// next screen starts.
				SharedPreferences storyDetail = context.getSharedPreferences("story_fragment_share",Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = storyDetail.edit();
				edit.putString("id",mLists.get(position).id);
				edit.putString("title",mLists.get(position).name);
				edit.putString("cover",mLists.get(position).cover);

				intent.putExtra("type",type);

				edit.commit();
				context.startActivity(intent);

			}
		});

		return convertView;
	}


	public boolean isCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck){
		this.isCheck = isCheck;
	}

	/**
	 * Sends a push-to-device request. storyIds is a map of id to itself. deviceId is trimmed. type
	 * comes from the "downLoadType" preference and is null if unset.
	 */
	public void DownMidou(String storyIds,String deviceId){
		MakeLoadingDialog.ShowDialog(mActivity, "正在下载，请稍等...");
		HashMap<String, Object> map=new HashMap<>();
		HashMap<String, Object> map2=new HashMap<>();
		map2.put(storyIds,storyIds);
		map.put("storyIds",map2);
		map.put("deviceId",deviceId.trim());
		map.put("type", SharedPreUtil.getString(PushApplication.context,"downLoadType",null));
		// The response reaches DownStory, which is the code that dismisses the loading dialog
		// shown above.
		new DownStory().sendHttpUtilsPost(PushApplication.context, URLData.STORY_DOWNLOAD_MIDOU,map);
	}


	/**
	 * Holds a row's child views on the row's tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder { // 信息
		RelativeLayout item_relative;
		ImageView avator; // 头像
		CheckBox oval_iconfont; // 多选框
		TextView content_txt; // 名称
		ImageView oval_btn_image ;//展开按钮
		LinearLayout hide_relative; //隐藏部分
		RelativeLayout download_relative; //下载
		RelativeLayout cloud_relative; //收藏
		RelativeLayout share_relative; //分享
		RelativeLayout iamgeparent;

	}

	/**
	 * Handles the push-to-device response: code 0 shows success and leaves edit mode, and any
	 * other code shows the server's msg.
	 */
	class DownStory extends HttpManager2{

		/**
		 * 处理url访问成功后返回的josn
		 *
		 * @param jsonObject
		 */
		@Override
		public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
			MakeLoadingDialog.dismisDialog(context);
			LogUtil.d(PushApplication.context, "咪豆下载故事的返回：" + jsonObject);
			try {
				String code = jsonObject.getString("code");
				// Integer.valueOf throws on a non-numeric code; that case, like a missing msg, is
				// caught, leaving only the loading dialog dismissed.
				if (Integer.valueOf(code) == 0) {
					MyDialog dialog2=new MyDialog(mActivity);
					dialog2.show("推送至咪豆成功！");
					dialog2.dismiss(2000);
					// Leaving edit mode and rebinding hides the checkboxes on every row.
					isShow = false;
					notifyDataSetChanged();
				} else {
					MakeLoadingDialogFail fail= new MakeLoadingDialogFail(mActivity);
					fail.show(jsonObject.getString("msg"));
					fail.dismiss(1800);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 处理url访问失败
		 *
		 * @param context
		 */
		@Override
		public void handlerUrlFailse(Context context) {
			MakeLoadingDialog.dismisDialog(context);
			MakeLoadingDialogFail fail=new MakeLoadingDialogFail(mActivity);
			fail.show("请检查网络是否可用！");
			fail.dismiss(2000);
		}
	}

	/**
	 * Handles the collect response in the same way as DownStory, with its own messages.
	 */
	class StoryCollectionInterface extends HttpManager2{

		LinearLayout mRelativeLayout;

		private StoryCollectionInterface(LinearLayout mRelativeLayout) {
			this.mRelativeLayout=mRelativeLayout;

		}

		/**
		 * 处理url访问失败
		 *
		 * @param context
		 */
		@Override
		public void handlerUrlFailse(Context context) {
			MakeLoadingDialog.dismisDialog(context);
			MakeLoadingDialog.dismisDialog(context);
			MakeLoadingDialogFail fail=new MakeLoadingDialogFail(mActivity);
			fail.show("请检查网络是否可用！");
			fail.dismiss(2000);
		}

		/**
		 * 处理url访问成功后返回的josn
		 *
		 * @param jsonObject
		 */
		@Override
		public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
			Log.d("msf",""+jsonObject);
			MakeLoadingDialog.dismisDialog(context);
			try {
				String code = jsonObject.getString("code");
				if (Integer.valueOf(code) == 0) {
					MyDialog dialog=new MyDialog(mActivity);
					dialog.show("已收藏！");
					dialog.dismiss(2000);
					isShow = false;
					notifyDataSetChanged();

				} else {
					MakeLoadingDialogFail fail=new MakeLoadingDialogFail(mActivity);
					fail.show(jsonObject.getString("msg"));
					fail.dismiss(2000);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
