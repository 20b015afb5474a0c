/*
 * Shows a pull-to-refresh feed of circle posts. The list first fills from a JSON reply cached in
 * shared preferences, then a request for page 1 goes out, and the nested MiDouCircleInterface
 * callback parses each reply into mLists and either swaps or notifies the adapter. Pulling down
 * resets paging and asks for page 1 again, while pulling up asks for the next page as long as
 * isHaveMore holds. The flags isRefresh, isUpTo, isHaveMore, clean and page are shared by the
 * refresh listener and the callback, and they decide whether a reply replaces or extends the list.
 * A floating button opens a full-screen chooser for creating a post, and a 401 reply logs the user
 * out.
 */
package com.alnevan.midou.MenuFunction.activity.midouCircleActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.example.midou.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.Custom.Public.MyDialog;
import com.alnevan.midou.MenuFunction.activity.SelectedActivity;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.MenuFunction.adapter.midouCircleAdapter.MiDouCircleAdapter;
import com.alnevan.midou.MenuFunction.bean.midouCircle.MiDouCircleData;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.untils.ToastUtil;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiDouCircleActivity extends Activity{

	
	PullToRefreshListView midou_circle_list;
	MiDouCircleAdapter adapter;
	private ListView mMListView;
	List<MiDouCircleData> mLists = new ArrayList<MiDouCircleData>();
	/**
	 * True after a pull-up request and stays true until the next pull-down or code-started
	 * refresh. While it holds, the callback only notifies an existing adapter instead of building
	 * a new one.
	 */
	private boolean isUpTo;
	/**
	 * Whether another page may exist. A reply with fewer than 20 items sets it false, and the
	 * pull-up branch then sends no request and just ends the spinner.
	 */
	boolean isHaveMore;
	/**
	 * Marks a pending pull-down or code-started refresh so the callback clears mLists before
	 * appending. The callback resets it to false after every code-0 reply.
	 */
	boolean isRefresh = false;
	SimpleDateFormat sf = null;
	long lasttime = System.currentTimeMillis();
	ImageView midou_circle_phone;
	int clicknum = 0;
	/**
	 * Holds the inflated chooser layout for the dialog opened by the plus button.
	 */
	View view;
	String userId;
	private ImageView mDefbg;
	private ImageView mNoImageView;
	String token;
	/**
	 * Set to 1 by showCircleCache so the first successful server reply drops the cached rows
	 * before adding fresh ones, then reset to 0.
	 */
	private int clean;
	/**
	 * Last page requested by pull-up. 0 means only page 1 is loaded, because page 1 is always
	 * requested as the literal "1", so pull-ups go 0 -> 2 -> 3 -> 4.
	 */
	int page;


	@Override
	protected void onResume() {
		super.onResume();
		
		// Another screen can set "isUp" to "true" to ask for a fresh list on return. The flag is
		// reset before refreshing so the request fires once, and setRefreshing(true) reaches the
		// listener set in init.
		String up = SharedPreUtil.getString(PushApplication.context, "isUp",null);
		if(up !=null && up.equals("true")){
			midou_circle_list.setVisibility(View.VISIBLE);
			mDefbg.setVisibility(View.GONE);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					SharedPreUtil.putString(PushApplication.context, "isUp","false");
					midou_circle_list.setRefreshing(true);
				}
			}, 500);
		
		}
	}
	
	//oncreate
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.midou_circle_layout);
		
		//把活动添加到集合中
		ActivityUtils.addActivity(this);
		
		//获取预存的userid
		userId = SharedPreUtil.getString(getApplicationContext(), CommonUtil.USER_ID, null);

		//获取预存的token
		token = SharedPreUtil.getString(getApplicationContext(), CommonUtil.TOKEN, null);

		LogUtil.d(PushApplication.context, "userID:"+userId);
		LogUtil.d(PushApplication.context, "Token:"+(token != null));	
		
		//刷新广播的过滤器
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.refreshFriend");
		intentFilter.setPriority(Integer.MAX_VALUE);	
		
		init();
	}

	
	private void init() {

		// Default background shown while the list is empty; the empty click listener makes it
		// consume taps.
		mDefbg = (ImageView) findViewById(R.id.voice_def);
		mDefbg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		mNoImageView =(ImageView)findViewById(R.id.no_more);
		midou_circle_list = (PullToRefreshListView) findViewById(R.id.midou_circle_list);
		// Stays hidden until cached or fetched rows decide between list and default background.
		midou_circle_list.setVisibility(View.GONE);
		midou_circle_list.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		midou_circle_phone = (ImageView) findViewById(R.id.midou_circle_phone);
		
		
		// 设置滑动刷新
		RelativeLayout parent = (RelativeLayout) findViewById(R.id.parent_rl);
		parent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.d(PushApplication.context, "点击title了-------------");
				
			}
		});	
		// Enables both gestures; onRefresh tells them apart with isShownHeader and isShownFooter.
		midou_circle_list.setMode(Mode.BOTH);
		// Dismissed by either callback method of MiDouCircleInterface.
		MakeLoadingDialog.ShowDialog(this, "正在加载，请稍等...");		
		midou_circle_list.setOnRefreshListener(
				new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
						// Time of this refresh, formatted for the "last updated" labels below.
						String str = DateUtils.formatDateTime(MiDouCircleActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_ABBREV_ALL);		
							//加载最近的
							if (refreshView.isShownHeader()) {
								// Pull-down resets paging and sets isRefresh so the reply replaces
								// the whole list.
								isUpTo = false;
								isRefresh = true;
								isHaveMore = true;	
								page = 0;
								
								midou_circle_list
										.getLoadingLayoutProxy(true, false)
										.setRefreshingLabel("正在加载");
								midou_circle_list
										.getLoadingLayoutProxy(true, false)
										.setPullLabel("下拉刷新");
								midou_circle_list
										.getLoadingLayoutProxy(true, false)
										.setReleaseLabel("释放开始刷新");
								refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新:"+str);
								
								HashMap<String, String> param = new HashMap<String, String>();
								new MiDouCircleInterface().sendHttpUtilsGet(PushApplication.context, URLData.MIDOUCIRCLEINDEX + "1", param);
								
							} 
							//加载历史消息
							else if (refreshView.isShownFooter()) {
								// isRefresh is cleared so the reply is appended rather than
								// replacing the list.
								isUpTo = true;
								isRefresh = false;
								
	
								midou_circle_list
										.getLoadingLayoutProxy(false, true)
										.setRefreshingLabel("正在加载");
								midou_circle_list
										.getLoadingLayoutProxy(false, true)
										.setPullLabel("上拉加载更多");
								midou_circle_list
										.getLoadingLayoutProxy(false, true)
										.setReleaseLabel("释放开始加载");
								refreshView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("最后更新:"+str);			
								
								//还有更多数据
								if (isHaveMore) {
									
									// Page 1 was fetched as "1" while page stayed 0, so the first
									// pull-up skips to 2; later ones add 1, e.g. 2 -> 3.
									if(page ==0){
										page = page+2;
									}else
									{
										page = page+1;
									}
									
									HashMap<String, String> param = new HashMap<String, String>();
									new MiDouCircleInterface().sendHttpUtilsGet(PushApplication.context, URLData.MIDOUCIRCLEINDEX +  page, param);
									refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新:"+str);
								} 
								//没有更多数据
								else {
									LogUtil.d(PushApplication.context, "没有更多消息了");
									
									// Without more pages no request is sent; after 500 ms the list
									// is notified (if an adapter exists), the spinner closes and a
									// toast says there is no more.
									midou_circle_list.postDelayed(new Runnable() {
										@Override
										public void run() {
											// No adapter yet while the first page has not come in.
											if (adapter != null) {
												adapter.notifyDataSetChanged();
											}
											midou_circle_list.onRefreshComplete();
											ToastUtil.showToast(PushApplication.context, "没有更多了");
										}
									}, 500);	
								
								}	
								
							}else
							{
								// Neither header nor footer is shown, as when onResume starts the
								// refresh in code; handled like pull-down, apart from the labels.
								LogUtil.d(PushApplication.context, "自动刷新------------------");
								isUpTo = false;
								midou_circle_list
								.getLoadingLayoutProxy(true, false)
								.setRefreshingLabel("正在加载");
								isRefresh = true;
								isHaveMore = true;
								page = 0;
								HashMap<String, String> param = new HashMap<String, String>();
								new MiDouCircleInterface().sendHttpUtilsGet(PushApplication.context, URLData.MIDOUCIRCLEINDEX + "1", param);
							}


					}

				});
				
		// 获得 listView 的实例
		mMListView = midou_circle_list.getRefreshableView();			
		
		//每次进入界面拿本地缓存数据显示
		String micirclejson = SharedPreUtil.getString(PushApplication.context, "micirclejson", null);
		// Cached reply is shown first so the screen is not empty while the request runs, and
		// showCircleCache sets clean so the reply replaces these rows.
		if(micirclejson !=null){
			showCircleCache(micirclejson);
		}
		// The default background is hidden even when nothing was cached.
		mDefbg.setVisibility(View.GONE);
		
		//过800毫秒结束刷新状态
			midou_circle_list.postDelayed(new Runnable() {
				@Override
				public void run() {
					midou_circle_list.onRefreshComplete();
				}
			}, 800);			
				
		// 第一次进入界面去获取请求
		HashMap<String, String> param = new HashMap<String, String>();
		// First request runs with isRefresh and isUpTo both false, so the callback takes its last
		// branch, which sets visibility and builds the adapter.
		new MiDouCircleInterface().sendHttpUtilsGet(PushApplication.context, URLData.MIDOUCIRCLEINDEX + "1", param);
		
		//加号点击事件
		midou_circle_phone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String ownID = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
				// Posting is offered only when the int stored under the user id followed by
				// "MIDOUID" is nonzero.
				int midouid = SharedPreUtil.getInt(PushApplication.context, ownID+"MIDOUID");
				if(midouid!=0){
					view = LayoutInflater.from(MiDouCircleActivity.this).inflate(R.layout.phone_dialog_layout, null);
					LinearLayout linear_layout = (LinearLayout) view.findViewById(R.id.linear_layout);
					final ImageView created_img = (ImageView)view.findViewById(R.id.created_img);
					final ImageView selected_img = (ImageView)view.findViewById(R.id.selected_img);
					WindowManager m = getWindowManager();
					Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
					final Dialog dialog= new Dialog(MiDouCircleActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
					dialog.setContentView(view);				
					Window dialogWindow = dialog.getWindow();	
					dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
					WindowManager.LayoutParams lp = dialogWindow.getAttributes();
					// Dialog is sized to the full display width and height.
					lp.width = d.getWidth(); //设置宽度
					lp.height = d.getHeight(); //设置高度
					lp.alpha = 1F; // 设置透明度
					dialogWindow.setAttributes(lp);
					dialog.show();	
					created_img.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(MiDouCircleActivity.this,CreateActivity.class);
							ArrayList<String> mPhotoListlist = new ArrayList<String>();
							intent.putStringArrayListExtra("photoList",mPhotoListlist);
							intent.putExtra("create", "3");
							ArrayList<String> voiceList = new ArrayList<String>();
							intent.putStringArrayListExtra("voiceList",voiceList);
							intent.putExtra("Share", "1");
							intent.putExtra("affixType", "0");
							// createMidouCir is set to 1 before either target screen starts.
							SharedPreUtil.putInt(PushApplication.context, "createMidouCir", 1);
							startActivity(intent);
							dialog.dismiss();
						}
					});
					selected_img.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(MiDouCircleActivity.this,SelectedActivity.class);
							intent.putExtra("create", "6");
							SharedPreUtil.putInt(PushApplication.context, "createMidouCir", 1);
							startActivity(intent);
							dialog.dismiss();		
						}
					});
					
					// Tapping the backdrop layout closes the chooser.
					linear_layout.setOnClickListener(new OnClickListener() {	
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}else
				{
					// Without that value a notice is shown and closed after 1800 ms.
					MakeLoadingDialogFail mLoadingDialog = new MakeLoadingDialogFail(MiDouCircleActivity.this);
					mLoadingDialog.show("您还没有购买咪豆，暂不能发布信息！");	
					mLoadingDialog.dismiss(1800);
							
				}
			}
		});
	}

	/**
	 * Fills mLists from a cached reply in the same field layout the callback parses, appending
	 * without clearing, and then sets visibility and a new adapter.
	 */
	private void showCircleCache(String micirclejson) {
		// Set before parsing, so it stays 1 even if the cached JSON fails to parse.
		clean = 1;
		try {
			JSONObject jsonObject = new JSONObject(micirclejson);
			// A missing code throws JSONException, caught below, and nothing is shown.
			int code = jsonObject.getInt("code");
			if(code ==0){

				JSONArray datas = jsonObject.getJSONArray("datas");	
				for (int i = 0; i < datas.length(); i++) {
					MiDouCircleData miDouCircleData = new MiDouCircleData();
					JSONObject object1 = datas.getJSONObject(i);
					@SuppressWarnings("rawtypes")
					Iterator iterator = object1.keys();
					List <String> list = new ArrayList<String>();
					while (iterator.hasNext()) {
						String key = "" + iterator.next();
						list.add(key);
					}		
					// These five fields are required: a missing one throws and jumps to the outer
					// catch, leaving rows added so far in mLists but setting no adapter.
					miDouCircleData.id = datas.getJSONObject(i).getString("id");
					miDouCircleData.avatar = datas.getJSONObject(i).getString("avatar");
					miDouCircleData.user_id = datas.getJSONObject(i).getString("user_id");
					miDouCircleData.remark= datas.getJSONObject(i).getString("remark");
					miDouCircleData.create_time = datas.getJSONObject(i).getString("create_time");
					String longTimer =  datas.getJSONObject(i).getString("create_time");
					miDouCircleData.create_time = longTimer;
					if(list.contains("description"))
					{
						miDouCircleData.description = datas.getJSONObject(i).getString("description");	
					}
					if(list.contains("imgs"))
					{
						miDouCircleData.picImg= datas.getJSONObject(i).getJSONArray("imgs");
					}
					if(list.contains("shareUrl"))
					{

						String shareUrl = datas.getJSONObject(i).getString("shareUrl");
						miDouCircleData.shareUrl = shareUrl;
					}
					if(list.contains("data"))
					{	
						// Type is 0 for an empty urlList and 1 otherwise; any error here leaves
						// the type unset, yet the row is still added.
						try {
							JSONObject data = datas.getJSONObject(i).getJSONObject("data");
							JSONArray urlList = data.getJSONArray("urlList");
							if(urlList.length()==0)
							{
								miDouCircleData.setType(0);
							}else
							{
								miDouCircleData.setType(1);
							}
						} catch (Exception e) {
							e.getStackTrace();
						}
					}
					mLists.add(miDouCircleData);
				}
				
				// A non-empty list replaces the default background; an empty one shows it instead.
				if(mLists.size()>0){
					midou_circle_list.setVisibility(View.VISIBLE);
					mDefbg.setVisibility(View.GONE);
				}else
				{
					midou_circle_list.setVisibility(View.GONE);
					mDefbg.setVisibility(View.VISIBLE);
				}
				adapter = new MiDouCircleAdapter(this,this, mLists,userId);
				mMListView.setAdapter(adapter);										
				
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back sends the task to the background and opens the home screen, returning true so
			// this activity is not finished.
			moveTaskToBack(false);
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * 咪豆圈列表请求的回调
	 */
	public class MiDouCircleInterface extends HttpManager2 {

		/**
		 * Handles a reply by caching it, resetting state and then, for code 0, parsing rows and
		 * choosing how the list view is updated from isUpTo and isRefresh.
		 */
		@Override
		public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
			MakeLoadingDialog.dismisDialog(context);
			Log.d("mc", "咪豆圈的返回："+jsonObject+"");
			// Only a reply with code 0 becomes the next startup cache.
			boolean isOk = jsonObject.optInt("code", -1) == 0;
			if(isOk){
				SharedPreUtil.putString(PushApplication.context, "micirclejson", jsonObject+"");
			}

			//显示过缓存后第一次执行清空
			if(clean ==1 && isOk){
				mLists.clear();
				clean = 0;
			}
			// The spinner is closed 800 ms later whatever the reply holds.
			midou_circle_list.postDelayed(new Runnable() {
				@Override
				public void run() {					
					midou_circle_list.onRefreshComplete();
				}
			}, 800);	
			try {		
				
				int code = jsonObject.getInt("code");
				LogUtil.d(PushApplication.context, "再此下拉刷新");
				if(code ==0){
					JSONArray datas = jsonObject.getJSONArray("datas");
					int length = datas.length();
					
					// A full page is 20 items: 20 keeps isHaveMore true, 19 ends paging.
					if(length<20){
						isHaveMore = false;
					}
					else
					{
						isHaveMore = true;
					}
					// Refresh replies replace the list; other replies append to it.
					if(isRefresh){
						mLists.clear();
					}
					for (int i = 0; i < datas.length(); i++) {
						MiDouCircleData miDouCircleData = new MiDouCircleData();
						@SuppressWarnings("rawtypes")
						Iterator iterator = datas.getJSONObject(i).keys();
						List <String> list = new ArrayList<String>();
						while (iterator.hasNext()) {
							String key = "" + iterator.next();
							list.add(key);
						}				
						// Required fields: a missing one throws and skips the adapter update
						// below, leaving rows added so far in mLists.
						miDouCircleData.id = datas.getJSONObject(i).getString("id");
						miDouCircleData.avatar = datas.getJSONObject(i).getString("avatar");
						miDouCircleData.user_id = datas.getJSONObject(i).getString("user_id");
						miDouCircleData.remark= datas.getJSONObject(i).getString("remark");
						miDouCircleData.create_time = datas.getJSONObject(i).getString("create_time");
						String longTimer =  datas.getJSONObject(i).getString("create_time");			
						miDouCircleData.create_time = longTimer;
						if(list.contains("description"))
						{
							miDouCircleData.description = datas.getJSONObject(i).getString("description");	
						}
						if(list.contains("imgs"))
						{
							miDouCircleData.picImg= datas.getJSONObject(i).getJSONArray("imgs");
						}
						if(list.contains("shareUrl"))
						{
							miDouCircleData.shareUrl = datas.getJSONObject(i).getString("shareUrl");
						}					
						if(list.contains("data"))
						{				
							// Type is 0 for an empty urlList and 1 otherwise; errors are swallowed
							// and the row is still added.
							try {
								JSONObject data = datas.getJSONObject(i).getJSONObject("data");
								JSONArray urlList = data.getJSONArray("urlList");
								if(urlList.length()==0)
								{
									miDouCircleData.setType(0);
								}else
								{
									miDouCircleData.setType(1);
								}
							} catch (Exception e) {
								e.getStackTrace();
							}
						}
						mLists.add(miDouCircleData);
					}
					
				// Pull-up reply with an adapter in place: the adapter is notified and the spinner
				// closed after 800 ms.
				if(isUpTo && adapter != null){
						midou_circle_list.postDelayed(new Runnable() {
							@Override
							public void run() {	
								CommonUtil.runOnUIThread(new Runnable() {					
									@Override
									public void run() {
										adapter.notifyDataSetChanged();
										
									}
								});
								midou_circle_list.onRefreshComplete();
							}
						}, 800);	
						

					}else if(isRefresh){
						// After a refresh that came back empty, the current adapter is only
						// notified of the cleared list.
						if(mLists.size()==0 && adapter!=null){
							CommonUtil.runOnUIThread(new Runnable() {
								@Override
								public void run() {
									adapter.notifyDataSetChanged();
								}
							});
						}
						if(mLists.size()>0){
							// A non-empty refresh reply gets a new adapter, set on the UI thread
							// 800 ms later.
							midou_circle_list.postDelayed(new Runnable() {
								@Override
								public void run() {	
									adapter = new MiDouCircleAdapter(MiDouCircleActivity.this,
										MiDouCircleActivity.this,mLists,userId);
									CommonUtil.runOnUIThread(new Runnable() {
										
										@Override
										public void run() {
											mMListView.setAdapter(adapter);
											
										}
									});
									midou_circle_list.onRefreshComplete();
								}
							}, 800);	
							
						}						
					}else
					{
						// First load, or a pull-up before any adapter exists: visibility is set
						// from mLists and a new adapter is built.
						midou_circle_list.postDelayed(new Runnable() {
							@Override
							public void run() {									
								midou_circle_list.onRefreshComplete();
							}
						}, 800);	
						
						if(mLists.size()>0){
							midou_circle_list.setVisibility(View.VISIBLE);
							mDefbg.setVisibility(View.GONE);
						}else
						{
							midou_circle_list.setVisibility(View.GONE);
							mDefbg.setVisibility(View.VISIBLE);
							// An empty result also shows the noMidoucircle notice for 3 seconds.
							MyDialog myDialog = new MyDialog(MiDouCircleActivity.this);
							myDialog.show(CommonUtil.noMidoucircle);
							myDialog.dismiss(3000);
						}
						adapter = new MiDouCircleAdapter(MiDouCircleActivity.this,
								MiDouCircleActivity.this,mLists,userId);
						CommonUtil.runOnUIThread(new Runnable() {
							
							@Override
							public void run() {
								mMListView.setAdapter(adapter);
								
							}
						});	
						
					}
					// Cleared so later pull-up replies append instead of clearing the list.
					isRefresh = false;
				
				}else if(code==401){

					
					// Code 401 clears the stored user id and token so the session ends.
					SharedPreUtil.putString(PushApplication.context, "nologin", "24");
					
					SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
					SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);

					
					 new com.alnevan.midou.MenuFunction.activity.login.LoginActivity();
					// The login screen is started only when LoginActivity.mActivity is null.
					if(LoginActivity.mActivity ==null){
						Intent intent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
						startActivity(intent);
						CommonUtil.CHECK = false;
						CommonUtil.isout = true;
					}
					//关掉所有的活动
					ActivityUtils.finishAllActivity();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Handles a failed request: closes the loading dialog, shows a network notice for 2
		 * seconds and rolls back the page counter.
		 */
		@Override
		public void handlerUrlFailse(Context context) {
			MakeLoadingDialog.dismisDialog(context);		
			LogUtil.d(PushApplication.context, "请求超时 ----------------------------------------");
			CommonUtil.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					MakeLoadingDialogFail mLoadingDialog = new MakeLoadingDialogFail(MiDouCircleActivity.this);
					mLoadingDialog.show("网络故障，请检查下网络");	
					mLoadingDialog.dismiss(2000);
				}
			});
			// Undoes the pull-up step so the same page is asked again: 2 goes back to 0, so the
			// next pull-up asks for 2; 5 goes back to 4.
			if(isUpTo && page>0){
				page = (page==2) ? 0 : page-1;
			}
			// The spinner closes after 800 ms; when an adapter exists it is also notified.
			if(midou_circle_list!=null){
				if(adapter==null){
					midou_circle_list.postDelayed(new Runnable() {
						@Override
						public void run() {
							midou_circle_list.onRefreshComplete();
						}
					}, 800);
				}
				if(adapter!=null){
					midou_circle_list.postDelayed(new Runnable() {
						@Override
						public void run() {
							CommonUtil.runOnUIThread(new Runnable() {					
								@Override
								public void run() {
									adapter.notifyDataSetChanged();
									
								}
							});
							midou_circle_list.onRefreshComplete();
						}
					}, 800);	
				}
				
			}
		}
	}

}
