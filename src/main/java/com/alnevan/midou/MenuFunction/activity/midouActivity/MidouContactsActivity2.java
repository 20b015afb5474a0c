/*
 * Shows the message history for one device channel as a chat-style list. onCreate reads the
 * channel and device ids from the launching intent and posts a request. GetLisBabumsg turns each
 * returned message into a MessageItem in messageItemslist, which CreateCicyleAdapter displays.
 * Pull-to-refresh raises page and requests the next page; the same callback then inserts that page
 * ahead of what is shown, using the shared flags isRefresh, noHaveMore and downTime. HsReceiver
 * listens for "android.intent.action.CREATE" broadcasts and marks one item as playing. onDestroy
 * unregisters that receiver and stops sound playback.
 */
package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MyDialog;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.MessageItem;
import com.alnevan.midou.thirdparty.chatmessage.MsgListView;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.thirdparty.chatmessage.SoundUtil;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.view.dialog.createLoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MidouContactsActivity2 extends Activity implements MsgListView.IXListViewListener {

	private MsgListView mMsgListView;
	private CreateCicyleAdapter adapter;
	private String channelId;
	private String avatar;
	private String nickName;
	private List<MessageItem> messageItemslist;
	private Map<String, Object> map;
	private HsReceiver receiver3;
	private SoundUtil soundUtil;
	private String mCreate;
	private String midouId;
	private TextView tltle;
	private RelativeLayout edit;
	private LinearLayout bottom_relative;
	private LinearLayout bottom;
	private RelativeLayout cancel;
	int isSelect = 0;

	private PopupWindow window;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver was registered in onCreate, so it must be unregistered here or the activity
		// leaks it.
		unregisterReceiver(receiver3);
		soundUtil.stopPlay();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_midou_contacts2);
		ActivityUtils.addActivity(this);
		map = new HashMap<>();

		// The dialog is dismissed either by a successful response with code 0 or by
		// handlerUrlFailse.
		createLoadingDialog.ShowDialog(this, "加载中...");

		receiver3 = new HsReceiver();
		IntentFilter filter3 = new IntentFilter();
		filter3.addAction("android.intent.action.CREATE");
		registerReceiver(receiver3, filter3);

		Intent intent2 = getIntent();
		channelId = intent2.getStringExtra("channelId");
		midouId = intent2.getStringExtra("midouId");
		avatar = intent2.getStringExtra("avatar");
		nickName = intent2.getStringExtra("nickName");
		mCreate = intent2.getStringExtra("create");
		soundUtil = SoundUtil.getInstance();
		initView();
		messageItemslist = new ArrayList<>();
		// This local map shadows the field of the same name, so the field stays empty.
		HashMap<String, Object> map = new HashMap<>();
		map.put("deviceId", midouId);
		map.put("channelId", channelId);
		// The first load uses the bare URL. page starts at 1 and onRefresh increments it before
		// appending it, so the first refresh requests the base URL followed by "2".
		new GetLisBabumsg().sendHttpUtilsPost(PushApplication.context, URLData.GET_LIS_BABY_MSG,
				map);
		// Only pull-down refresh is used; onLoadMore does nothing.
		mMsgListView.setPullLoadEnable(false);
		mMsgListView.setXListViewListener(this);
		
		
		edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// datas stays null until the first response has been parsed.
				if (datas == null || datas.length() == 0) {
					MidouContactsActivity2.this.finish();
					bottom_relative.setVisibility(View.GONE);
				} else {
					bottom_relative.setVisibility(View.GONE);
					cancel.setVisibility(View.GONE);
					adapter.setStart(true);
					adapter.notifyDataSetChanged();
					MidouContactsActivity2.this.finish();
				}
			}
		});
		
		// A non-empty "create" extra makes the edit button visible.
		if (!mCreate.equals("")) {
			edit.setVisibility(View.VISIBLE);
			bottom_relative.setVisibility(View.GONE);
			bottom_relative.setVisibility(View.GONE);
			
		}
		
	}

	private void isSelect(boolean isSelect) {
		adapter.setSelect(isSelect);
		adapter.notifyDataSetChanged();
	}

	/**
	 * The argument is ignored: this always sets show to true, creating the adapter first if no
	 * response has created it yet.
	 */
	private void isShow(boolean isshow) {
		if (adapter == null) {
			adapter = new CreateCicyleAdapter(this, this, messageItemslist,
					soundUtil, midouId);
		}
		adapter.setShow(true);
	}

	/**
	 * The returned listener consumes ACTION_MOVE, which blocks drag scrolling, and passes every
	 * other touch event through.
	 */
	private View.OnTouchListener forbidenScroll() {
		return new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

	private void initView() {
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		tltle = (TextView) findViewById(R.id.ivTitleName);
		tltle.setText(nickName);
		
		edit = (RelativeLayout) findViewById(R.id.edit);
		
		cancel = (RelativeLayout) findViewById(R.id.cancel);
		mMsgListView = (MsgListView) findViewById(R.id.msg_listView);
		bottom_relative = (LinearLayout) findViewById(R.id.bottom_relative);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		bottom = (LinearLayout) findViewById(R.id.bottom);

	}

	/**
	 * Holds the last page returned. It is read by the edit click handler and by the
	 * scroll-position call after a refresh.
	 */
	private JSONArray datas;

	class GetLisBabumsg extends HttpManager2 {

		@Override
		public void handlerUrlSuccess(Context context, JSONObject jsonObject) {

			LogUtil.d(PushApplication.context, "聆听宝贝信息记录的返回：" + jsonObject);

			if (isRefresh) {
				mMsgListView.stopRefresh();
			}
			
			String sId = SharedPreUtil.getString(PushApplication.context,
					CommonUtil.USER_ID, null);
			// myId is compared with each message's from_id to tell outgoing messages from incoming
			// ones.
			int myId = Integer.parseInt(sId);
			try {
				int code = jsonObject.getInt("code");
				if (code == 0) {
					createLoadingDialog.dismisDialog(MidouContactsActivity2.this);
					datas = jsonObject.getJSONArray("datas");
					// An empty page on refresh sets noHaveMore, so later refreshes stop without
					// sending a request.
					if (isRefresh && datas.length() == 0) {
						noHaveMore = true;
					}
					// Walking backwards means the first load appends items in reverse of server
					// order. On refresh the page is inserted at indices 0..n-1 in that same order,
					// so it lands ahead of the existing items.
					for (int i = datas.length() - 1; i >= 0; i--) {
						JSONObject jsonObject1 = datas.getJSONObject(i);
						String nick_name = jsonObject1.getString("nick_name");
						String message = jsonObject1.getString("message");
						int msgId = jsonObject1.getInt("id");
						int to_id = jsonObject1.getInt("to_id");
						int from_id = jsonObject1.getInt("from_id");
						int msg_type = jsonObject1.getInt("msg_type");
						String create_time = jsonObject1
								.getString("create_time");
						int from_type = jsonObject1.getInt("from_type");
						jsonObject1.getInt("client_id");
						String avatar = jsonObject1.getString("avatar");
						int type = jsonObject1.getInt("type");
						String size = jsonObject1.getString("size");

						MessageItem itemBean = new MessageItem();

						if (page == 0 && i == 0) {
							upTime = Long.parseLong(create_time);
						}

						// downTime is the timestamp of the last item that showed a time label. An
						// item gets a label when it is more than 300 seconds later than that item.
						// Example: with downTime 1000, an item at 1301 shows its time and moves
						// downTime to 1301, while an item at 1200 does not.
						if (downTime != 0) {
							if (Long.parseLong(create_time) - downTime > 5 * 60) {
								itemBean.setShowTime(true);

								downTime = Long.parseLong(create_time);
								
							} else {
								itemBean.setShowTime(false);
							}
						}
						
						// The first item processed (the last in server order) always shows its
						// time and resets downTime, whatever the check above decided.
						if (i == datas.length() - 1) {
							downTime = Long.parseLong(create_time);
								itemBean.setShowTime(true);
							
						}

						itemBean.setName(nick_name);
						itemBean.setMessage(message);
						itemBean.setMsgid(msgId);
						itemBean.setTo_id(to_id);
						itemBean.setFrom_id(from_id);
						// A message sent by the current user is marked as not incoming; every
						// other sender is marked as incoming.
						if (from_id == myId) {
							itemBean.setComMeg(false);
						} else {
							itemBean.setComMeg(true);
						}

						itemBean.setMsgType(msg_type);
						// create_time is stored both as an int date and as the raw string, and
						// size becomes the voice length.
						itemBean.setDate(Integer.parseInt(create_time));
						itemBean.setFrom_type(from_type);
						itemBean.setHeadImg(avatar);
						itemBean.setType(type);
						itemBean.setCreate_time(create_time);
						itemBean.setVoiceTime(Integer.parseInt(size));
						if (isRefresh) {
							messageItemslist.add(datas.length() - 1 - i, itemBean);
						} else {
							
							messageItemslist.add(itemBean);
						
							
						}

					}

					// The "nothing to listen to" notice is shown only on the first load, never
					// after a refresh.
					if (!isRefresh && messageItemslist.size() == 0) {
						MyDialog dialog = new MyDialog(MidouContactsActivity2.this);
						dialog.show(CommonUtil.noListenBaby);
						dialog.dismiss(2000);
					}
					// The first successful response creates the adapter and scrolls to the newest
					// item at the bottom. Later responses select index datas.length(), which is
					// the old top item after the new page is inserted: with 20 new items, index 20
					// is where the reader was.
					if (adapter == null) {
						adapter = new CreateCicyleAdapter(MidouContactsActivity2.this,
								MidouContactsActivity2.this, messageItemslist,
								soundUtil, midouId);
						mMsgListView.setAdapter(adapter);
						mMsgListView.setSelection(adapter.getCount() - 1);
						
						
					} else {
						adapter.notifyDataSetChanged();
						mMsgListView.setSelection(datas.length());
					}

				} else {
					// A non-zero code is handled like a network failure.
					handlerUrlFailse(context);
				}

				// Clearing the flag makes the next response count as an initial load unless
				// onRefresh sets it again.
				isRefresh = false;

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void handlerUrlFailse(Context context) {
			createLoadingDialog.dismisDialog(MidouContactsActivity2.this);
			MyDialog dialog = new MyDialog(MidouContactsActivity2.this);
			dialog.show("加载失败");
			dialog.dismiss(2000);
			if (isRefresh) {
				mMsgListView.stopRefresh();
				// Undoes the increment from onRefresh so the next refresh asks for the same page
				// again.
				page--;
			}
			isRefresh = false;
		}

	}

	private long upTime;
	private long downTime;
	private boolean noHaveMore;
	private int page = 1;
	private boolean isRefresh;

	@Override
	public void onRefresh() {
		isRefresh = true;
		if (noHaveMore) {
			mMsgListView.stopRefresh();
			MyDialog dialog = new MyDialog(MidouContactsActivity2.this);
			dialog.show("没有更多信息了");
			dialog.dismiss(2000);
		} else {
			page++;
			HashMap<String, Object> map = new HashMap<>();
			map.put("deviceId", midouId);
			map.put("channelId", channelId);
			new GetLisBabumsg().sendHttpUtilsPost(PushApplication.context,
					URLData.GET_LIS_BABY_MSG + page, map);
		}
	}

	@Override
	public void onLoadMore() {

	}

	class HsReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d(PushApplication.context, "收到动画广播了--------");
			String mess = intent.getStringExtra("msg");
			// Ignores the broadcast when the "msg" extra is missing or not a number.
			int position;
			try {
				position = Integer.parseInt(mess);
			} catch (NumberFormatException e) {
				return;
			}
			LogUtil.d(PushApplication.context, "位置-----------：" + position);
			MessageItem messageItem = null;
			// A non-negative position sets item position to 1 and every other item to 0. Example:
			// position 2 in a list of 5 marks only item 2 as playing. A negative or out-of-range
			// position sets all items to 0.
			for (int i = 0; i < messageItemslist.size(); i++) {
				if (position >= 0) {
					if (i == position) {
						messageItem = messageItemslist.get(i);
						messageItem.setIsPlayingDrawbale(1);
					} else {
						messageItem = messageItemslist.get(i);
						messageItem.setIsPlayingDrawbale(0);
					}

				} else {
					messageItem = messageItemslist.get(i);
					messageItem.setIsPlayingDrawbale(0);
				}
			}

			adapter.notifyDataSetChanged();

		}

	}

}
