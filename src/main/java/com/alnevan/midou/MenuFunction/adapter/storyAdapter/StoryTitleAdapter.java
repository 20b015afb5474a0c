/*
 * Binds a list of StoryTitleData entries to story_title_item rows, each showing a cover and a
 * name, with a hidden panel of download, collect and share actions. Only one row's panel is open
 * at a time, and the field i holds its position. Tapping a row's button either toggles its own
 * panel or moves i and refreshes the list, so the visible rows re-derive their panel state. When
 * isShow is set, rows show a checkbox instead of the button and any open panel is closed. Download
 * and collect post through HttpManager2 subclasses, and when either reports code 0, isShow is
 * cleared and the list is refreshed.
 */
package com.alnevan.midou.MenuFunction.adapter.storyAdapter;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.midou.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.MenuFunction.activity.ShareStoryActivity;
import com.alnevan.midou.MenuFunction.activity.storyActivity.CloudActivity;
import com.alnevan.midou.MenuFunction.application.ImageLoaderOptions;
import com.alnevan.midou.MenuFunction.bean.storyBean.StoryTitleData;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.untils.ToastUtil;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 故事专辑的adpter
 */
public class StoryTitleAdapter extends BaseAdapter {

	private boolean isCheck;
	private boolean isShow;
	/**
	 * Value given to every checkbox in selection mode, although each row's ischange flag is
	 * applied right after and decides the final checked state.
	 */
	private boolean isSelect;
	Context context;
	private Activity mActivity;
	/**
	 * Replaced by the constructor's argument, so the adapter reads the caller's list itself rather
	 * than a copy.
	 */
	List<StoryTitleData> mLists=new ArrayList<StoryTitleData>();
	/**
	 * Rebuilt on each download tap, holding only the devices whose buildDevice is 1.
	 */
	private ArrayList<CloudActivity.DeviceBean> mList;
	int first;
	String userId,token;
	boolean isFalse=true;
	private String type;
    /**
     * Position of the row whose action panel is open, or -1 when no panel is open.
     */
    private int i=-1;


	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow){
		this.isShow = isShow;
	}

	public StoryTitleAdapter(Context context, Activity activity, List<StoryTitleData> list, String type){
		this.mActivity=activity;
		this.type=type;
		this.context=context;
		mLists=list;
		isShow=false;
		isSelect=false;
	}
	@Override
	public int getCount() {
		return mLists.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mLists.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The row id is simply the position.
		return arg0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent; the holder is kept as the tag so recycled rows skip the
			// findViewById lookups.
			convertView = LayoutInflater.from(context).inflate(R.layout.story_title_item, null);
			holder.avator = (ImageView) convertView.findViewById(R.id.avator);
			holder.oval_btn_image=(ImageView)convertView.findViewById(R.id.oval_btn_image);
			holder.content_txt = (TextView) convertView.findViewById(R.id.content_txt);
			holder.oval_iconfont=(CheckBox)convertView.findViewById(R.id.oval_iconfont);
			holder.hide_relative=(LinearLayout)convertView.findViewById(R.id.hide_relative);
			holder.download_relative=(RelativeLayout)convertView.findViewById(R.id.download_relative);
			holder.cloud_relative=(RelativeLayout)convertView.findViewById(R.id.cloud_relative);
			holder.share_relative=(RelativeLayout)convertView.findViewById(R.id.share_relative);
			holder.item_relative = (RelativeLayout) convertView.findViewById(R.id.item_relative);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(mLists.size()==0){
			ToastUtil.showToast(PushApplication.context,"该专辑没有故事");
		}
		SharedPreferences sp = context.getSharedPreferences("loginUI", Context.MODE_PRIVATE);
		// userId and token are read again from the loginUI preferences on every bind and stored in
		// fields.
		userId=sp.getString("userId", "");
		token=sp.getString("token", "");
		ImageLoader.getInstance().displayImage(mLists.get(position).cover, holder.avator,
				ImageLoaderOptions.fadein_options4);
		holder.content_txt.setText(mLists.get(position).name);
		final StoryTitleData oneInfo=mLists.get(position);

		holder.oval_btn_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A second tap on the open row toggles its panel directly. A tap on another row
				// moves i there and refreshes, so the old row closes and this one opens through
				// the check on i below.
				if(i==position){
					if(holder.hide_relative.getVisibility()==View.VISIBLE){
						holder.hide_relative.setVisibility(View.GONE);
					}else{
						holder.hide_relative.setVisibility(View.VISIBLE);
					}
				}else{
					i=position;
					notifyDataSetChanged();
				}
			}
		});
		// In selection mode, any open panel is closed by resetting i to -1 and requesting a
		// refresh. The i != -1 guard makes this happen only once rather than on every bind.
		if(isShow==true){
			holder.oval_iconfont.setVisibility(View.VISIBLE);
			holder.oval_btn_image.setVisibility(View.GONE);
			if(i!=-1){
				i=-1;
				notifyDataSetChanged();
			}
			holder.oval_iconfont.setChecked(isSelect);
		}else{
			holder.oval_iconfont.setVisibility(View.GONE);
			holder.oval_btn_image.setVisibility(View.VISIBLE);
		}
		final boolean ischange=oneInfo.ischange;
		// This runs after the isSelect assignment, so the checkbox ends up matching the item's own
		// ischange flag.
		if(ischange==true){
			holder.oval_iconfont.setChecked(true);

		}else {
			holder.oval_iconfont.setChecked(false);

		}
		// Panel visibility is set from i on every bind, so a recycled view never keeps another
		// row's open panel.
		if(i==position){
			holder.hide_relative.setVisibility(View.VISIBLE);
		}else{
			holder.hide_relative.setVisibility(View.GONE);
		}

		holder.download_relative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mList = new ArrayList<CloudActivity.DeviceBean>();
            	final List<String> list=new ArrayList<String>();
				final List<String> list1=new ArrayList<String>();
            	try {
					// The device list comes from the JSON saved under CommonUtil.MY_JSON, and any
					// parse failure is caught and only printed.
					String userinfo = SharedPreUtil.getString(PushApplication.context, CommonUtil.MY_JSON, null);
					JSONObject jsonObject = new JSONObject(userinfo);

					JSONObject datas = jsonObject.getJSONObject("datas");
					JSONArray deviceList = datas.getJSONArray("deviceList");
 					// list (ids) and list1 (nicknames) are filled together, so equal indexes
 					// match. For example, three entries where the first and third have buildDevice
 					// 1 give list [id1, id3] and list1 [nick1, nick3].
 					for (int i = 0; i < deviceList.length(); i++) {
						JSONObject object = deviceList.getJSONObject(i);
						int type = object.getInt("buildDevice");
						if (type == 1) {
							String deviceId = object.getString("deviceId");
							String nickName = object.getString("nickName");
							CloudActivity.DeviceBean deviceBean = new CloudActivity.DeviceBean();
							deviceBean.setId(deviceId);
							list.add(deviceId);
							list1.add(nickName);
							mList.add(deviceBean);
						}

					}
					// The branch is chosen by the raw entry count, not by how many entries were
					// kept. Three entries with none bound therefore reach the "more than one"
					// branch and fall back to the no-device message there.
					if(deviceList.length()==0){
						MakeLoadingDialogFail dialog = new MakeLoadingDialogFail(mActivity);
						dialog.show("您当前没有绑定咪豆设备!");
						dialog.dismiss(2000);
					}else if (deviceList.length() > 1) {
						if (list1.size()>0) {
							// Builds the arrays straight from the parallel lists, so a chosen
							// index maps back to its id.
							final String[] Choose1 = list1.toArray(new String[0]);
							final String[] Choose = list.toArray(new String[0]);
							LogUtil.d(PushApplication.context, "设备-------------："+ Choose1[0]);
							// The chooser lists the nicknames, and the tapped index picks the id
							// at the same index in Choose. In the earlier example, tapping nick3
							// sends id3.
							AlertDialog.Builder builder = new AlertDialog.Builder(
									context,AlertDialog.THEME_HOLO_LIGHT);
							builder.setTitle("选择一个咪豆");
							builder.setItems(Choose1, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// 去掉多余空格
									String s = Choose[which].trim();
									DownMidou(mLists.get(position).getId(),s);
								}
							});
							builder.show();
						} else {
							MakeLoadingDialogFail dialog = new MakeLoadingDialogFail(mActivity);
							dialog.show("您当前没有绑定咪豆设备!");
							dialog.dismiss(2000);
						}
					} else {
						// Exactly one entry: if it is bound, a loading dialog is shown and the
						// story goes straight to that device without a chooser.
						if (list1.size()>0) {
							MakeLoadingDialog.ShowDialog(mActivity, "正在下载，请稍等...");
							final String deviceId = mList.get(0).getId();// 设备ID
							DownMidou(mLists.get(position).getId(),deviceId);
						} else {
							MakeLoadingDialogFail dialog = new MakeLoadingDialogFail(mActivity);
							dialog.show("您当前没有绑定咪豆设备!");
							dialog.dismiss(2000);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		//收藏
		holder.cloud_relative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					MakeLoadingDialog.ShowDialog(mActivity, "正在收藏，请稍等...");
					HashMap<String, Object> params = new HashMap<String, Object>();
					HashMap<String,Object> story=new HashMap<String, Object>();
					// The story id is sent as a map that uses the id as both key and value,
					// together with the adapter's type.
					story.put(mLists.get(position).id,mLists.get(position).id);
					params.put("id",story);
					//故事的ID+type
					params.put("type",type);
					// Each tap creates a new request object. Its success handler clears isShow and
					// refreshes when the server's code is 0.
					StoryCollectionInterface storyCollectionInterface=new StoryCollectionInterface(holder.hide_relative);
					storyCollectionInterface.sendHttpUtilsPost(context, URLData.COLLECTION,params);
			}

		});

		holder.share_relative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ShareStoryActivity.class);
				// The id, title and cover go into the story_fragment_share preferences, while type
				// travels as an intent extra.
				SharedPreferences story_fragment_share = context.getSharedPreferences("story_fragment_share", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = story_fragment_share.edit();
				edit.putString("id", mLists.get(position).id);
				edit.putString("title", mLists.get(position).name);
				edit.putString("cover", mLists.get(position).cover);
				intent.putExtra("type", type);
				// commit writes synchronously, so the stored values are in place before the
				// activity is started.
				edit.commit();
				context.startActivity(intent);
			}
		});


		return convertView;
	}

	/**
	 * 收藏
	 */

	class StoryCollectionInterface extends HttpManager2 {

		private LinearLayout mRelativeLayout;

		private StoryCollectionInterface(LinearLayout rl) {
			mRelativeLayout=rl;
		}

		@Override
		public void handlerUrlFailse(Context arg0) {
			MakeLoadingDialog.dismisDialog(arg0);
			Toast.makeText(arg0, "请求服务器失败", Toast.LENGTH_LONG).show();
		}
		@Override
		public void handlerUrlSuccess(Context context, JSONObject arg1) {
			Log.d("msf", "" + arg1);
			MakeLoadingDialog.dismisDialog(context);
			try {
				String code = arg1.getString("code");
				// A code that is not numeric makes Integer.valueOf throw. That exception is caught
				// like any other, so nothing changes and the loading dialog is already dismissed.
				if (Integer.valueOf(code) == 0) {
					ToastUtil.showToast(PushApplication.context, "收藏成功");
					isShow=false;
					notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the raw server response in a long toast and logs it.
	 */
	class MiDouShareInterface extends HttpManager2{
		@Override
		public void handlerUrlFailse(Context context) {
			Toast.makeText(context, "请求服务器失败", Toast.LENGTH_LONG).show();
		}
		@Override
		public void handlerUrlSuccess(Context context, JSONObject arg1) {
			Toast.makeText(context, "请求成功" + arg1, Toast.LENGTH_LONG).show();
			Log.d("msf", "" + arg1);
		}
	}
	/**
	 * Handles the device download reply: it dismisses the loading dialog, and on code 0 it shows a
	 * toast, leaves selection mode and refreshes.
	 */
	class DownStory extends HttpManager2 {

		@Override
		public void handlerUrlSuccess(Context context, JSONObject arg1) {
			MakeLoadingDialog.dismisDialog(context);
			LogUtil.d(PushApplication.context, "咪豆下载故事的返回："+arg1);

			try {
				String code = arg1.getString("code");
				if (Integer.valueOf(code) == 0) {
					ToastUtil.showToast(PushApplication.context, "下载成功");
					isShow=false;
					notifyDataSetChanged();

				}
			} catch (Exception e) {
				e.printStackTrace();

			}

		}

		@Override
		public void handlerUrlFailse(Context arg0) {
			MakeLoadingDialog.dismisDialog(arg0);
		}
	}
	/**
	 * Posts a download of one story to one device. storyIds is sent as a map keyed and valued by
	 * the id, and type is read from the downLoadType preference, so it is null when that
	 * preference was never saved.
	 */
	public void DownMidou(String storyIds,String deviceId){

		HashMap<String, Object> params = new HashMap<String, Object>();
		HashMap<String,Object> story=new HashMap<String, Object>();
		story.put(storyIds,storyIds);
		params.put("storyIds",story);
		params.put("deviceId",deviceId);
		String string = SharedPreUtil.getString(PushApplication.context, "downLoadType", null);
		params.put("type",string);
		DownStory downStory=new DownStory();
		downStory.sendHttpUtilsPost(PushApplication.context, URLData.STORY_DOWNLOAD_MIDOU,params);
	}

	/**
	 * Static, so holders keep no reference to the adapter.
	 */
	static class ViewHolder {
		ImageView avator,oval_btn_image;
		TextView content_txt;
		CheckBox oval_iconfont;
		LinearLayout hide_relative;
		RelativeLayout download_relative,cloud_relative,share_relative,item_relative;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean ischeck) {
		this.isCheck = ischeck;
	}
	
	
}
