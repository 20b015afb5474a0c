/*
 * Shows a checklist of contacts and their devices, and sends the chosen ones to the server to add
 * them to a channel. onCreate posts the device id to the friend-list endpoint for the channel. The
 * getList callback turns the reply into index-aligned groupData and chidlist, then calls
 * expandableListViewMethod to build the always-expanded list. Taps on group and child rows add or
 * remove small maps in mList. The save button posts mList; on success the add callback broadcasts
 * the new id and the TimeCount timer closes the screen two seconds later.
 */
package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.Custom.Public.MyDialog;
import com.alnevan.midou.MenuFunction.activity.chatActivity.ChildItem;
import com.alnevan.midou.MenuFunction.activity.chatActivity.GroupItem;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 咪豆-选择联系人-添加-List
 */
public class MIdouSelectPeoActivity extends Activity {

	private MyExpandableListView expandableListView;
	/**
	 * One GroupItem per contact; entry n matches chidlist entry n, because getList appends to both
	 * in the same loop pass.
	 */
	private List<GroupItem> groupData;
	/**
	 * Scratch list that getList reuses while parsing; each finished list is stored in chidlist, so
	 * this field only holds the most recent group's children.
	 */
	private List<ChildItem> childData;
	/**
	 * Children per group, indexed like groupData, which every adapter method relies on.
	 */
	private List<List<ChildItem>> chidlist;
	private RelativeLayout list_back;
	private TextView save;
	/**
	 * Taken from the intent under the key "channleId" and appended to the friend-list URL.
	 */
	private String channleId;
	/**
	 * The current device id: it is sent as deviceId and userId, and a child row whose id equals it
	 * is shown as already selected and disabled.
	 */
	private String midouid;
	/**
	 * Channel number as text; save parses it with Integer.parseInt, so it must hold an integer
	 * string or the click throws.
	 */
	private String channelNum;
	Map<String, Object> map3 = new HashMap<String,Object>();
	/**
	 * Temporary holder for the map being added to mList; each selection creates a new map, so
	 * entries already in mList are not changed.
	 */
	private HashMap<String, String> map2;
	/**
	 * Pending selections, each holding "userType" ("1" for a contact row, "2" for a device row)
	 * and "userId"; save sends this list.
	 */
	private List<HashMap<String, String>> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_midou_select_peo);
		ActivityUtils.addActivity(this);
		Intent intent = getIntent();
		midouid = intent.getStringExtra("midouid");
		channelNum = intent.getStringExtra("channelNum");
		channleId = intent.getStringExtra("channleId");
		// Created before any row can be tapped, because the click handlers and save both read it.
		mList=new ArrayList<HashMap<String, String>>();
		// The loading dialog stays up until getList's success or failure callback dismisses it.
		MakeLoadingDialog.ShowDialog(MIdouSelectPeoActivity.this, "正在加载，请稍等...");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("deviceId", midouid);
		getList get = new getList();
		// The list widget is only set up inside the success callback, so the screen has no rows
		// until this request returns with code 0.
		get.sendHttpUtilsPost(PushApplication.context, URLData.MIDOU_ADD_FRIEND_LIST+channleId, map);
		initView();
		initData();
	}

	/**
	 * Sets up back and save; save works only from mList and does not need the adapter.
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
				// An empty selection never reaches the server; a fail dialog is shown for two
				// seconds instead.
				if (mList.size()>0) {
					MakeLoadingDialog.ShowDialog(MIdouSelectPeoActivity.this, "正在加载，请稍等...");
					Map<String, Object> map = new HashMap<String,Object>();
					// Each element is one selection map, for example {userType:"2", userId:"15"}.
					Object[] obj = mList.toArray();
					map.put("userList", obj);
					map.put("userId", midouid);
					map.put("channel", Integer.parseInt(channelNum));
					add add = new add();
					add.sendHttpUtilsPost2(PushApplication.context, URLData.ADD_FRIEND_TO_CHANNLE, map);
				}else {
					MakeLoadingDialogFail dialog = new MakeLoadingDialogFail(MIdouSelectPeoActivity.this);
					dialog.show("还没有选择联系人呦！");
					dialog.dismiss(2000);
				}
			}
		});
		
	}

	private void initView() {
		list_back = (RelativeLayout)findViewById(R.id.list_back);
		save = (TextView)findViewById(R.id.save);
	}
	
	/**
	 * Builds the adapter over groupData and chidlist and attaches it; getList calls it after both
	 * lists are filled.
	 */
	public void expandableListViewMethod() {
		ExpandableListAdapter adapter;
		adapter = new BaseExpandableListAdapter() {

			@Override
			public int getGroupCount() {
				LogUtil.d(PushApplication.context,
						"父控件的长度-----："
								+ MIdouSelectPeoActivity.this.groupData.size());
				return MIdouSelectPeoActivity.this.groupData.size();
			}

			@Override
			public Object getGroup(int groupPosition) {
				return MIdouSelectPeoActivity.this.groupData.get(groupPosition);
			}

			@Override
			public long getGroupId(int groupPosition) {
				return groupPosition;
			}

			// getList puts a single placeholder child into groups that have no devices, so this
			// count must report zero for that case to hide the empty row.
			@Override
			public int getChildrenCount(int groupPosition) {
				int size = MIdouSelectPeoActivity.this.chidlist.get(groupPosition)
						.size();
				List<ChildItem> childData = MIdouSelectPeoActivity.this.chidlist
						.get(groupPosition);
				// 只有一个空占位项的分组不显示孩子
				if (size > 0) {
					ChildItem ch = childData.get(0);
					String title = ch.getTitle();
					String id = ch.getId();
					if (title == null && id == null) {
						size = 0;
					}
				}
				return size;
			}

			@Override
			public Object getChild(int groupPosition, int childPosition) {
				return MIdouSelectPeoActivity.this.chidlist
						.get(groupPosition).get(childPosition);
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return childPosition;
			}

			// Ids are plain positions, which stay valid because the lists are not changed after
			// the adapter is built.
			@Override
			public boolean hasStableIds() {
				return true;
			}

			@Override
			public View getGroupView(final int groupPosition,
					boolean isExpanded, View convertView, ViewGroup parent) {
				// Rows are recycled: a new view is inflated only when convertView is null, and the
				// holder is read back from the view's tag otherwise.
				ViewHolder holder = null;
				if (convertView != null) {
					holder = (ViewHolder) convertView.getTag();
				} else {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(getApplicationContext())
							.inflate(R.layout.expandable_list_item2, null);
					holder.contacts_icon = (ImageView) convertView
							.findViewById(R.id.contacts_icon);
					holder.contacts_name = (TextView) convertView
							.findViewById(R.id.contacts_name);
					holder.also = (TextView) convertView.findViewById(R.id.also_group);
					holder.select = (ImageView) convertView.findViewById(R.id.select_group);
					holder.group_relativelayout = (RelativeLayout) convertView.findViewById(R.id.group_relativelayout);
					convertView.setTag(holder);
				}
				GroupItem groupItem = MIdouSelectPeoActivity.this.groupData.get(groupPosition);
				final String id = groupItem.getId();
				String imageId = groupItem.getImageId();
				String title = groupItem.getTitle();
				// When existGroup is 1 the "also" label is shown, and the click handler below
				// ignores taps on such rows.
				int existGroup = groupItem.getExistGroup();
				if (existGroup==1) {
					holder.also.setVisibility(View.VISIBLE);
				}else {
					holder.also.setVisibility(View.GONE);
				}

				DisplayImageOptions fadein_options2 = new DisplayImageOptions.Builder()
						.showImageForEmptyUri(R.drawable.iconfont_touxiang).cacheInMemory(true)
						.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				ImageLoader.getInstance().displayImage(imageId,
						holder.contacts_icon, fadein_options2);
				holder.contacts_name.setText(title);
				final ViewHolder finalHolder = holder;
				holder.group_relativelayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The visibility of the "also" label and of the select icon serve as the row's
				// state: already in the channel, then selected or not.
				int also = finalHolder.also.getVisibility();
				if (also==View.GONE) {
					int select = finalHolder.select.getVisibility();
					if (select==View.VISIBLE) {
						finalHolder.select.setVisibility(View.GONE);
						// Walks backwards so that removing entry i does not shift entries not yet
						// visited. A match needs userType "1" and a userId whose integer equals
						// this row's id; for example id "42" removes {userType:"1", userId:"42"}.
						for (int i = mList.size() - 1; i >= 0; i--) {
							Map<String, String> map = mList.get(i);
							Iterator iterator = map.keySet().iterator();
							while (iterator.hasNext()) {
								String next = iterator.next().toString();
								String string = map.get(next);
								int id2 = Integer.parseInt(string);
								if ("userId".equals(next) && "1".equals(map.get("userType")) && id2==Integer.valueOf(id)) {
									mList.remove(i);
								}
							}
						}
					}else {
						// Selecting appends a new map without checking mList for an equal entry.
						finalHolder.select.setVisibility(View.VISIBLE);
						map2 = new HashMap<String, String>();
						map2.put("userType", "1");
						map2.put("userId", id);
						mList.add(map2);
					}
				}
			}
		});
				return convertView;
			}

			@Override
			public View getChildView(final int groupPosition, int childPosition,
					boolean isLastChild, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				if (convertView != null) {
					holder = (ViewHolder) convertView.getTag();
				} else {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(getApplicationContext())
							.inflate(R.layout.expandable_child_list_item2, null);
					holder.contacts_child_icon = (ImageView) convertView
							.findViewById(R.id.contacts_child_icon);
					holder.contacts_child_image = (ImageView) convertView
							.findViewById(R.id.contacts_child_image);
					holder.contacts_child_name = (TextView) convertView
							.findViewById(R.id.contacts_child_name);
					holder.also = (TextView) convertView.findViewById(R.id.also);
					holder.select = (ImageView) convertView
							.findViewById(R.id.selet);
					holder.childLineLayout = (LinearLayout) convertView
							.findViewById(R.id.child_rel);
					holder.have_select = (TextView)convertView.findViewById(R.id.have_select);
					convertView.setTag(holder);
				}
				DisplayImageOptions fadein_options = new DisplayImageOptions.Builder()
						.showImageForEmptyUri(R.drawable.contacts_picture).cacheInMemory(true)
						.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				ImageLoader.getInstance().displayImage(
						MIdouSelectPeoActivity.this.chidlist.get(groupPosition)
								.get(childPosition).getMarkerImgId(),
						holder.contacts_child_icon, fadein_options);
				holder.contacts_child_name
						.setText(MIdouSelectPeoActivity.this.chidlist
								.get(groupPosition).get(childPosition)
								.getTitle());
				// Child rows follow the same pattern as group rows, with userType "2" and the
				// device's existChild flag.
				int also2 = MIdouSelectPeoActivity.this.chidlist
						.get(groupPosition).get(childPosition)
						.getExistChild();
				if (also2==1) {
					holder.also.setVisibility(View.VISIBLE);
				}else {
					holder.also.setVisibility(View.GONE);
				}
				final String id = MIdouSelectPeoActivity.this.chidlist
						.get(groupPosition).get(childPosition).getId();
				LogUtil.d(PushApplication.context,
						"孩子的ID-------：" + id);
				LogUtil.d(PushApplication.context,
						"咪豆ID-----------：" + midouid);
				// The row for the current device is disabled. It shows "have_select" unless the
				// "also" label is already visible, so at most one of the two labels appears.
				if (midouid.equals(id)) {
					holder.childLineLayout.setEnabled(false);
					int also3 = holder.also.getVisibility();
					if (also3==View.VISIBLE) {
						holder.have_select.setVisibility(View.GONE);
					}else {
						holder.have_select.setVisibility(View.VISIBLE);
					}
				}else {
					holder.have_select.setVisibility(View.GONE);
					holder.childLineLayout.setEnabled(true);
				}
				final ViewHolder finalHolder = holder;
				holder.childLineLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int also = finalHolder.also.getVisibility();
						if (also==View.GONE) {
							int select = finalHolder.select.getVisibility();
							if (select==View.VISIBLE) {
								finalHolder.select.setVisibility(View.GONE);
								// Same backward removal as for groups, but only entries with
								// userType "2" whose userId equals this device's id are removed.
								for (int i = mList.size() - 1; i >= 0; i--) {
									Map<String, String> map = mList.get(i);
									Iterator iterator = map.keySet().iterator();
									while (iterator.hasNext()) {
										String next = iterator.next().toString();
										String string = map.get(next);
										int id2 = Integer.parseInt(string);
										if ("userId".equals(next) && "2".equals(map.get("userType")) && id2==Integer.valueOf(id)) {
											mList.remove(i);
										}
									}
								}
							}else {
								finalHolder.select.setVisibility(View.VISIBLE);
								map2 = new HashMap<String, String>();
								map2.put("userType", "2");
								map2.put("userId", id);
								mList.add(map2);
							}
						}
					}
				});
				return convertView;
			}

			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return true;
			}
		};
        expandableListView = (MyExpandableListView) this.findViewById(R.id.expandableListView);
        expandableListView.setDivider(null);
        expandableListView.setAdapter(adapter);
        // Returning false leaves child clicks unhandled here, so the row's own click listener does
        // the selecting.
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			//点击孩子事件
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				return false;
			}
		});
        
        //ExpandableListView展开所有项
      	int groupCount = expandableListView.getCount();
      	// While every group is still collapsed, the list's row count equals the number of groups,
      	// so this expands each group once.
      	if (groupCount > 0) {
      		for (int i = 0; i < groupCount; i++) {
      			expandableListView.expandGroup(i);
      		}
      	}
      
      		//ExpandableListView禁止折叠事件
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			// Returning true consumes group clicks, so the list never collapses a group; selection
			// is handled by the row layout's own listener.
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
      //去掉ExpandableListView的分组指示器
        expandableListView.setGroupIndicator(null);
	}
	
	/**
	 * Shared by group and child rows; each layout fills only the fields it inflates and leaves the
	 * rest null.
	 */
	class ViewHolder {
		ImageView contacts_icon;
		TextView contacts_name;
		ImageView contacts_child_icon;
		ImageView contacts_child_image;
		TextView contacts_child_name;
		TextView also;
		ImageView select;
		RelativeLayout group_relativelayout;
		LinearLayout childLineLayout;
		TextView have_select;
	}
	
	/**
	 * Callback for the friend-list request: it dismisses the loading dialog on both outcomes and
	 * builds the list only when code is 0.
	 */
	class getList extends HttpManager2 {

		@Override
		public void handlerUrlFailse(Context mContext) {
			MakeLoadingDialog.dismisDialog(mContext);
		}

		@Override
		public void handlerUrlSuccess(Context mContext, JSONObject jsonObject) {
			LogUtil.d(PushApplication.context, "联系人列表的返回：" + jsonObject);
			MakeLoadingDialog.dismisDialog(mContext);
			try {
				int code = jsonObject.getInt("code");
				if (code == 0) {
					// Both lists are replaced, not appended to, so a second successful reply
					// rebuilds the list from scratch.
					chidlist = new ArrayList<List<ChildItem>>();
					groupData = new ArrayList<GroupItem>();
					JSONObject jsonObject2 = jsonObject.getJSONObject("datas");
					// Each key under "datas" maps to an array of contacts, and every contact
					// becomes one group, whatever the key.
					Iterator<String> iterator = jsonObject2.keys();
					while (iterator.hasNext()) {
						String next = iterator.next();
						JSONArray jsonArray = jsonObject2.getJSONArray(next);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject3 = jsonArray.getJSONObject(i);
							JSONArray array = jsonObject3.getJSONArray("deviceList");
							// With one or more devices, each device becomes a ChildItem holding
							// its nickname, avatar, id and exist flag. Both branches give the same
							// result for a single device.
							if (array.length()>0) {
								if (array.length()==1) {
									for (int j = 0; j < array.length(); j++) {
										childData = new ArrayList<ChildItem>();
										JSONObject jsonObject4 = array.getJSONObject(j);
										String nickName = jsonObject4.getString("nickName");
										String deviceAvatar = jsonObject4.getString("deviceAvatar");
										String deviceId = jsonObject4.getString("deviceId");
										ChildItem childItem = new ChildItem();
										childItem.setTitle(nickName);
										childItem.setId(deviceId);
										childItem.setMarkerImgId(deviceAvatar);
										int exist = jsonObject4.getInt("exist");
										childItem.setExistChild(exist);
										childData.add(childItem);
									}
								}else if (array.length()>1) {
									childData = new ArrayList<ChildItem>();
									for (int j = 0; j < array.length(); j++) {
										JSONObject jsonObject4 = array.getJSONObject(j);
										String nickName = jsonObject4.getString("nickName");
										String deviceAvatar = jsonObject4.getString("deviceAvatar");
										String deviceId = jsonObject4.getString("deviceId");
										ChildItem childItem = new ChildItem();
										childItem.setTitle(nickName);
										childItem.setId(deviceId);
										childItem.setMarkerImgId(deviceAvatar);
										int exist = jsonObject4.getInt("exist");
										childItem.setExistChild(exist);
										childData.add(childItem);
									}
								}
							}else {
								// With no devices, a bare ChildItem with no title or id is added,
								// so chidlist stays aligned with groupData; getChildrenCount
								// treats it as zero children.
								childData = new ArrayList<ChildItem>();
								ChildItem childItem = new ChildItem();
								childData.add(childItem);
							}
							// The child list is added before the group item, and both are added
							// once per contact, so the two indexes match.
							chidlist.add(childData);
							String userAvatar = jsonObject3.getString("userAvatar");
							int exist = jsonObject3.getInt("exist");
							String remark = jsonObject3.getString("remark");
							String userId = jsonObject3.getString("userId");
							LogUtil.d(PushApplication.context, "好友名字----------："+remark);
							GroupItem groupItem = new GroupItem();
							groupItem.setId(userId);
							groupItem.setImageId(userAvatar);
							groupItem.setTitle(remark);
							groupItem.setExistGroup(exist);
							groupData.add(groupItem);
						}
					}
					// Called only once the whole reply has parsed; any JSON error lands in the
					// catch below and no list is shown.
					expandableListViewMethod();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	
	/**
	 * Callback for the save request. On code 0 it shows the server message, stores the returned
	 * remark, broadcasts the new id and closes the screen after a delay; otherwise it shows the
	 * message as a failure.
	 */
	class add extends HttpManager2 {

		@Override
		public void handlerUrlSuccess(Context mContext, JSONObject jsonObject) {
			LogUtil.d(PushApplication.context, "添加的返回：" + jsonObject);
			MakeLoadingDialog.dismisDialog(mContext);
			try {
				int code = jsonObject.getInt("code");
				if (code == 0) {
					// Reading datas.id first means a reply without it fails before any dialog,
					// broadcast or timer runs.
					String id = jsonObject.getJSONObject("datas").getString("id");
					MyDialog myDialog = new MyDialog(MIdouSelectPeoActivity.this);
					myDialog.show(jsonObject.getString("msg"));
					myDialog.dismiss(2000);
					String remark = jsonObject.getJSONObject("datas").getString("remark");
					// The remark is saved under "MIDOUADDREMARK" in shared preferences for other
					// screens to read.
					SharedPreUtil.putString(PushApplication.context, "MIDOUADDREMARK", remark);
					// The broadcast uses the custom action "android.intent.action.CHANNEL", with
					// the new id as a string extra named "msg".
					Intent intent = new Intent("android.intent.action.CHANNEL");
					intent.putExtra("msg", id + "");
					PushApplication.context.sendBroadcast(intent);
					// The two-second countdown matches the dialog's two-second dismiss, so the
					// message is visible before the activity finishes.
					TimeCount timeCount = new TimeCount(2000, 1000);
					timeCount.start();
				} else {
					MakeLoadingDialogFail dialog = new MakeLoadingDialogFail(MIdouSelectPeoActivity.this);
					dialog.show(jsonObject.getString("msg"));
					dialog.dismiss(2000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void handlerUrlFailse(Context mContext) {
			MakeLoadingDialog.dismisDialog(mContext);
		}
	}
	
	/**
	 * 时间控件重写
	 */
	class TimeCount extends CountDownTimer {
		/**
		 * Only onFinish does anything, so the tick interval has no visible effect.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Closes this activity when the countdown ends.
			finish();
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	}

}
