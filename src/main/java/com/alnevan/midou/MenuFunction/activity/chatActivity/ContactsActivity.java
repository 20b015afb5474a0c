/*
 * Shows the user's friends as an expandable list, with each friend as a group row and that
 * friend's devices as child rows, plus rows that open phone contacts, new friends, scanning and a
 * channel list. Every onResume sends a GET through ContactsInterface. Its success callback
 * rebuilds groupData and chidlist from the response, then calls expandableListViewMethod, which
 * binds a fresh adapter to those two fields. The adapter and both click listeners look up the same
 * position in each list, so the two lists must stay index-aligned. A 401 response instead clears
 * the stored login and finishes the registered activities.
 */
package com.alnevan.midou.MenuFunction.activity.chatActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.midou.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.Custom.Public.MyDialog;
import com.alnevan.midou.MenuFunction.activity.MyActivityManager;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.MiDouDetailsActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.NewFriendsActivity;
import com.alnevan.midou.MenuFunction.activity.myInfoActivity.BestFriendsActivity;
import com.alnevan.midou.MenuFunction.activity.myInfoActivity.MipcaActivityCapture;
import com.alnevan.midou.MenuFunction.bean.midouBean.MidouData;
import com.alnevan.midou.MenuFunction.bean.midouCircle.MiDouCircleData;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.view.MyExpandableListView;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsActivity extends FragmentActivity implements View.OnClickListener{
	
	RelativeLayout contacts_back_relativelayout;//返回按钮
	RelativeLayout contacts_phone_relativelayout;//手机联系人
	RelativeLayout contacts_new_relativelayout;//新的朋友
	RelativeLayout contacts_scan_relativelayout;//扫一扫
	RelativeLayout parent_relativelaout;
	private View mViewline;
	private RelativeLayout mChanleList;
	String userId,token;
	/**
	 * Set in onCreate so other classes can reach this screen; it points at the most recently
	 * created instance.
	 */
	public static Activity contactActivity;
	List<MidouData> mListsMiDou = null;
	List<MiDouCircleData> mListsMiDouCircle = null;
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		
		setContentView(R.layout.contacts_layout);
		contactActivity = this;
		// Registered with ActivityUtils so that the finishAllActivity call on a 401 response can
		// include this screen.
		ActivityUtils.addActivity(this);
		MyActivityManager.getInstance().pushOneActivity(this);
		init();
		// Closed by the callback when the request fails or any response code arrives.
		MakeLoadingDialog.ShowDialog(ContactsActivity.this, "正在加载，请稍等...");
		// Read with null as the default when nothing is stored; the request in onResume adds no
		// parameters of its own.
		userId = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID,null);
		token = SharedPreUtil.getString(PushApplication.context, CommonUtil.TOKEN,null);
		ScrollView scrllview = (ScrollView) findViewById(R.id.mscrollView);
	}
	
	/**
	 * 联系人列表的回调
	 */
	class ContactsInterface extends HttpManager2{

		@Override
		public void handlerUrlFailse(Context activity) {
			MakeLoadingDialog.dismisDialog(activity);
			MakeLoadingDialogFail mFailToast = new MakeLoadingDialogFail(ContactsActivity.this);
			mFailToast.show("网络故障，请检查下网络");
			mFailToast.dismiss(2000);	
		}

		@Override
		public void handlerUrlSuccess(Context activity, JSONObject object) {
			LogUtil.d(PushApplication.context, "联系人界面返回的信息："+object);
			try {
				int code = object.getInt("code");
				if(code==401){
					//登录失效，清除登录信息并回到登录界面
					MakeLoadingDialog.dismisDialog(ContactsActivity.this);
					// Stores the logged-out marker "24" and removes user id and token, so later
					// reads of those keys get their defaults.
					SharedPreUtil.putString(PushApplication.context, "nologin", "24");
					SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
					SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);
					new LoginActivity();
					// The login screen is started by its action string only when LoginActivity has
					// no instance recorded in mActivity; either way, every activity registered in
					// ActivityUtils is then finished, this one included.
					if(LoginActivity.mActivity == null){
						Intent intent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
						startActivity(intent);
						CommonUtil.CHECK = false;
						CommonUtil.isout = true;
					}
					ActivityUtils.finishAllActivity();
				}else if(code==0){
					MakeLoadingDialog.dismisDialog(ContactsActivity.this);
					// New lists on every successful response, so a reload from onResume replaces
					// the old data instead of appending to it.
					chidlist = new ArrayList<List<ChildItem>>();
					groupData = new ArrayList<GroupItem>();
					JSONObject datas = object.getJSONObject("datas");
					// Each key of datas maps to an array of friends. Keys come in JSONObject.keys
					// order, and all friends are flattened into one list of groups.
					Iterator<String> iterator = datas.keys();
					while(iterator.hasNext()){
						String key = iterator.next();
						JSONArray jsonArray = datas.getJSONArray(key);
						for(int i=0;i<jsonArray.length();i++){
							JSONObject message = jsonArray.getJSONObject(i);
							//遍历子控件数据
							JSONArray deviceList = message.getJSONArray("deviceList");
							// Both branches leave childData holding every device of this friend in
							// order, so a deviceList of 3 entries gives 3 ChildItems. The
							// one-entry branch creates its list inside a loop that runs once.
							if(deviceList.length() > 0){
								if(deviceList.length() == 1){
									for(int y=0;y<deviceList.length();y++){
										childData = new ArrayList<ChildItem>();
										JSONObject messageChild = deviceList.getJSONObject(y);
										// getString throws JSONException when a key is absent.
										// That exits the whole parse to the catch below after the
										// dialog is dismissed, and no adapter is bound.
										String nickName = messageChild.getString("nickName");
										String deviceAvatar = messageChild.getString("deviceAvatar");
										String deviceId = messageChild.getString("deviceId");
										ChildItem child = new ChildItem();
										child.setTitle(nickName);
										child.setId(deviceId);
										child.setMarkerImgId(deviceAvatar);
										childData.add(child);
									}
								}else if(deviceList.length() > 1){
									childData = new ArrayList<ChildItem>();
									for(int y=0;y<deviceList.length();y++){
										JSONObject messageChild = deviceList.getJSONObject(y);
										String nickName = messageChild.getString("nickName");
										String deviceAvatar = messageChild.getString("deviceAvatar");
										String deviceId = messageChild.getString("deviceId");
										ChildItem child = new ChildItem();
										child.setTitle(nickName);
										child.setId(deviceId);
										child.setMarkerImgId(deviceAvatar);
										childData.add(child);
									}
								}
							}else{
								//没有米豆时放一个空的子项
								childData = new ArrayList<ChildItem>();
								// This placeholder keeps one chidlist entry per friend;
								// getChildrenCount reports 0 for a group whose first child has
								// both title and id null.
								ChildItem child = new ChildItem();
								childData.add(child);
							}
							// Added before the matching GroupItem, so index i of chidlist and
							// index i of groupData describe the same friend.
							chidlist.add(childData);
							//遍历父控件数据
							String userAvatar = message.getString("userAvatar");
							message.getString("first");
							String remark = message.getString("remark");
							String nickName = message.getString("nickName");
							String id = message.getString("userId");
							LogUtil.d(PushApplication.context, "好友名字----------："+nickName);
							GroupItem group = new GroupItem();
							group.setId(id);
							group.setImageId(userAvatar);
							// The row title is the remark, not nickName; nickName is only logged.
							group.setTitle(remark);
							groupData.add(group);
						}
					}
					// With no friends, a notice with CommonUtil.noConPer is shown on the UI thread
					// for 2000 ms, and the empty lists are still bound below.
					if(groupData.size() == 0){
						CommonUtil.runOnUIThread(new Runnable() {
							@Override
							public void run() {
								MyDialog mTost1 = new MyDialog(ContactsActivity.this);
								mTost1.show(CommonUtil.noConPer);
								mTost1.dismiss(2000);
							}
						});
					}
					expandableListViewMethod();
				}else{
					MakeLoadingDialog.dismisDialog(ContactsActivity.this);
					MakeLoadingDialogFail mFailToast = new MakeLoadingDialogFail(ContactsActivity.this);
					mFailToast.show("加载失败，请稍后重试");
					mFailToast.dismiss(2000);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Runs on first display and on every return to this screen, so the list reloads each time. The
	 * empty map means no parameters are added here.
	 */
	protected void onResume() {
		super.onResume();
		HashMap<String, String> hashMap = new HashMap<>();
		new ContactsInterface().sendHttpUtilsGet(ContactsActivity.this, URLData.CONTACTSFRIENDLIST, hashMap);
	};
	
	public void init() {
		contacts_back_relativelayout = (RelativeLayout) findViewById(R.id.contacts_back_relativelayout);
		contacts_scan_relativelayout = (RelativeLayout) findViewById(R.id.contacts_scan_relativelayout);
		contacts_new_relativelayout = (RelativeLayout) findViewById(R.id.contacts_new_relativelayout);
		contacts_phone_relativelayout = (RelativeLayout) findViewById(R.id.contacts_phone_relativelayout);
		mViewline = findViewById(R.id.view1);
		mChanleList = (RelativeLayout) findViewById(R.id.chanle);
		mListsMiDou = new ArrayList<MidouData>();
		mListsMiDouCircle = new ArrayList<MiDouCircleData>();
		setOnClick();
		
	}
	
	public void setOnClick(){
		
		contacts_back_relativelayout.setOnClickListener(this);
		contacts_scan_relativelayout.setOnClickListener(this);
		contacts_new_relativelayout.setOnClickListener(this);
		contacts_phone_relativelayout.setOnClickListener(this);
		mChanleList.setOnClickListener(this);
	}
	
	/**
	 * Each entry row opens its own screen; the back row only finishes this activity.
	 */
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.contacts_back_relativelayout:
			
			this.finish();
			break;

		case R.id.contacts_phone_relativelayout:	
			Intent intentPhone = new Intent(this,PhoneActivity.class);
			startActivity(intentPhone);
						
			break;
			
		case R.id.contacts_new_relativelayout:
			Intent intentNewFriends = new Intent(this,NewFriendsActivity.class);
			startActivity(intentNewFriends);
			break;
			
		case R.id.contacts_scan_relativelayout:
			Intent intentScan = new Intent(this,MipcaActivityCapture.class);
			startActivity(intentScan);
			break;
			
		case R.id.chanle:
			Intent chanleList = new Intent(this,ChanleListActivity.class);
			startActivity(chanleList);
			break;
		}
	};
	private List<GroupItem> groupData;
	private List<List<ChildItem>> chidlist;
	private List<ChildItem> childData;
	
	/**
	 * The adapter reads the groupData and chidlist fields on every call rather than copies of
	 * them, so it always shows whatever those fields hold at draw time.
	 */
	public void expandableListViewMethod() {
		
		final ExpandableListAdapter adapter = new BaseExpandableListAdapter(){

			@Override
			public int getGroupCount() {
				LogUtil.d(PushApplication.context, "父控件的长度-----："+groupData.size());
				return groupData.size();
			}

			@Override
			public Object getGroup(int arg0) {
				return groupData.get(arg0);
			}

			@Override
			public long getGroupId(int groupPosition) {
				return groupPosition;
			}

			@Override
			public int getChildrenCount(int arg0) {
				List<ChildItem> childList = chidlist.get(arg0);
				int pos = chidlist.get(arg0).size();
				//第一个子项为空时表示没有米豆
				if (pos > 0) {
					ChildItem childItem = childList.get(0);
					String title = childItem.getTitle();
					String id = childItem.getId();
					
					if(title == null && id == null){
						pos = 0;
					}
				}
				return pos;
			}

			@Override
			public Object getChild(int groupPosition, int childPosition) {
				return chidlist.get(groupPosition).get(childPosition);
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return childPosition;
			}

			@Override
			public boolean hasStableIds() {
				return true;
			}

			@Override
			public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
				ViewHolder holder;
				// Rows are inflated once and then reused; the ViewHolder kept in the tag avoids
				// repeated findViewById calls.
				if(convertView==null){
					holder = new ViewHolder();
					LayoutInflater flater = LayoutInflater.from(getApplicationContext());
					convertView = flater.inflate(R.layout.expandable_list_item, null);
					holder.contacts_icon = (ImageView)convertView.findViewById(R.id.contacts_icon);
					holder.contacts_name =(TextView)convertView.findViewById(R.id.contacts_name);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder)convertView.getTag();
				}
				GroupItem item = groupData.get(groupPosition);
				String imageId = item.getImageId();
				String name = item.getTitle();
				// An empty avatar URL shows the default head icon. Images are cached in memory and
				// on disk and decoded as RGB_565, which uses 2 bytes per pixel instead of 4.
				DisplayImageOptions fadein_options2 = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.iconfont_touxiang)
						.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				ImageLoader.getInstance().displayImage(imageId, holder.contacts_icon,fadein_options2);
				// The separator line becomes visible only once a group row is drawn, so with no
				// friends it keeps its layout visibility.
				mViewline.setVisibility(View.VISIBLE);
				holder.contacts_name.setText(name);
				return convertView;
			}

			@Override
			public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if(convertView==null){
					holder = new ViewHolder();
					LayoutInflater flater = LayoutInflater.from(getApplicationContext());
					convertView = flater.inflate(R.layout.expandable_child_list_item, null);
					holder.contacts_child_icon = (ImageView)convertView.findViewById(R.id.contacts_child_icon);
					holder.contacts_child_image = (ImageView)convertView.findViewById(R.id.contacts_child_image);
					holder.contacts_child_name =(TextView)convertView.findViewById(R.id.contacts_child_name);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder)convertView.getTag();
				}
				// Same loading options as the group rows, but an empty device image URL shows the
				// contacts picture instead.
				DisplayImageOptions fadein_options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.contacts_picture)
						.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				ImageLoader.getInstance().displayImage(chidlist.get(groupPosition).get(childPosition).getMarkerImgId(), holder.contacts_child_icon,fadein_options);
				holder.contacts_child_name.setText(chidlist.get(groupPosition).get(childPosition).getTitle());
				return convertView;
			}
			@Override
			public boolean isChildSelectable(int arg0, int arg1) {
				return true;
			}
		};
		
		MyExpandableListView expandableListView = (MyExpandableListView)findViewById(R.id.expandableListView);
		expandableListView.setDivider(null);
		expandableListView.setAdapter(adapter);
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			//点击子程序以后回掉的方法
			@Override
			public boolean onChildClick(ExpandableListView arg0, View arg1, int groupPosition,int childPosition, long arg4) {
				Intent intent = new Intent(ContactsActivity.this, MiDouDetailsActivity.class);
				intent.putExtra("midou_pic", chidlist.get(groupPosition).get(childPosition).getMarkerImgId());
				intent.putExtra("midou_name", chidlist.get(groupPosition).get(childPosition).getTitle());
				intent.putExtra("midou_id", chidlist.get(groupPosition).get(childPosition).getId());
				startActivity(intent);
				return false;
			}
		});
		//遍历所有group,将所有项设置成默认展开  
		int groupCount = expandableListView.getCount();  
		// getCount is read while the new adapter's groups are all collapsed, so it equals the
		// number of groups; expandGroup takes group positions 0 to groupCount-1.
		if(groupCount>0){
			for (int i=0; i<groupCount; i++) {  
				expandableListView.expandGroup(i);  
			}
		}
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			//点击父程序以后回掉的方法
			@Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1,int groupPosition, long arg3) {
				Intent intentBest = new Intent(ContactsActivity.this,BestFriendsActivity.class);
				intentBest.putExtra("title", groupData.get(groupPosition).getTitle());
				intentBest.putExtra("imageId", groupData.get(groupPosition).getImageId());
				intentBest.putExtra("id1", groupData.get(groupPosition).getId());
				ContactsActivity.this.startActivity(intentBest);
				
				return true;
			}
		});
		// Hides the expand arrow, since groups stay expanded.
		expandableListView.setGroupIndicator(null);
	}
	/**
	 * Shared by both row kinds: group rows fill contacts_icon and contacts_name, and child rows
	 * fill the three contacts_child fields.
	 */
	class ViewHolder {
		@SuppressWarnings("unused")
		ImageView contacts_icon;
		@SuppressWarnings("unused")
		ImageView contacts_child_icon;
		ImageView contacts_child_image;
		TextView contacts_name;
		@SuppressWarnings("unused")
		TextView contacts_child_name;
		@SuppressWarnings("unused")
		RelativeLayout expandable_list_item_relativelayout;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key finishes the activity here, and the event still goes on to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}
}
