/*
 * Shows the chat conversation list, one row per MidouData item, with a name, a content preview, a
 * formatted time, an unread badge and an icon chosen by item type. Tapping a row routes by type to
 * a screen and clears that conversation's unread count in the LitePal Category table.
 * Long-pressing offers deletion of the local Category and MessagePo rows. Friend-request rows get
 * an accept button whose HTTP call, handled by AcceptFriendAdd, replaces the request with a new
 * conversation and opens the chat. Each change to stored data is followed by the same custom
 * broadcast.
 */
package com.alnevan.midou.MenuFunction.adapter.chatAdapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.MenuFunction.activity.chatActivity.MiDouTeamActivity;
import com.alnevan.midou.MenuFunction.activity.chatActivity.SendChatActivity;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.MidouAddFriendsActivity;
import com.alnevan.midou.MenuFunction.application.ImageLoaderOptions;
import com.alnevan.midou.MenuFunction.bean.midouBean.MidouData;
import com.alnevan.midou.db.LitePal.po.Category;
import com.alnevan.midou.db.LitePal.po.MessagePo;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.thirdparty.chatmessage.TimeUtil;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;
import com.alnevan.midou.view.iosdialog.DialogMenuItem;
import com.alnevan.midou.view.iosdialog.NormalListDialog;
import com.alnevan.midou.view.iosdialog.OnOperItemClickL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
*聊天消息显示页面
 *
 * 1.显示所有聊天消息 2.接受好友请求
 *
 */
public class ChatMessageListViewAdapter extends BaseAdapter{
	Context context;
	/**
	 * Static, so every instance of this adapter shares one list: constructing a new adapter
	 * replaces the list that earlier instances and AcceptFriendAdd read and remove from.
	 */
	static List<MidouData> mList;
	private int userId;
    private ArrayList<DialogMenuItem> testItems = new ArrayList<DialogMenuItem>();
	private Activity mActivity;
    /**
     * Written by the accept button's click just before AcceptFriendAdd is built, which copies this
     * field and avatar into its own fields at construction.
     */
    private String userId1;
    private String avatar;
    private String[] stringItems = {"删除该聊天"};


    public ChatMessageListViewAdapter(Context context, List<MidouData> mList,Activity activity) {
		super();
		this.context = context;
		this.mList = mList;
        mActivity = activity;
    }

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		final ViewHolder holder;
		// Child views are looked up once per inflated row and kept in the tag; recycled rows reuse
		// them, so any view state not reset below carries over from the row previously shown.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.message_list_item, null);
			holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
			holder.chat_message_name = (TextView) convertView.findViewById(R.id.chat_message_list_item_name);
			holder.chat_message_content = (TextView) convertView.findViewById(R.id.chat_message_list_item_content);
			holder.chat_message_time = (TextView) convertView.findViewById(R.id.chat_message_list_item_time);
			holder.chat_message_list_item_num = (TextView) convertView.findViewById(R.id.chat_message_list_item_num);
			holder.accept = (Button) convertView.findViewById(R.id.accept);
			holder.chat_message_time_title = (TextView) convertView.findViewById(R.id.chat_message_list_item_time_title);
			holder.chat_message_icon = (ImageView) convertView.findViewById(R.id.chat_message_list_item_icon);
			holder.parent_item = (LinearLayout) convertView.findViewById(R.id.parent_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String msgType = mList.get(position).getMsgType();
		holder.chat_message_name.setText(mList.get(position).getChatName());
		// Voice and image messages show a fixed placeholder instead of their raw content; all
		// other types show getChatContent().
		if(msgType.equals("1")){//语音
			holder.chat_message_content.setText("[语音消息]");
		}else if(msgType.equals("2")){//图片
			holder.chat_message_content.setText("[图片]");
		}else{
			holder.chat_message_content.setText(mList.get(position).getChatContent());
		}
		String chat_time = mList.get(position).getChatTime();
		userId = mList.get(position).getUserId();
		// An empty time leaves the time view untouched; otherwise the string is parsed with
		// Integer.valueOf, which throws NumberFormatException for non-numeric text.
		if (!chat_time.equals("")) {
			holder.chat_message_time.setText(TimeUtil.getChatTime(Integer.valueOf(chat_time)));
		}
		// The badge shows whenever the count is not 0, and counts above 99 collapse to a fixed
		// text: 150 shows "99+" and 7 shows "7", while a count of 0 hides the badge.
		if((""+mList.get(position).getChatCount())!=null&&!(""+mList.get(position).getChatCount()).equals("0")){
			holder.chat_message_list_item_num.setVisibility(View.VISIBLE);
			if(mList.get(position).getChatCount()>99){
				holder.chat_message_list_item_num.setText("99+");
			}else{
				holder.chat_message_list_item_num.setText("" + mList.get(position).getChatCount());
			}
		}else{
			holder.chat_message_list_item_num.setVisibility(View.GONE);
		}
		// Only type "41" rows show the accept button; it is explicitly hidden on all others so a
		// recycled row does not keep it.
		if(mList.get(position).getType().equals("41")){//好友申请
			holder.accept.setVisibility(View.VISIBLE);
		}else{
			holder.accept.setVisibility(View.GONE);
		}
		// Type "702" uses a fixed drawable, type "10" loads its icon URL with the round_options7
		// display options, and every other type uses fadein_options.
		if(mList.get(position).getType().equals("702")){//系统消息
			holder.chat_message_icon.setImageResource(R.drawable.iconfont_iconfontyoujian);
		}else if (mList.get(position).getType().equals("10")){
			ImageLoader.getInstance().displayImage(mList.get(position).getChatIcon(), holder.chat_message_icon, ImageLoaderOptions.round_options7);
		} else {
            ImageLoader.getInstance().displayImage(mList.get(position).getChatIcon(), holder.chat_message_icon, ImageLoaderOptions.fadein_options);
		}
		//同意好友请求
		holder.accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                MakeLoadingDialog.ShowDialog(mActivity,"正在加载，请稍等...");
                final MidouData midouData = (MidouData) getItem(position);
                //好友的userid
                userId1 = midouData.getMuserId();
                //头像
                avatar = midouData.getChatIcon();
                //备注名
                String remark = midouData.getChatName();
                midouData.getChatContent();
                // The friend's muserId is appended directly to the accept endpoint, and the
                // request is sent with an empty parameter map.
                String url = URLData.ACCEPT_FRIEND_ADD + userId1 ;
                // The fields above must be assigned before this construction, because
                // AcceptFriendAdd copies userId1 and avatar in its field initializers; the
                // response is handled in its handlerUrlSuccess and handlerUrlFailse overrides,
                // where the loading dialog shown above is dismissed.
                new AcceptFriendAdd(remark,position).sendHttpUtilsGet(PushApplication.context,url,new HashMap<String, String>());
			}
		});

        //长按事件
        holder.ll.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The shared item list is cleared first so repeated long presses do not accumulate
                // entries; the menu always holds exactly one item.
                testItems.clear();
                testItems.add(new DialogMenuItem(stringItems[0], 0));
                //创建ios风格对话框
                final NormalListDialog dialog = new NormalListDialog(context, testItems);
                dialog.title("请选择")
                        .isTitleShow(false)
                        .itemPressColor(Color.parseColor("#cccccc"))
                        .itemTextColor(Color.parseColor("#303030"))
                        .itemTextSize(15)
                        .cornerRadius(2)
                        .widthScale(0.75f)
                        .show();

                dialog.setOnOperItemClickL(new OnOperItemClickL() {
                    @Override
                    public void onOperItemClick(AdapterView<?> parent, View view, int mposition, long id) {
                        // mposition is not read: choosing the single entry acts on the row at
                        // position, the value this row was bound with.
                        MidouData midouData = mList.get(position);
                        // Type "702" deletes every system-message Category row of the current
                        // user, not only this one; type "10" deletes nothing and shows a notice
                        // that closes after 2000 ms.
                        if (mList.get(position).getType().equals("702")){
                            DataSupport.deleteAll(Category.class, "ownId = ? and  messageType=?", SharedPreUtil.getString(context, CommonUtil.USER_ID,null),"702");
                            mList.remove(midouData);
                            notifyDataSetChanged();
                            Intent intent = new Intent("android.intent.action.MY_BROADCAST");// 发送广播
                            intent.putExtra("msg", "");
                            PushApplication.context.sendBroadcast(intent);
                        } else if (mList.get(position).getType().equals("10")){
                            MakeLoadingDialogFail dialogFail = new MakeLoadingDialogFail(mActivity);
                            dialogFail.show("监护人频道不可以被删除");
                            dialogFail.dismiss(2000);
                        } else {
                            MidouData midouData1 = mList.get(position);
                            String type = midouData1.getType();
                            String muserId = midouData1.getMuserId();
                            String ownid = SharedPreUtil.getString(context, CommonUtil.USER_ID, null);
                            // Removes the conversation's Category rows, then its messages in two
                            // passes: first those whose peer column equals muserId, using to_id
                            // for type "2" and from_id otherwise, then those sent by the user to
                            // muserId. For owner 5, peer 9 and type "0", the passes match
                            // from_id=9, then from_id=5 with to_id=9.
                            int i = DataSupport.deleteAll(Category.class, "ownId = ? and userId=? and messageType=?", ownid,  "" + muserId,type);
                            int i1 = DataSupport.deleteAll(MessagePo.class, "own_id = ? and " + (type.equals("2") ? "to_id" : "from_id") + "=? and type=?", ownid,  "" + muserId,type);
                            i1 += DataSupport.deleteAll(MessagePo.class, "own_id = ? and from_id=? and to_id=? and type=?", ownid, ownid, "" + muserId, type);
                            LogUtil.d(this,"删除了" + i + "个列表");
                            LogUtil.d(this,"删除了" + i1 + "条聊天数据");
                            // The in-memory row is removed only after the database deletes;
                            // notifyDataSetChanged redraws the list and the broadcast carries an
                            // empty msg extra.
                            mList.remove(midouData1);
                            notifyDataSetChanged();
                            Intent intent = new Intent("android.intent.action.MY_BROADCAST");// 发送广播
                            intent.putExtra("msg", "");
                            PushApplication.context.sendBroadcast(intent);
                        }
                        // Runs after every branch, including the undeletable type "10" case.
                        dialog.dismiss();
                    }
                });


                // Returning true consumes the long press so the click listener set below does not
                // also fire.
                return true;
            }
        });

        //点击监听
		holder.ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                final MidouData midouData = mList.get(position);
                String type = midouData.getType();
                midouData.getUserId();
                String muserId = midouData.getMuserId();

				// Type "702" only opens the team screen and hides the badge on this view; it
				// writes nothing to the database.
				if(type.equals("702")){//系统消息
					Intent intent2 = new Intent(context, MiDouTeamActivity.class);
                    // The flag is added because context need not be an Activity, and Android
                    // requires a new-task flag when starting an activity from a non-Activity
                    // context.
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent2);
					holder.chat_message_list_item_num.setText("0");
					holder.chat_message_list_item_num.setVisibility(View.GONE);
				}else if(!type.equals("41")){//41是有人请求你成为好友
					// Type "42" opens the add-friends screen for the item's deviceId, passing the
					// nickName found in the cached MY_JSON device list.
					if(type.equals("42")){
						Intent intent2 = new Intent(context, MidouAddFriendsActivity.class);
						int deviceId = midouData.getDeviceId();
						intent2.putExtra("deviceId", deviceId+"");
						LogUtil.d(PushApplication.context,"type42   id ----" + deviceId);
						// Scans datas.deviceList for an entry with a matching deviceId; if none
						// matches, nickName is not added, and a missing cache or malformed JSON
						// throws, is caught, and the screen still opens without it.
						try {
							String jsonString = SharedPreUtil.getString(PushApplication.context, CommonUtil.MY_JSON, null);
							JSONObject jsonObject = new JSONObject(jsonString);
							JSONObject json = jsonObject.getJSONObject("datas");
							JSONArray jsonArray = json.getJSONArray("deviceList");
							for (int i = 0; i < jsonArray.length(); i++){
								int id = jsonArray.getJSONObject(i).getInt("deviceId");
								LogUtil.d(PushApplication.context,"遍历   id ----" + id);
								if (id == deviceId) {
									intent2.putExtra("nickName", jsonArray.getJSONObject(i).getString("nickName"));
								}
							}
						}catch (Exception e){
							e.getStackTrace();
						}
						intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent2);

						String ownid = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
						ContentValues values1 = new ContentValues();
						values1.put("unreadMessageCount", 0);
						// Clears the unread count of this conversation's stored type "42" rows;
						// the broadcast afterwards carries msg "msg", unlike the deletion
						// broadcasts.
						DataSupport.updateAll(Category.class, values1, "ownId = ? and userId = ? and messageType=?", ownid ,muserId + "", "42");
						Intent intent = new Intent("android.intent.action.MY_BROADCAST");// 发送广播
						intent.putExtra("msg", "msg");
						PushApplication.context.sendBroadcast(intent);
					}else if (type.equals("922")){
                        String ownid = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
                        ContentValues values = new ContentValues();
                        values.put("unreadMessageCount", 0);
                        DataSupport.updateAll(Category.class, values, "ownId = ? and userId = ? and messageType=?", ownid ,muserId + "", type);
                        Intent intent = new Intent("android.intent.action.MY_BROADCAST");// 发送广播
                        intent.putExtra("msg", "msg");
                        PushApplication.context.sendBroadcast(intent);
                    } else {
						Intent intent = new Intent(PushApplication.context,SendChatActivity.class);
						String newType = midouData.getType();
						// Every other type except "3" opens the chat screen with the item's
						// avatar, name, owner id, peer id and type, while type "3" only resets its
						// unread count. Both paths zero the stored count and broadcast before the
						// badge is hidden below.
						if (!newType.equals("3")){
							String newOwnId = midouData.getOwnId();
							String newMuserId = midouData.getMuserId();
							String newChatName = midouData.getChatName();
							String newavatar = midouData.getChatIcon();
							intent.putExtra("avatar", newavatar);
							intent.putExtra("nickName", newChatName);
							intent.putExtra("ownId", newOwnId);
							intent.putExtra("userId", newMuserId);
							intent.putExtra("type", newType);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							PushApplication.context.startActivity(intent);

							String ownid = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
							ContentValues values = new ContentValues();
							values.put("unreadMessageCount", 0);
							DataSupport.updateAll(Category.class, values, "ownId = ? and userId = ? and messageType=?", ownid ,muserId + "", newType);
							Intent intent1 = new Intent("android.intent.action.MY_BROADCAST");// 发送广播
							intent1.putExtra("msg", "msg");
							PushApplication.context.sendBroadcast(intent1);
						}else {
							String ownid = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
							ContentValues values = new ContentValues();
							values.put("unreadMessageCount", 0);
							DataSupport.updateAll(Category.class, values, "ownId = ? and userId = ? and messageType=?", ownid ,muserId + "", newType);
							Intent intent1 = new Intent("android.intent.action.MY_BROADCAST");// 发送广播
							intent1.putExtra("msg", "msg");
							PushApplication.context.sendBroadcast(intent1);
						}
						holder.chat_message_list_item_num.setText("0");
						holder.chat_message_list_item_num.setVisibility(View.GONE);
					}
				}
			}
		});
		// A placeAtTheTop value of 1 gets a white background and any other value gets the opaque
		// tint 0xfffffcf2; it is set on every bind so recycled rows do not keep the previous
		// color.
		if(mList.get(position).getPlaceAtTheTop()==1){
			holder.parent_item.setBackgroundColor(Color.WHITE);
		}else{
			holder.parent_item.setBackgroundColor(0xfffffcf2);
		}
		return convertView;
	}
	class ViewHolder{
		TextView chat_message_name;
		TextView chat_message_content;
		TextView chat_message_time;
		TextView chat_message_list_item_num;
		Button accept;
		TextView chat_message_time_title;
		ImageView chat_message_icon;
		LinearLayout parent_item;
        LinearLayout ll;
	}

    //同意好友添加，然后将好友添加数据全部删除
    class AcceptFriendAdd extends HttpManager2 {
        private int mPosition;
        private String nickName;
        /**
         * Field initializers copy the outer fields when this object is built, so a later accept
         * click that overwrites them does not change this request.
         */
        private String userId1 = ChatMessageListViewAdapter.this.userId1;
        private String avatar = ChatMessageListViewAdapter.this.avatar;
        /**
         * Keeps the item object itself, so the removal after a successful response takes out the
         * right entry even if list indexes shift while the request is pending.
         */
        private MidouData mItem;

        public AcceptFriendAdd(String mNinkName, int position) {
            nickName = mNinkName;
            mPosition = position;
            mItem = mList.get(position);
        }

        @Override
        public void handlerUrlFailse(Context context) {
            // On failure only the loading dialog closes; the request row and the local data stay
            // as they were.
            MakeLoadingDialog.dismisDialog(context);
        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            LogUtil.d(PushApplication.context,"同意好友请求的返回：" + jsonObject);
            MakeLoadingDialog.dismisDialog(context);
            try {
                String code = jsonObject.getString("code");
                // The code is parsed as a number, so a non-numeric code throws and is caught below
                // before the "401" check is reached.
                if (Integer.valueOf(code) == 0){
                    // Starts a friend-list request whose result GetFriendlist caches under
                    // FRIEND_LIST_INFO.
                    new GetFriendlist().sentOkhttpGet(mActivity, URLData.FRIEND_LIST, new HashMap<String, String>());
                    PushApplication application = PushApplication.getInstance();
                    application.getDBMethod();
                    System.currentTimeMillis();
                    // Deletes this friend's request rows (type "41") for the current user, then
                    // drops the request from the list by object.
                    int i = DataSupport.deleteAll(Category.class, "ownId = ? and messageType=? and userId=?", SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null), "41","" + userId1);
                    LogUtil.d(PushApplication.context,"删除了" + i + "条数据");
                    mList.remove(mItem);
                    // Saves a new conversation row of type 0 with a greeting preview; its time is
                    // whole seconds as text, so 12,345,678 ms gives "12345".
                    Category category = new Category();
                    category.setHeadImageUrl(avatar);//头像
                    category.setUserName(nickName);
                    category.setMessageContent("我们已是好友，开始聊天吧");
                    category.setUserId(userId1);
                    category.setMessageType(0);
                    long timeMillis1 = System.currentTimeMillis();
                    category.setMessageTime(timeMillis1 / 1000 + "");
                    String ownid = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
                    category.setOwnId(ownid);
                    // saveThrows throws on a failed save, and the catch below then skips the
                    // message insert, the refresh and opening the chat.
                    category.saveThrows();

                    // Stores the same greeting as an incoming message (send false) from the new
                    // friend; Integer.valueOf throws on a non-numeric friend or user id, which
                    // also ends this handler.
                    MessagePo message2 = new MessagePo();
                    int time =(int) (System.currentTimeMillis() / 1000);
                    message2.setCreate_time(time);
                    message2.setMessage("我们已是好友，开始聊天吧");
                    message2.setFrom_id(Integer.valueOf(userId1));
                    message2.setMsg_type(0);
                    message2.setType(0);
                    int newOwnId = Integer.valueOf(SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));
                    message2.setOwn_id(newOwnId);
                    message2.setSystem_time("" + System.currentTimeMillis());
                    message2.setSend(false);
                    message2.setMessage_state(0);
                    message2.saveThrows();
                    notifyDataSetChanged();
                    // Opens the chat with the new friend as type "0"; the broadcast that follows
                    // has no msg extra.
                    Intent intent = new Intent(context, SendChatActivity.class);
                    intent.putExtra("avatar", avatar);
                    intent.putExtra("nickName", nickName);
                    String ownId1 = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID,null);
                    intent.putExtra("ownId", ownId1);
                    intent.putExtra("userId", userId1);
                    intent.putExtra("type", "0");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    Intent intent1 = new Intent("android.intent.action.MY_BROADCAST");// 发送广播
                    PushApplication.context.sendBroadcast(intent1);

                } else if (code.equals("401")){
                    // A "401" code sets the nologin preference, clears the stored user id and
                    // token, starts the login screen through its action string only when
                    // LoginActivity.mActivity is null, and then finishes all activities.
                    SharedPreUtil.putString(PushApplication.context,"nologin", "24");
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

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    //获取好友列表
    class GetFriendlist extends HttpManager2{
        @Override
        public void handlerUrlFailse(Context context) {

        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            LogUtil.d(PushApplication.context,"好友列表返回的结果：" + jsonObject);
            try {
                int code = jsonObject.getInt("code");
                // The whole response is saved as text only when code is 0; failures and other
                // codes leave the stored list unchanged.
                if (code == 0){
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.FRIEND_LIST_INFO, "" + jsonObject);
                }
            }catch (Exception e){
                e.getStackTrace();
            }
        }
    }

}
