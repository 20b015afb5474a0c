/*
 * Shows the stories stored on one device, named by the "midouId" intent extra, through one shared
 * list drawn in two views: a plain ListView for browsing and a DragSortListView for arranging.
 * Each resume posts a list request. The reply handler rebuilds mLists from the "showList" and
 * "hiddenList" arrays, binds or refreshes the adapters, and starts a 60-second timer that fetches
 * the list again. In arrange mode the user selects rows into mapHash and drags rows, and each move
 * is recorded in mList; the bottom rows post hide, play or delete requests for the selected ids,
 * and "完成" posts the recorded moves. Much of the state is static so the static handler classes and
 * the timer can reach it, and onDestroy clears it only when this instance is the current one.
 */
package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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
import com.alnevan.midou.MenuFunction.activity.storyActivity.VoiceBroadCastActivity;
import com.alnevan.midou.MenuFunction.adapter.midouAdapter.MidouLineStoryAdapter;
import com.alnevan.midou.MenuFunction.adapter.midouAdapter.MidouLineStoryAdapter2;
import com.alnevan.midou.MenuFunction.bean.storyBean.ShowList;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.view.DragView.DragSortListView;
import com.alnevan.midou.view.DragView.DragSortListView.DropListener;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * As a click listener it ends up handling only the back row and the title button, because initData
 * replaces the listeners it first sets on the delete, play and hide rows.
 */
public class MidouOffLineStoryActivity extends Activity implements OnClickListener {

	// 手动整理 List
	private List<HashMap<String, String>> mList;
	/**
	 * Holds only the most recent drop, as a one-entry map from the 1-based old position to the
	 * 1-based new position; each drop makes a new map and appends it to mList, and onClick checks
	 * this field to decide whether any reorder is pending.
	 */
	private HashMap<String, String> mVoiceMap;
	private HashMap<String, Object> mVoiceMap2;
	/**
	 * Selected stories keyed by id plus the suffix "id", with the id as value; for example story
	 * 42 is stored as "42id" -> "42". Its size is compared with mLists for select-all, and the map
	 * itself is sent as "ids" in the hide, play and delete requests.
	 */
	private Map<String, Object> mapHash;
	/**
	 * Request body for the reorder post, holding "deviceId" and "sortList"; it is cleared after
	 * either reply.
	 */
	private HashMap<String, Object> mMap3;
	/**
	 * True while arrange mode is shown and the title button reads "完成"; each mode switch also
	 * calls isShow, which flips the adapter's show flag alongside it.
	 */
	boolean isOpen = false;
	/**
	 * Static so that the static reply handlers and TimeCount can reach these views; onDestroy
	 * nulls them when this instance is the current one.
	 */
	private static ListView mListView;
	private static DragSortListView mDragListView;
	private DragSortListView.DropListener mOnDrop;
	/**
	 * Adapter of the browse list, created by the first list reply or lazily by isShow; isSelect
	 * and the title button call it directly, so it must exist before they run.
	 */
	public static MidouLineStoryAdapter adapter;
	/**
	 * Adapter of the drag list, created only by a list reply that rebuilds the adapters; the drop
	 * listener and the header checkbox use it.
	 */
	private static MidouLineStoryAdapter2 adapter2;
	/**
	 * Device id read from the intent on each request and sent as "deviceId" in every post.
	 */
	private static String midouId;
	/**
	 * Raw JSON text of the last successful list reply, passed to DownloadActivity as the "list"
	 * extra.
	 */
	private static String downlist;
	private RelativeLayout back, dele_relative, move_relative, mTou_relative, download_relative;
	/**
	 * The single backing list shared by both adapters: shown stories first, in server order, then
	 * hidden ones; a position from either list view indexes into it.
	 */
	private static ArrayList<ShowList> mLists;
	private static Button mArrangement;// 整理和完成
	// 数量和全选
	private TextView mSelectNum;
	/**
	 * Header checkbox that selects or clears every row at once.
	 */
	private CheckBox mOval_iconfont_title;
	/**
	 * Opens the download screen; its label shows the length of the "showListLoading" array, so 3
	 * entries give "下载列表(3)". It is hidden while arranging.
	 */
	private static Button down_size;
	// 底部
	private LinearLayout mBottom_relative;
	// 立即添加播放和不播
	private RelativeLayout add_play, no_play;
	/**
	 * Refetches the list whenever the story-deleted broadcast arrives.
	 */
	private StoryDelReceiver mReceiver;
	public static Activity activity;
	/**
	 * At most one refresh timer runs: each list reply cancels the old one before it starts a new
	 * one.
	 */
	private static TimeCount count;
	/**
	 * Set to 1 by the play row and 0 by the hide row just before posting; NOPlay reads it to pick
	 * its success message.
	 */
	int iscode;

	/**
	 * Current instance, set in onCreate; onDestroy compares against it, so an older instance that
	 * finishes after a newer one has started leaves the newer one's statics in place.
	 */
	public static Activity mActivity;

	/**
	 * Unregisters the receiver registered in onCreate and cancels the timer, so no refresh request
	 * fires after this screen is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		if (count != null) {
			count.cancel();
		}
		if (mActivity == this) {
			mActivity = null;
			activity = null;
			adapter = null;
			adapter2 = null;
			mListView = null;
			mDragListView = null;
			mArrangement = null;
			down_size = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.midou_offline);
		// mActivity must be set before any reply arrives, since the list handler and the timer use
		// it as their context.
		mActivity=this;
		ActivityUtils.addActivity(this);

		mList = new ArrayList<HashMap<String, String>>();
		activity = this;
		mReceiver = new StoryDelReceiver();
		// 注册删除故事的广播
		IntentFilter action = new IntentFilter();
		// Any broadcast with this action triggers a fresh list request through StoryDelReceiver.
		action.addAction("android.intent.action.Story_del");
		this.registerReceiver(mReceiver, action);

		mLists = new ArrayList<ShowList>();
		mapHash = new HashMap<String, Object>();
		mMap3 = new HashMap<String, Object>();
		mVoiceMap2 = new HashMap<String, Object>();

		// Built before initView because initView passes it to setDropListener. Positions are
		// 0-based in the view but recorded 1-based: dragging the first row onto the third records
		// {"1":"3"}. Moves are appended in drop order and never merged, so two drags send two
		// entries.
		mOnDrop = new DropListener() {
			@Override
			public void drop(int from, int to) {
				// Dropping a row back onto its own place records nothing.
				if (from != to) {
					// The item is read from adapter2 before removal, because remove(from) shifts
					// the later rows and the index would then point at a different story.
					ShowList item = adapter2.getItem(from);
					ShowList list = mLists.get(from);
					ShowList list2 = mLists.get(to);
					adapter2.remove(from);
					adapter2.insert(item, to);
					LogUtil.d(PushApplication.context, "from:" + from);
					LogUtil.d(PushApplication.context, "to:" + to);
					// list and list2 are read from mLists before the move and are used here only
					// for logging their sort values.
					LogUtil.d(PushApplication.context, "list  sort :" + list.getSort());
					LogUtil.d(PushApplication.context, "list2  sort :" + list2.getSort());
					list.getSort();
					list2.getSort();
					mVoiceMap = new HashMap<String, String>();
					mVoiceMap.put((from + 1) + "", (to + 1) + "");
					mList.add(mVoiceMap);
				}
			}
		};
		initView();
		initData();

		// Registered after initView, which fills the static list fields. A tap flips the row's
		// checkbox and keeps the counter text, mapHash and the row's isChange flag in step with
		// it.
		mDragListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				final CheckBox oval_iconfont = (CheckBox) view.findViewById(R.id.oval_iconfont);
				oval_iconfont.setChecked(!oval_iconfont.isChecked());
				if (oval_iconfont.isChecked()) {
					String num = mSelectNum.getText().toString();
					// The counter text is parsed back as an int, so it must stay numeric; a text
					// of "2" plus one more check becomes "3".
					int num2 = Integer.valueOf(num) + 1;
					mSelectNum.setText(num2 + "");
					mapHash.put(mLists.get(position).getId() + "id", mLists.get(position).getId());
					// The header is checked once every row is selected, for example 5 entries in
					// mapHash with 5 stories.
					if (mapHash.size() == mLists.size()) {
						mOval_iconfont_title.setChecked(true);
					}
					ShowList list = mLists.get(position);
					list.setIsChange(true);
				} else {
					String num = mSelectNum.getText().toString();
					int num2 = Integer.valueOf(num) - 1;
					mSelectNum.setText(num2 + "");
					// Removal goes through the iterator, since removing from the map inside its
					// own key loop would throw ConcurrentModificationException.
					Iterator<String> iterator = mapHash.keySet().iterator();
					while (iterator.hasNext()) {
						String next = iterator.next();
						if (next.equals(mLists.get(position).getId() + "id")) {
							iterator.remove();
						}
					}
					// Unchecking any single row clears the header checkbox, because not all rows
					// are selected any more.
					mOval_iconfont_title.setChecked(false);
					ShowList list = mLists.get(position);
					list.setIsChange(false);
				}
			}
		});
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the player only when the title reads "整理", that is, outside arrange mode;
				// the extras are filled from the tapped story, plus the fixed values "3" and "1".
				if (mArrangement.getText().toString().trim().equals("整理")) {
					Intent intent = new Intent(MidouOffLineStoryActivity.this, VoiceBroadCastActivity.class);
					ShowList showList = mLists.get(position);
					intent.putExtra("cover", showList.getCover());
					intent.putExtra("address", showList.getAddress());
					intent.putExtra("description", showList.getDescription());
					intent.putExtra("name", showList.getName());
					intent.putExtra("num", showList.getId());
					intent.putExtra("Storytype", "3");
					intent.putExtra("noDonwload", "1");
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		requestData();
		// This is set after requestData, so the loading dialog shows only while first is still 0.
		// Until the first reply arrives first stays 0; the list handler then moves it to 1.
		if (first != 0) {
			first = 1;
		}
	}

	/**
	 * A view holds one click listener, so the setOnClickListener calls below replace this activity
	 * as the listener of the play, hide and delete rows.
	 */
	private void initData() {
		back.setOnClickListener(this);
		mArrangement.setOnClickListener(this);
		dele_relative.setOnClickListener(this);
		add_play.setOnClickListener(this);
		no_play.setOnClickListener(this);
		// With nothing selected this acts as a toggle of arrange mode rather than sending a
		// request; with a selection it shows the loading dialog and posts the selected ids with
		// is_show set to 1.
		add_play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				iscode = 1;
				Map<String, Object> map = new HashMap<String, Object>();
				if (mapHash.size() == 0) {
					isShow();
					if (isOpen) {
						mTou_relative.setVisibility(View.GONE);
						mBottom_relative.setVisibility(View.GONE);
						mArrangement.setText("整理");
						down_size.setVisibility(View.VISIBLE);
						isOpen = false;
						isSelect(false);
						mOval_iconfont_title.setChecked(false);
						mSelectNum.setText("0");
						if (mapHash.size() > 0) {
							mapHash.clear();
						}
						LogUtil.d(PushApplication.context, "map集合的长度------：" + mapHash.size());
					} else {
						mList.clear();
						mTou_relative.setVisibility(View.VISIBLE);
						mBottom_relative.setVisibility(View.VISIBLE);
						mArrangement.setText("完成");
						isOpen = true;
						mList.clear();
						if (mapHash.size() > 0) {
							mapHash.clear();
						}
					}
					mListView.setVisibility(View.VISIBLE);
					mDragListView.setVisibility(View.GONE);
				} else {
					MakeLoadingDialog.ShowDialog(MidouOffLineStoryActivity.this, "正在加载，请稍等...");
					map.put("ids", mapHash);
					map.put("deviceId", midouId);
					map.put("is_show", 1);
					// Posted with the application context; the reply handler builds its dialogs on
					// the activity instance instead.
					new NOPlay().sendHttpUtilsPost(PushApplication.context, URLData.NO_PLAY, map);
				}
			}
		});
		// Same as the play row, but it posts is_show equal to iscode, which is 0 here, and shows
		// no loading dialog first.
		no_play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				iscode = 0;
				Map<String, Object> map = new HashMap<String, Object>();
				if (mapHash.size() == 0) {
					isShow();
					if (isOpen) {
						mTou_relative.setVisibility(View.GONE);
						mBottom_relative.setVisibility(View.GONE);
						mArrangement.setText("整理");
						down_size.setVisibility(View.VISIBLE);
						isOpen = false;
						isSelect(false);
						mOval_iconfont_title.setChecked(false);
						mSelectNum.setText("0");
						if (mapHash.size() > 0) {
							mapHash.clear();
						}
						LogUtil.d(PushApplication.context, "map集合的长度------：" + mapHash.size());
					} else {
						mTou_relative.setVisibility(View.VISIBLE);
						mBottom_relative.setVisibility(View.VISIBLE);
						mArrangement.setText("完成");
						isOpen = true;
						mList.clear();
						if (mapHash.size() > 0) {
							mapHash.clear();
						}
					}
					mListView.setVisibility(View.VISIBLE);
					mDragListView.setVisibility(View.GONE);
				} else {
					map.put("ids", mapHash);
					map.put("deviceId", midouId);
					map.put("is_show", iscode);
					new NOPlay().sendHttpUtilsPost(PushApplication.context, URLData.NO_PLAY, map);
				}
			}
		});
		// Posts the selected ids for deletion; with nothing selected it toggles arrange mode in
		// the same way as the play and hide rows.
		dele_relative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> map = new HashMap<String, Object>();
				if (mapHash.size() == 0) {
					isShow();
					if (isOpen) {
						mTou_relative.setVisibility(View.GONE);
						mBottom_relative.setVisibility(View.GONE);
						mArrangement.setText("整理");
						down_size.setVisibility(View.VISIBLE);
						isOpen = false;
						isSelect(false);
						mOval_iconfont_title.setChecked(false);
						mSelectNum.setText("0");
						if (mapHash.size() > 0) {
							mapHash.clear();
						}
						LogUtil.d(PushApplication.context, "map集合的长度------：" + mapHash.size());
					} else {
						mTou_relative.setVisibility(View.VISIBLE);
						mBottom_relative.setVisibility(View.VISIBLE);
						mArrangement.setText("完成");
						isOpen = true;
						mList.clear();
						if (mapHash.size() > 0) {
							mapHash.clear();
						}
					}
					mListView.setVisibility(View.VISIBLE);
					mDragListView.setVisibility(View.GONE);
				} else {
					MakeLoadingDialog.ShowDialog(MidouOffLineStoryActivity.this, "正在加载，请稍等...");
					map.put("ids", mapHash);
					map.put("deviceId", midouId);
					new DeleMidouStory().sendHttpUtilsPost(PushApplication.context, URLData.DELE_MIDOU_STORY, map);
				}
			}
		});

		down_size.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MidouOffLineStoryActivity.this, DownloadActivity.class);
				// The device id and the last raw list reply go to the download screen, so it can
				// start without its own request.
				intent.putExtra("midouid", midouId);
				intent.putExtra("list", downlist);
				startActivity(intent);
			}
		});
	}

	/**
	 * Looks up every view. It must run after setContentView and before any listener or adapter
	 * code touches the static view fields.
	 */
	private void initView() {
		mDragListView = (DragSortListView) findViewById(R.id.dragListView);
		mDragListView.setDropListener(mOnDrop);
		down_size = (Button) findViewById(R.id.down_size);
		add_play = (RelativeLayout) findViewById(R.id.add_play);
		no_play = (RelativeLayout) findViewById(R.id.no_play);
		dele_relative = (RelativeLayout) findViewById(R.id.dele_relative);
		mListView = (ListView) findViewById(R.id.pull_to_refresh);
		back = (RelativeLayout) findViewById(R.id.title_back_relativelayout);
		mArrangement = (Button) findViewById(R.id.story_title_btn);
		mSelectNum = (TextView) findViewById(R.id.num_txt);
		mTou_relative = (RelativeLayout) findViewById(R.id.tou_relative);
		mOval_iconfont_title = (CheckBox) findViewById(R.id.oval_iconfont_title);
		mBottom_relative = (LinearLayout) findViewById(R.id.bottom_relative);
		// When checked, mapHash is refilled from every story, so it holds one entry per story and
		// the counter shows mLists.size(); when unchecked, every selection and flag is cleared and
		// the counter is reset to "0". Both paths refresh adapter2 after changing the isChange
		// flags.
		mOval_iconfont_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean checked = mOval_iconfont_title.isChecked();
				isSelect(checked);
				if (checked) {
					if (mapHash.size() > 0) {
						mapHash.clear();
					}
					mSelectNum.setText(mLists.size() + "");
					for (int i = 0; i < mLists.size(); i++) {
						ShowList showList = mLists.get(i);
						showList.setIsChange(true);
						mapHash.put(showList.getId() + "id", showList.getId());
					}
					adapter2.notifyDataSetChanged();
				} else {
					if (mapHash.size() > 0) {
						mapHash.clear();
					}
					for (int i = 0; i < mLists.size(); i++) {
						ShowList showList = mLists.get(i);
						showList.setIsChange(false);
					}
					mSelectNum.setText("0");
					adapter2.notifyDataSetChanged();
				}
			}
		});
		// CompoundButton.setChecked returns early when the value is unchanged, so setting the
		// state it already has here does not call back into this listener.
		mOval_iconfont_title.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mOval_iconfont_title.setChecked(isChecked);
			}
		});
	}

	/**
	 * Static, so it outlives this instance. 0 means no fetch has happened yet: show the loading
	 * dialog and the empty-list notice. 1 is set by the first reply and on later resumes. 2 is set by the timer, and it
	 * makes the list handler only notify the existing adapters instead of rebuilding them.
	 */
	static int first = 0;

	/**
	 * The loading dialog appears only while first is 0, so later resumes and broadcasts refresh
	 * without it.
	 */
	private void requestData() {
		if (first == 0) {
			MakeLoadingDialog.ShowDialog(this, "正在加载，请稍等...");
		}
		Map<String, Object> map = new HashMap<String, Object>();
		midouId = getIntent().getStringExtra("midouId");
		map.put("deviceId", midouId);
		new GetMIDouOffLineStroyList().sendHttpUtilsPost(this, URLData.STORY_LILS, map);
	}

	/**
	 * Sends the same request through the handler that refreshes the existing adapters instead of
	 * rebuilding them; it is used after a successful reorder.
	 */
	private void requestData2() {
		Map<String, Object> map = new HashMap<String, Object>();
		midouId = getIntent().getStringExtra("midouId");
		map.put("deviceId", midouId);
		new GetMIDouOffLineStroyList2().sendHttpUtilsPost(this, URLData.STORY_LILS, map);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_relativelayout:
			this.finish();
			break;
		case R.id.story_title_btn:
			// Flips the adapter's show flag in step with the isOpen switch below.
			isShow();
			if (isOpen) {
				// Reorders are sent only if at least one drop was recorded. Otherwise pressing
				// "完成" leaves arrange mode directly.
				Object[] objects = mList.toArray();
				objects.toString();
				mMap3.put("deviceId", midouId + "");
				// sortList is the array of recorded moves in drop order, for example
				// [{"1":"3"},{"4":"2"}].
				mMap3.put("sortList", objects);
				if (mVoiceMap != null && mVoiceMap.size() > 0) {
					MakeLoadingDialog.ShowDialog(this, "正在加载，请稍等...");
					new ChangeStoryNum().sendHttpUtilsPost(PushApplication.context, URLData.CHANGE_MIDOU_PLAY_LIST, mMap3);
				} else {
					mTou_relative.setVisibility(View.GONE);
					mBottom_relative.setVisibility(View.GONE);
					mArrangement.setText("整理");
					mDragListView.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					down_size.setVisibility(View.VISIBLE);
					isOpen = false;
					isSelect(false);
					mOval_iconfont_title.setChecked(false);
					mSelectNum.setText("0");
					mapHash.clear();
					for (int i = 0; i < mLists.size(); i++) {
						mLists.get(i).setIsChange(false);
					}
					adapter2.notifyDataSetChanged();
				}
			} else {
				// Arrange mode needs at least one story; with none, a notice shows for 2 seconds
				// instead.
				if (mLists.size() <= 0) {
					MakeLoadingDialogFail dialog = new MakeLoadingDialogFail(this);
					dialog.show("暂无故事");
					dialog.dismiss(2000);
				} else {
					mTou_relative.setVisibility(View.VISIBLE);
					mBottom_relative.setVisibility(View.VISIBLE);
					mArrangement.setText("完成");
					mDragListView.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
					isOpen = true;
					mList.clear();
					if (mapHash.size() > 0) {
						mapHash.clear();
					}
					down_size.setVisibility(View.GONE);
				}
				// These two lines run in both branches, so the drag list replaces the browse list
				// even when there are no stories.
				mListView.setVisibility(View.GONE);
				mDragListView.setVisibility(View.VISIBLE);
			}
			// Needs adapter to exist; isShow above creates it if no list reply has yet.
			adapter.notifyDataSetChanged();
			break;
		}
	}

	// 设置列表是否全选
	private void isSelect(boolean checked) {
		// Applies the select-all flag only to the browse adapter.
		adapter.setSelect(checked);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Creates the browse adapter when no list reply has built one yet, then flips its show flag
	 * and redraws.
	 */
	public void isShow() {
		if (adapter == null) {
			adapter = new MidouLineStoryAdapter(this, this, mLists, midouId, mListView);
		}
		if (adapter.isShow()) {
			adapter.setShow(false);
		} else {
			adapter.setShow(true);
		}
		adapter.notifyDataSetChanged();
	}

	// ///////////////////////////////////////////////////内部类///////////////////////////////////////////////////////////////

	class StoryDelReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Goes through requestData, so the loading dialog shows only when no fetch has
			// completed yet.
			requestData();
		}
	}

	// 删除咪兜上故事
	class DeleMidouStory extends HttpManager2 {
		/**
		 * On failure only the loading dialog is closed; the selection and mode are left as they
		 * were.
		 */
		@Override
		public void handlerUrlFailse(Context context) {
			MakeLoadingDialog.dismisDialog(context);
		}

		/**
		 * On code 0 shows a message, refetches the list and then runs the same mode switch as the
		 * bottom rows; any other code only closes the dialog, and a JSON error is caught and
		 * ignored.
		 */
		@Override
		public void handlerUrlSuccess(Context context, JSONObject resJosnObject) {
			MakeLoadingDialog.dismisDialog(context);
			LogUtil.d(PushApplication.context, "删除咪豆上的故事的返回：" + resJosnObject);
			int code;
			try {
				code = resJosnObject.getInt("code");
				if (code == 0) {
					MyDialog dialog = new MyDialog(MidouOffLineStoryActivity.this);
					dialog.show("删除成功!");
					dialog.dismiss(1500);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("deviceId", midouId);
					// The reply to this refetch arrives later, so the list is refilled after the
					// mode switch below has already run.
					new GetMIDouOffLineStroyList().sendHttpUtilsPost(context, URLData.STORY_LILS, map);
					isShow();
					if (isOpen) {
						mTou_relative.setVisibility(View.GONE);
						mBottom_relative.setVisibility(View.GONE);
						mArrangement.setText("整理");
						down_size.setVisibility(View.VISIBLE);
						isOpen = false;
						isSelect(false);
						mOval_iconfont_title.setChecked(false);
						mSelectNum.setText("0");
						if (mapHash.size() > 0) {
							mapHash.clear();
						}
						LogUtil.d(PushApplication.context, "map集合的长度------：" + mapHash.size());
					} else {
						mTou_relative.setVisibility(View.VISIBLE);
						mBottom_relative.setVisibility(View.VISIBLE);
						mArrangement.setText("完成");
						isOpen = true;
						mList.clear();
						if (mapHash.size() > 0) {
							mapHash.clear();
						}
					}
					mListView.setVisibility(View.VISIBLE);
					mDragListView.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.getStackTrace();
			}
		}
	}

	/*--------------------------故事排序--------------------------*/

	class ChangeStoryNum extends HttpManager2 {
		@Override
		public void handlerUrlFailse(Context context) {
			MakeLoadingDialog.dismisDialog(context);
			// The request body is dropped on failure. Pending moves are kept, so pressing "完成"
			// again resends them.
			mMap3.clear();
		}

		/**
		 * The pending moves and the request body are cleared before the code is checked, so a
		 * nonzero code drops them as well and shows the server's "msg" for 2 seconds.
		 */
		@Override
		public void handlerUrlSuccess(Context context, JSONObject resJosnObject) {
			MakeLoadingDialog.dismisDialog(context);
			LogUtil.d(PushApplication.context, "故事排序的返回：" + resJosnObject);
			mList.clear();
			mMap3.clear();
			// mVoiceMap is non-null here, because the reorder post is sent only when it holds an
			// entry.
			mVoiceMap.clear();
			mVoiceMap2.clear();
			int code;
			try {
				code = resJosnObject.getInt("code");
				if (code == 0) {
					MyDialog dialog = new MyDialog(MidouOffLineStoryActivity.this);
					dialog.show(resJosnObject.getString("msg"));
					dialog.dismiss(2000);
					mTou_relative.setVisibility(View.GONE);
					mBottom_relative.setVisibility(View.GONE);
					mArrangement.setText("整理");
					mDragListView.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					isOpen = false;
					isSelect(false);
					mOval_iconfont_title.setChecked(false);
					mSelectNum.setText("0");
					if (mapHash.size() > 0) {
						mapHash.clear();
					}
					for (int i = 0; i < mLists.size(); i++) {
						ShowList showList = mLists.get(i);
						showList.setIsChange(false);
					}
					down_size.setVisibility(View.VISIBLE);
					LogUtil.d(PushApplication.context, "map集合的长度------：" + mapHash.size());
					adapter2.notifyDataSetChanged();
					mListView.setVisibility(View.VISIBLE);
					mDragListView.setVisibility(View.GONE);
					// Refetches through the handler that keeps the current adapters, so the new
					// order shows without rebuilding them.
					requestData2();
				} else {
					MakeLoadingDialogFail dialog = new MakeLoadingDialogFail(MidouOffLineStoryActivity.this);
					dialog.show(resJosnObject.getString("msg"));
					dialog.dismiss(2000);
				}
			} catch (Exception e) {
				e.getStackTrace();
			}
		}
	}

	/* ----------------------------------定时刷新故事列表-------------------------- */
	static class TimeCount extends CountDownTimer {
		/**
		 * The first argument is the total length in milliseconds and the second the tick interval.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			// While arranging ("完成"), the refresh is skipped and the timer restarts, so the rows
			// being dragged or selected are not replaced.
			if (mArrangement.getText().toString().equals("完成")) {
				start();
				return;
			}
			// first is set to 2 before posting, so the reply only notifies the current adapters;
			// that reply then starts a new timer, which makes the refresh repeat every 60 seconds
			// while the screen lives.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("deviceId", midouId);
			first = 2;
			new GetMIDouOffLineStroyList().sendHttpUtilsPost(mActivity, URLData.STORY_LILS, map);
		}

		/**
		 * Nothing happens on each tick; only the finish triggers a refresh.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	// 不播，或者播放
	class NOPlay extends HttpManager2 {

		/**
		 * On code 0 shows a message chosen by iscode, refetches the list, and toggles the mode in
		 * the same way as the bottom rows; any other code closes the dialog and does nothing else.
		 */
		@Override
		public void handlerUrlSuccess(Context context, JSONObject resJosnObject) {
			MakeLoadingDialog.dismisDialog(context);
			LogUtil.d(PushApplication.context, "加入播放列表的返回：" + resJosnObject);
			int code;
			try {
				code = resJosnObject.getInt("code");
				if (code == 0) {
					if (iscode == 0) {
						MyDialog dialog = new MyDialog(MidouOffLineStoryActivity.this);
						dialog.show("故事隐藏成功!");
						dialog.dismiss(1500);
					} else {
						MyDialog dialog = new MyDialog(MidouOffLineStoryActivity.this);
						dialog.show("故事已加入播放列表!");
						dialog.dismiss(1500);
					}
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("deviceId", midouId);
					new GetMIDouOffLineStroyList().sendHttpUtilsPost(context, URLData.STORY_LILS, map);
					isShow();
					if (isOpen) {
						mTou_relative.setVisibility(View.GONE);
						mBottom_relative.setVisibility(View.GONE);
						mArrangement.setText("整理");
						down_size.setVisibility(View.VISIBLE);
						isOpen = false;
						isSelect(false);
						mOval_iconfont_title.setChecked(false);
						mSelectNum.setText("0");
						if (mapHash.size() > 0) {
							mapHash.clear();
						}
						LogUtil.d(PushApplication.context, "map集合的长度------：" + mapHash.size());
					} else {
						mTou_relative.setVisibility(View.VISIBLE);
						mBottom_relative.setVisibility(View.VISIBLE);
						mArrangement.setText("完成");
						isOpen = true;
						mList.clear();
						if (mapHash.size() > 0) {
							mapHash.clear();
						}
					}
					mListView.setVisibility(View.VISIBLE);
					mDragListView.setVisibility(View.GONE);
				}

			} catch (Exception e) {
				e.getStackTrace();
			}
		}

		/**
		 * On failure a network notice shows for 2.5 seconds, and the selection is kept for a
		 * retry.
		 */
		@Override
		public void handlerUrlFailse(Context context) {
			MakeLoadingDialog.dismisDialog(context);
			MakeLoadingDialogFail dialog = new MakeLoadingDialogFail(MidouOffLineStoryActivity.this);
			dialog.show("网络故障，请检查下网络");
			dialog.dismiss(2500);
		}
	}

	/*-------------------------获取咪兜离线数据----------------------*/
	public static class GetMIDouOffLineStroyList2 extends HttpManager2 {

		/**
		 * Failure is ignored here: no dialog was opened by requestData2, so there is none to
		 * close.
		 */
		@Override
		public void handlerUrlFailse(Context context) {
		}

		/**
		 * The raw reply is stored under "Down_list" before the code is checked, so replies with a
		 * nonzero code are stored too. mLists is refilled in place, so the existing adapters see
		 * the new rows; both adapters must already exist.
		 */
		@Override
		public void handlerUrlSuccess(Context context, JSONObject resJosnObject) {
			LogUtil.d(PushApplication.context, "咪豆离线故事的返回：" + resJosnObject);
			SharedPreUtil.putString(PushApplication.context, "Down_list", resJosnObject.toString());
			int code;
			try {
				code = resJosnObject.getInt("code");
				if (code == 0) {
					mLists.clear();
					JSONObject jsonObject = resJosnObject.getJSONObject("datas");
					JSONArray loadingList = jsonObject.getJSONArray("showListLoading");
					JSONArray hiddenList = jsonObject.getJSONArray("hiddenList");
					// 下载列表
					down_size.setText("下载列表" + "(" + loadingList.length() + ")");
					mLists.clear();
					JSONArray jsonArray = jsonObject.getJSONArray("showList");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						int id = jsonObject2.getInt("id");
						String name = jsonObject2.getString("name");
						String address = jsonObject2.getString("address");
						String cover = jsonObject2.getString("cover");
						// Only shown entries carry a sort value; hidden entries get none and are
						// marked with isHint true.
						int sort = jsonObject2.getInt("sort");
						// The value is discarded, but org.json's getString throws when the key is
						// missing, and the catch then leaves mLists partly filled.
						jsonObject2.getString("create_time");
						String description = jsonObject2.getString("description");
						ShowList bean = new ShowList();
						bean.setId(id + "");
						bean.setName(name);
						bean.setAddress(address);
						bean.setCover(cover);
						bean.setSort(sort + "");
						bean.setDescription(description);
						bean.setIsHint(false);
						mLists.add(bean);
					}
					for (int y = 0; y < hiddenList.length(); y++) {
						JSONObject jsonObject2 = hiddenList.getJSONObject(y);
						int id = jsonObject2.getInt("id");
						String name = jsonObject2.getString("name");
						String address = jsonObject2.getString("address");
						String cover = jsonObject2.getString("cover");
						jsonObject2.getString("create_time");
						String description = jsonObject2.getString("description");
						ShowList bean = new ShowList();
						bean.setId(id + "");
						bean.setName(name);
						bean.setAddress(address);
						bean.setCover(cover);
						bean.setDescription(description);
						bean.setIsHint(true);
						mLists.add(bean);
					}
					adapter.notifyDataSetChanged();
					adapter2.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*-------------------------获取咪兜离线数据----------------------*/
	public static class GetMIDouOffLineStroyList extends HttpManager2 {

		@Override
		public void handlerUrlFailse(Context context) {
			MakeLoadingDialog.dismisDialog(context);
		}

		/**
		 * Main list handler, used on resume, after a broadcast, after a delete or hide or play,
		 * and by the timer; first decides whether the adapters are rebuilt or only notified.
		 */
		@Override
		public void handlerUrlSuccess(Context context, JSONObject resJosnObject) {
			LogUtil.d(PushApplication.context, "咪豆离线故事的返回：" + resJosnObject);
			MakeLoadingDialog.dismisDialog(context);
			int code;
			try {
				code = resJosnObject.getInt("code");
				if (code == 0) {
					// Kept only for a code-0 reply, as the "list" extra for the download screen.
					downlist = resJosnObject.toString();
					mLists.clear();
					JSONObject jsonObject = resJosnObject.getJSONObject("datas");
					JSONArray loadingList = jsonObject.getJSONArray("showListLoading");
					JSONArray hiddenList = jsonObject.getJSONArray("hiddenList");
					// 下载列表
					down_size.setText("下载列表" + "(" + loadingList.length() + ")");
					JSONArray jsonArray = jsonObject.getJSONArray("showList");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						int id = jsonObject2.getInt("id");
						String name = jsonObject2.getString("name");
						String address = jsonObject2.getString("address");
						String cover = jsonObject2.getString("cover");
						int sort = jsonObject2.getInt("sort");
						jsonObject2.getString("create_time");
						String description = jsonObject2.getString("description");
						ShowList bean = new ShowList();
						bean.setId(id + "");
						bean.setName(name);
						bean.setAddress(address);
						bean.setCover(cover);
						bean.setSort(sort + "");
						bean.setDescription(description);
						bean.setIsHint(false);
						mLists.add(bean);
					}
					for (int y = 0; y < hiddenList.length(); y++) {
						JSONObject jsonObject2 = hiddenList.getJSONObject(y);
						int id = jsonObject2.getInt("id");
						String name = jsonObject2.getString("name");
						String address = jsonObject2.getString("address");
						String cover = jsonObject2.getString("cover");
						jsonObject2.getString("create_time");
						String description = jsonObject2.getString("description");
						ShowList bean = new ShowList();
						bean.setId(id + "");
						bean.setName(name);
						bean.setAddress(address);
						bean.setCover(cover);
						bean.setDescription(description);
						bean.setIsHint(true);
						mLists.add(bean);
					}
					// During arranging the list is refilled but neither adapter is rebound, so the
					// rows being dragged or selected keep their adapters.
					if (mArrangement.getText().equals("整理")) {
						// A timer refresh only notifies the adapters; any other call builds new
						// ones, which also resets whatever show and select flags the old adapters
						// held.
						if (first==2) {
							LogUtil.d(PushApplication.context, "刷新了------------");
							adapter2.notifyDataSetChanged();
							adapter.notifyDataSetChanged();
						} else {
							adapter = new MidouLineStoryAdapter(activity, activity, mLists, midouId, mListView);
							adapter2 = new MidouLineStoryAdapter2(activity, mLists, midouId, mDragListView);
							mListView.setAdapter(adapter);
							mDragListView.setAdapter(adapter2);
						}
					}
					// 先停掉旧的计时器，避免多个计时器同时运行
					if (count != null) {
						count.cancel();
					}
					// 60000 ms until the refresh, checked every 1000 ms.
					count = new TimeCount(60000, 1000);// 构造CountDownTimer对象
					count.start();// 开始计时
					// The empty-list notice appears only on the first fetch, not on later
					// refreshes.
					if (mLists.size() == 0 && first==0) {
						MyDialog dialog = new MyDialog(mActivity);
						dialog.show(CommonUtil.noOffLineStory);
						dialog.dismiss(2000);
					}
					// Marks the first fetch as done, so later requests skip the loading dialog and
					// the empty notice.
					if (first == 0) {
						first = 1;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
