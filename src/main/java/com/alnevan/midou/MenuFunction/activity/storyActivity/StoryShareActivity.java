/*
 * Shows a pull-to-refresh list of shared stories, fetched page by page from URLData.STORYSHARELIST
 * with the page number appended. onCreate stores a download-type preference, reads the user id and
 * token, and requests page 1 before wiring up the list. Pulling down reloads page 1, and pulling
 * up requests the next page while isHaveMore is set. Responses go to the inner
 * StoryShareInterface: its success handler parses the "datas" array into StoryShareData items in
 * mLists and then creates or notifies the adapter, and its failure handler rolls the page counter
 * back. The listener and these callbacks share the flags isRefresh, isUpTo and isHaveMore and the
 * counter page, which decide whether results replace or extend the list.
 */
package com.alnevan.midou.MenuFunction.activity.storyActivity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.example.midou.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.MenuFunction.adapter.storyAdapter.StoryShareActivityAdapter;
import com.alnevan.midou.MenuFunction.bean.storyBean.StoryShareData;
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
import org.json.JSONException;
import org.json.JSONObject;

public class StoryShareActivity extends FragmentActivity implements View.OnClickListener {

	PullToRefreshListView story_share_list;
	/**
	 * Backing list handed to the adapter; a pull-down response empties it before parsing, and
	 * every other response appends to it.
	 */
	List<StoryShareData> mLists = new ArrayList<StoryShareData>();
	StoryShareActivityAdapter adapter;
	private ListView mMMListView;
	RelativeLayout story_back_relativelayout;
	boolean isRefresh = false;// 默认为加载更多
	/**
	 * Set on the first pull-up. From then on the failure handler rolls page back, and once an
	 * adapter exists, results go to notifyDataSetChanged.
	 */
	boolean isUpTo = false;
	/**
	 * Starts false and is set by each successful response from the size of its page, or set to
	 * true by a pull-down; a pull-up only sends a request while it is true.
	 */
	boolean isHaveMore = false;
	/**
	 * Last page requested by a pull-up, where 0 means only page 1 is loaded; because it starts at
	 * 0, the first pull-up jumps straight to page 2.
	 */
	int page;
	String userId,token;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.story_share_layout);
		ActivityUtils.addActivity(this);
		SharedPreUtil.putString(PushApplication.context, "downLoadType", "2");		
		userId = SharedPreUtil.getString(PushApplication.context,
				CommonUtil.USER_ID, null);
		 token = SharedPreUtil.getString(PushApplication.context,
				CommonUtil.TOKEN, null);
		// Dismissed by whichever StoryShareInterface callback runs.
		MakeLoadingDialog.ShowDialog(this, "正在加载，请稍等...");
		// The first page is requested before the views are looked up; the callbacks use
		// story_share_list and mMMListView, which are assigned in the lines below.
		new StoryShareInterface().sentOkhttpGet(PushApplication.context,
				URLData.STORYSHARELIST + "1", new HashMap<String, String>());
		story_share_list = (PullToRefreshListView) findViewById(R.id.story_share_list);
		story_back_relativelayout = (RelativeLayout) findViewById(R.id.story_back_relativelayout);
		story_back_relativelayout.setOnClickListener(this);
		// BOTH enables the header and the footer, which feed the two branches of the listener
		// below.
		story_share_list.setMode(PullToRefreshBase.Mode.BOTH);
		mMMListView = story_share_list.getRefreshableView();
		story_share_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								PushApplication.context,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_ABBREV_ALL);
						// Pull-down reloads page 1, re-enables load-more and starts the page count over.
						if (refreshView.isShownHeader()) {// 如果是在最上面，是向下刷新，请求的参数为1
							isRefresh = true;
							isHaveMore = true;
							page = 0;
							story_share_list.getLoadingLayoutProxy(true, false)
									.setRefreshingLabel("正在加载");
							story_share_list.getLoadingLayoutProxy(true, false)
									.setPullLabel("下拉可以刷新");
							story_share_list.getLoadingLayoutProxy(true, false)
									.setReleaseLabel("松开立即刷新");
							refreshView.getLoadingLayoutProxy(true, false)
									.setLastUpdatedLabel("最后更新:" + label);
							new StoryShareInterface()
									.sentOkhttpGet(PushApplication.context,
											URLData.STORYSHARELIST + "1",
											new HashMap<String, String>());
						} else if (refreshView.isShownFooter()) {// 如果是在下面，是加载更多，更新数据
							isUpTo = true;
							isRefresh = false;
							story_share_list.getLoadingLayoutProxy(false, true)
									.setRefreshingLabel("正在加载");
							story_share_list.getLoadingLayoutProxy(false, true)
									.setPullLabel("上拉加载更多");
							story_share_list.getLoadingLayoutProxy(false, true)
									.setReleaseLabel("释放开始加载");
							refreshView.getLoadingLayoutProxy(false, true)
									.setLastUpdatedLabel("最后更新:" + label);
							if (isHaveMore) {
								// Page 1 always comes from onCreate or a reload, so from 0 the
								// next page is 2: three pull-ups give 0 → 2 → 3 → 4.
								if(page == 0){
									page = page + 2;
								}else{
									page = page + 1;
								}

								new StoryShareInterface()
										.sentOkhttpGet(PushApplication.context,
												URLData.STORYSHARELIST + page,
												new HashMap<String, String>());	
								refreshView.getLoadingLayoutProxy()
										.setLastUpdatedLabel("最后更新:" + label);
							} else {
								LogUtil.d(PushApplication.context, "没有更多消息了");
								// No request is sent here, so no callback will stop the footer
								// spinner; this does it after 500 ms.
								story_share_list.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (adapter != null) {
											adapter.notifyDataSetChanged();
										}
										story_share_list.onRefreshComplete();
										ToastUtil.showToast(
												PushApplication.context,
												"没有更多了");
									}
								}, 500);
							}
						}
					}
				});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.story_back_relativelayout:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * HttpManager2 subclass that receives every list request's result; both overrides read and
	 * write the activity's fields directly.
	 */
	class StoryShareInterface extends HttpManager2 {

		@Override
		public void handlerUrlFailse(final Context context) {
			CommonUtil.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					// Undoes the increment of a failed pull-up so the same page is asked for
					// again: a failure on page 3 sets page back to 2, and a failure on page 2 sets
					// it back to 0, so the next pull-up again asks for 2.
					if (isUpTo && !isRefresh) {
						page = page == 2 ? 0 : page - 1;
					}
					// The spinner is stopped after 400 ms whether the request came from onCreate,
					// a reload or a pull-up.
					story_share_list.postDelayed(new Runnable() {
						@Override
						public void run() {
							story_share_list.onRefreshComplete();
						}
					}, 400);
					MakeLoadingDialog.dismisDialog(context);
					MakeLoadingDialogFail md = new MakeLoadingDialogFail(
							StoryShareActivity.this);
					md.show("网络故障，请检查下网络！");
					md.dismiss(2000);
				}
			});
		}

		@Override
		public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
			MakeLoadingDialog.dismisDialog(context);
			Log.v("sss",  jsonObject+"");
			LogUtil.d(this, "故事分享页面接口返回："+jsonObject);
			// Runs only when an adapter already exists, notifying it and stopping the spinner 200
			// ms later; on the first response the setAdapter block below stops the spinner
			// instead.
			if (story_share_list != null && adapter != null) {
				story_share_list.postDelayed(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
						story_share_list.onRefreshComplete();
					}
				}, 200);
			}
			// Because the list is emptied before parsing, a reload whose reply lacks "datas"
			// leaves the list empty.
			if (isRefresh) {// 若果是下拉刷新的话
				mLists.clear();
			}
			try {
				JSONArray jsonArray = jsonObject.getJSONArray("datas");
				// A page with fewer than 20 items is taken as the last: 13 items stop further
				// pull-ups, while exactly 20 allows one more request even if that page comes back
				// empty.
				if (jsonArray.length() < 20) {
					isHaveMore = false;
				} else {
					isHaveMore = true;
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					StoryShareData  storyShareData = new  StoryShareData();
					// Only entries of type "1" or "0" are added; an entry of any other type is
					// skipped.
					String type = jsonArray.getJSONObject(i).getString("type");
					storyShareData.type=jsonArray.getJSONObject(i).getString("type");
					if(type.equals("1")){
						storyShareData.id = jsonArray.getJSONObject(i).getString("id");
						storyShareData.userAvatar = jsonArray.getJSONObject(i).getString("userAvatar");
						storyShareData.intro = jsonArray.getJSONObject(i).getString("intro");
						storyShareData.userName = jsonArray.getJSONObject(i).getString("userName");
						storyShareData.user_id = jsonArray.getJSONObject(i).getString("user_id");
							// The nested fields and is_collect are read inside their own try, so a
							// type "1" entry missing any of them is still added, keeping the
							// fields read up to that point.
							try {
								JSONObject jsonObject2 = jsonArray.getJSONObject(i).getJSONObject("data");											
								storyShareData.cover = jsonObject2.getString("cover");
								storyShareData.title = jsonObject2.getString("title");
								storyShareData.story_total = jsonObject2.getString("story_total");
								storyShareData.is_collect = jsonArray.getJSONObject(i).getInt("is_collect");
								String create_time = jsonObject2.getString("create_time");
								storyShareData.description = jsonObject2.getString("description");
								storyShareData.create_time = create_time;
							}catch(Exception e){
								e.getStackTrace();
							}										
						mLists.add(storyShareData);
					}else if(storyShareData.type.equals("0")){
						storyShareData.id = jsonArray.getJSONObject(i).getString("id");
						storyShareData.w_id = jsonArray.getJSONObject(i).getJSONObject("data").getString("id");
						storyShareData.intro = jsonArray.getJSONObject(i).getString("intro");
						storyShareData.userAvatar = jsonArray.getJSONObject(i).getString("userAvatar");
						storyShareData.userName = jsonArray.getJSONObject(i).getString("userName");
						storyShareData.user_id = jsonArray.getJSONObject(i).getString("user_id");
						JSONObject jsonObject2 = jsonArray.getJSONObject(i).getJSONObject("data");
						storyShareData.cover = jsonObject2.getString("cover");
						storyShareData.title = jsonObject2.getString("name");
						storyShareData.description = jsonObject2.getString("description");
						storyShareData.first = jsonObject2.getString("first");
						storyShareData.duration = jsonObject2.getString("duration");
						storyShareData.address = jsonObject2.getString("address");
						storyShareData.size = jsonObject2.getString("size");
						String create_time = jsonObject2.getString("create_time");
						storyShareData.create_time = create_time;
						storyShareData.is_collect = jsonArray.getJSONObject(i).getInt("is_collect");
						mLists.add(storyShareData);
					}
				}
				// The adapter is created on the first response that arrives while none exists yet. isUpTo
				// is never cleared, so once any page has been loaded more, every later response
				// only notifies the existing adapter.
				if ((isRefresh || isUpTo) && adapter != null) {
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					// Receives the same mLists instance, so later additions appear through
					// notifyDataSetChanged without building a new adapter.
					adapter = new StoryShareActivityAdapter(StoryShareActivity.this,StoryShareActivity.this, mLists,userId , token);
					CommonUtil.runOnUIThread(new Runnable() {
						@Override
						public void run() {
							mMMListView.setAdapter(adapter);
							story_share_list.onRefreshComplete();
						}
					});
				}
				isRefresh = false;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Repeated after the catch so that a parse error also clears the reload flag, and the
			// next response appends instead of clearing.
			isRefresh = false;
		}
	}
}
