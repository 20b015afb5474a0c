/*
 * Shows a pull-to-refresh list of story albums fetched over HTTP and parsed into StoryFragmentData
 * rows. findViewsById reads the login user id and token, sends the first request with type "3",
 * and registers the pull listener, which re-reads a saved id from the "story_fragmentT"
 * preferences and sends the request again. StoryFragmentInterface handles the reply: it ends the
 * refresh animation after 200 ms, clears mLists only when a pull caused the reply, then groups
 * albums by sorted letter key with "#" placed last and puts an adapter over mLists. The saved id
 * exists only after StoryFragment has parsed a reply, and until then a pull appends an empty id to
 * the URL.
 */
package com.alnevan.midou.MenuFunction.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.midou.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.MenuFunction.adapter.storyAdapter.StoryFragmentAdapter;
import com.alnevan.midou.MenuFunction.bean.storyBean.StoryFragmentData;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.base.BaseFragment;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicFragment extends BaseFragment {

	/**
	 * Empty when the "loginUI" preferences hold no value; handed with token to every adapter this
	 * fragment builds.
	 */
	String userId ;
	String token ;
	StoryFragmentAdapter adapter;
	private ListView mListView;
	/**
	 * Rows behind the list, kept across replies and cleared only at the start of a reply that
	 * follows a pull, so any other reply appends to the rows already there.
	 */
	List<StoryFragmentData> mLists = new ArrayList<>();
	PullToRefreshListView music_story_list;
	/**
	 * Set true by the pull listener and read once by the success handler to decide whether to
	 * clear mLists, which then resets it to false.
	 */
	boolean isRefresh = false;
	String id;
	
	
	@Override
	protected View loadViewLayout(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.music_fragment_layout, container, false);
	}

	@Override
	protected void findViewsById(View view) {
		SharedPreferences sp_loginUI = getActivity().getSharedPreferences("loginUI", Context.MODE_PRIVATE);
		 userId = sp_loginUI.getString("userId", "");
		 token = sp_loginUI.getString("token", "");

		SharedPreferences sp = getActivity().getSharedPreferences("story_fragmentT", Context.MODE_PRIVATE);
		id = sp.getString("id", "");
		// The first load always asks for type "3", while later pulls use the id read from
		// preferences instead.
		new StoryFragmentInterface().sendHttpUtilsGet(PushApplication.context, URLData.SEARCHSTORYLIST+"3", new HashMap<String, String>());

		music_story_list = (PullToRefreshListView) view.findViewById(R.id.music_story_list);
		mListView = music_story_list.getRefreshableView();
		music_story_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(PushApplication.context, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
				// Must be set before the request goes out so that the reply clears the old rows
				// instead of appending a second copy.
				isRefresh = true;
				music_story_list.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载");
				music_story_list.getLoadingLayoutProxy(true, false).setPullLabel("下拉可以刷新");
				music_story_list.getLoadingLayoutProxy(true, false).setReleaseLabel("松开立即刷新");
				refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新:" + label);
				// Re-read on every pull so that an id StoryFragment saved after this view was
				// built is picked up.
				id = getActivity().getSharedPreferences("story_fragmentT", Context.MODE_PRIVATE).getString("id", "");
				new StoryFragmentInterface().sendHttpUtilsGet(PushApplication.context, URLData.SEARCHSTORYLIST+id, new HashMap<String, String>());
			}
		});

	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void onClickEvent(View v) {

	}

	class StoryFragmentInterface extends HttpManager2{

		@Override
		public void handlerUrlFailse(Context context) {
			MakeLoadingDialog.dismisDialog(context);
			if (music_story_list != null){
				music_story_list.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (adapter != null){
							adapter.notifyDataSetChanged();
						}
						music_story_list.onRefreshComplete();
					}
				}, 200);
			}
			MakeLoadingDialogFail dialog = new MakeLoadingDialogFail(getActivity());
			dialog.show("网络故障，请检查下网络！");
			dialog.dismiss(2000);
		}

		@Override
		public void handlerUrlSuccess(Context context, JSONObject obj) {
			MakeLoadingDialog.dismisDialog(context);LogUtil.d(PushApplication.context, "音乐Fragment的接口返回：" + obj);
			// The runnable reads the adapter field when it fires, so it notifies whichever adapter
			// the parsing below has installed. If no adapter has been installed by then, only
			// onRefreshComplete runs.
			if (music_story_list != null){
				music_story_list.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (adapter != null){
							adapter.notifyDataSetChanged();
						}
						music_story_list.onRefreshComplete();
					}
				}, 200);
			}
			if (isRefresh){
				mLists.clear();
			}
			// Cleared here before parsing, so the isRefresh check inside the key loop always sees
			// false and every key installs its adapter through setAdapter.
			isRefresh = false;
			try {
				JSONObject jsonObject = obj.getJSONObject("datas");

				JSONObject jsonObject1 = jsonObject.getJSONObject("album");

				//遍历字母获取数据
				Iterator<String> it = jsonObject1.keys();
				List<String> nameList = new ArrayList<String>();
				while (it.hasNext()) {
					String name ;
					name = it.next();
					nameList.add(name);
				}


				//Map根据key排序
				Object[] s = nameList.toArray();

				// The keys are Strings, so they sort in natural String order; for example keys
				// {"B","#","A"} sort to ["#","A","B"], the loop below skips index 0, and "#" is
				// appended, giving ["A","B","#"].
				Arrays.sort(s);

				List<Object> list = Arrays.asList(s);
				List<String> nameLists = new ArrayList<String>();

				for (int i = 0; i < list.size(); i++) {
					if (nameList.contains("#")){
						if (i != 0){
							nameLists.add(list.get(i).toString());
						}
					}else {
						nameLists.add(list.get(i).toString());
					}
				}
				if (nameList.contains("#")){
					nameLists.add("#");
				}

				// Each album object must hold all seven fields read below; a missing one makes
				// getString throw JSONException, which is caught at the end, leaving the rows
				// added so far in mLists.
				for (int k = 0; k < nameLists.size(); k++) {
					String key = nameLists.get(k);
					JSONArray mJSONArray = jsonObject1.getJSONArray(key);

					for (int i = 0; i < mJSONArray.length(); i++) {

						StoryFragmentData data = new StoryFragmentData();

						data.cover = mJSONArray.getJSONObject(i).getString("cover");
						data.title = mJSONArray.getJSONObject(i).getString("title");
						data.description = mJSONArray.getJSONObject(i).getString("description");
						data.story_total = mJSONArray.getJSONObject(i).getString("story_total");
						data.first = mJSONArray.getJSONObject(i).getString("first");
						data.size = mJSONArray.getJSONObject(i).getString("size");
						data.id_s = mJSONArray.getJSONObject(i).getString("id");

						mLists.add(data);
					}
					//装配数据
					adapter = new StoryFragmentAdapter(getActivity(), getActivity(), mLists, token, userId);
					if (isRefresh){
						if (adapter != null){
							adapter.notifyDataSetChanged();
						}
					}else {
						mListView.setAdapter(adapter);
					}
					isRefresh = false;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
}
