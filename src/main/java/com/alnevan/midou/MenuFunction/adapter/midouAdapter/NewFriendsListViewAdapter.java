/*
 * Lists friend requests (MidouData) in rows of the new_friends_list_item layout. Rows of type "0"
 * show a waiting-time label; rows of any other type show an accept button. Accept shows a loading
 * dialog and sends ACCEPT_FRIEND_ADD plus the friend id through AcceptFriendAdd. A long press
 * offers one option, which sends WAIT_ACCEPT plus the message id through DelChanel. On code 0,
 * both handlers remove the item by object and refresh the list. On 401, they clear the stored user
 * id and token, mark "nologin", open login if it is not open, and finish all activities.
 */
package com.alnevan.midou.MenuFunction.adapter.midouAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MyDialog;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.MenuFunction.application.ImageLoaderOptions;
import com.alnevan.midou.MenuFunction.bean.midouBean.MidouData;
import com.alnevan.midou.db.LitePal.po.Category;
import com.alnevan.midou.db.LitePal.po.DBMethod;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.MessageItem;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class NewFriendsListViewAdapter extends BaseAdapter{

	Context context;
	
	List<MidouData> mList;
	/**
	 * Used to host the loading dialog, the result dialog and the login activity started from the
	 * HTTP callbacks.
	 */
	private Activity mActivity;

	public NewFriendsListViewAdapter(Context context, Activity activity, List<MidouData> list) {
		this.context = context;
		this.mList = list;
		this.mActivity = activity;
	}
	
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated only when no recycled view is offered; otherwise the holder comes
		// back from the tag.
		if (convertView == null) {  
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.new_friends_list_item, null);
			viewHolder.best_friends_list_item_icon = (ImageView) convertView.findViewById(R.id.best_friends_list_item_icon);
			viewHolder.best_friends_list_item_name = (TextView) convertView.findViewById(R.id.best_friends_list_item_name);
			viewHolder.all_item = (RelativeLayout) convertView.findViewById(R.id.all_item);
			viewHolder.accept = (Button) convertView.findViewById(R.id.accept);
			viewHolder.waitTime = (TextView) convertView.findViewById(R.id.best_friends_list_item_time);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// data and userId are final so the accept listener can capture the values for this bind.
		final MidouData data = mList.get(position);
		final String userId = data.getFriend_id();
		data.getMsgId();
		// The branch sets both the label and the button each time, so a recycled row shows the
		// right control for its type.
		if (data.getType().equals("0")) {
			viewHolder.waitTime.setVisibility(View.VISIBLE);
			viewHolder.accept.setVisibility(View.GONE);
		}else {
			viewHolder.waitTime.setVisibility(View.GONE);
			viewHolder.accept.setVisibility(View.VISIBLE);
		}
		viewHolder.accept.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MakeLoadingDialog.ShowDialog(mActivity, "正在加载，请稍等...");
				String url = URLData.ACCEPT_FRIEND_ADD + userId;
				// The loading dialog opened above is closed by the handler on both success and
				// failure.
				new AcceptFriendAdd(data,position).sendHttpUtilsGet(PushApplication.context, url, new HashMap<String, Object>());
			}
		});
		ImageLoader.getInstance().displayImage(mList.get(position).avatarM, viewHolder.best_friends_list_item_icon, ImageLoaderOptions.fadein_options3);
		viewHolder.best_friends_list_item_name.setText(mList.get(position).nick_nameM);
		
		// The handler returns false, so the long press is not reported as consumed.
		viewHolder.all_item.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
				String[] items = {"删除该申请"};  
				builder.setItems(items, new DialogInterface.OnClickListener() {  
	                public void onClick(DialogInterface dialog, int which) {  
	                    // The dialog offers one item only, so index 0 is the only case.
	                    switch (which) {  
	                    case 0:
	                    	// The entry is read at tap time, using the position captured at bind.
	                    	MidouData data = mList.get(position);
	                    	String userId = data.getFriend_id();
	                    	String id = data.getMsgId();
	                    	LogUtil.d(PushApplication.context, "用户的ID："+userId);
	                    	LogUtil.d(PushApplication.context, "用户的ID："+SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));
	                    	// Deletion is keyed by the request's message id, while accepting uses
	                    	// the friend id.
	                    	String url = URLData.WAIT_ACCEPT + id;
	                    	new DelChanel(data).sendHttpUtilsGet(PushApplication.context, url, new HashMap<String, Object>());
	                    	break;  
	                    }  
				}  
	            });  
				builder.show();  
				return false;
			}
		});

		return convertView;
	}
	
	class ViewHolder{
		RelativeLayout all_item;
		ImageView best_friends_list_item_icon;
		TextView best_friends_list_item_name;
		Button accept;
		TextView waitTime;
	}
	
	/**
	 * Keeps the position from bind time and removes the accepted item by object once the accept
	 * call succeeds.
	 */
	class AcceptFriendAdd extends HttpManager2{
		private int mPosition;
		private MidouData mDatadata;

		public AcceptFriendAdd(MidouData data,int position) {
			this.mPosition = position;
			this.mDatadata = data;
		}

		@Override
		public void handlerUrlFailse(Context con) {
			// On a failed request, the only step is closing the loading dialog.
			MakeLoadingDialog.dismisDialog(con);
		}
		@Override
		public void handlerUrlSuccess(Context context, JSONObject result) {
			MakeLoadingDialog.dismisDialog(context);
			LogUtil.d(PushApplication.context, "同意好友请求的返回："+result);
			try {
				String userid = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
				// The code is read as a string and parsed; a non-numeric code throws, and the
				// catch below swallows it.
				String code = result.getString("code");
				if (Integer.valueOf(code) == 0) {
					MyDialog myDialog = new MyDialog(mActivity);
					myDialog.show(result.getString("msg"));
					myDialog.dismiss(2500L);
					DBMethod mDbMethodMido = PushApplication.getInstance().getDBMethod(); 
					/**
					 * 存储数据到数据库
					 */
					long currentTimeMillis = System.currentTimeMillis();
					// The friend id goes through a String into Integer.valueOf when saving the
					// message. A non-numeric id throws there, and the catch skips every later
					// step, including removing the item from the list.
					String singleLogId = "" + mDatadata.getFriend_id();
					String nickName = SharedPreUtil.getString(PushApplication.context, CommonUtil.NICKNAME, null);
					// The message time is in whole seconds: 12,345 ms becomes 12.
					long messageTime = currentTimeMillis / 1000;
					MessageItem item = new MessageItem(0 , nickName, messageTime , "我们已是好友，开始聊天吧" , mDatadata.getAvatar(), true, 0, 0, "" + mDatadata.getFriend_id());
					mDbMethodMido.saveMsg(item, 0, Integer.valueOf(singleLogId), false);
					// Deletes the stored rows for this user whose messageType is "41" and whose
					// userId is this friend; the count deleted is logged.
					int delete = DataSupport.deleteAll(Category.class, "ownId = ? and messageType=? and userId=?",userid,"41",""+mDatadata.getFriend_id());
					LogUtil.d(PushApplication.context, "删除了"+delete+"条数据");
					Intent intent = new Intent("android.intent.action.MY_BROADCAST");
		    		PushApplication.context.sendBroadcast(intent );
		    		// Adds a new conversation entry (messageType 0) for the friend; saveThrows
		    		// throws if the save fails, which the catch below handles.
		    		Category category = new Category();
		    		category.setHeadImageUrl(mDatadata.avatarM);
		    		category.setUserName(mDatadata.nick_nameM);
		    		category.setMessageContent("现在我们可以开始聊天啦");
		    		category.setUserId(mDatadata.getFriend_id());
		    		category.setMessageType(0);
		    		category.setMessageTime(System.currentTimeMillis()/1000+"");
		    		category.setOwnId(SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));
		    		category.saveThrows();
					// Removal uses the item object captured at bind, not the position, so it still
					// removes the right entry if the list has shifted since the tap.
					mList.remove(mDatadata);
					notifyDataSetChanged();
				}else if (code.equals("401")) {
					SharedPreUtil.putString(PushApplication.context, "nologin", "24");
					SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
					SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);
					
					new LoginActivity();
					// The login screen is started only when LoginActivity.mActivity is null;
					// finishAllActivity runs either way.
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
	
	class DelChanel extends HttpManager2{
		MidouData mData;

		public DelChanel(MidouData data) {
			this.mData = data;
		}

		/**
		 * A failed delete request does nothing.
		 */
		@Override
		public void handlerUrlFailse(Context con) {
		}
		@Override
		public void handlerUrlSuccess(Context context, JSONObject result) {
			LogUtil.d(PushApplication.context, "删除申请的返回："+result);
			try {
				// org.json's getInt also accepts a numeric string, so "0" and 0 both count as
				// success.
				int code = result.getInt("code");
				if (code == 0) {
					// Removes by object, like the accept handler, so the position captured at long
					// press does not matter here.
					mList.remove(mData);
					notifyDataSetChanged();
				}else if (code == 401) {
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
				e.getStackTrace();
			}
		}
	}
}
