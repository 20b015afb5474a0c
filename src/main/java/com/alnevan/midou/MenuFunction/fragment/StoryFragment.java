/*
 * Loads the story category list with type "0", saves the ids of the first three categories in
 * separate preference files, and shows albums grouped by letter in a pull-to-refresh list.
 * findViewsById reads the login values, sends the first request and registers a pull listener that
 * repeats the same request. StoryFragmentInterface handles the reply: it schedules the end of the
 * refresh animation, clears mLists when a pull caused the reply, saves the ids, then sorts the
 * album keys with "#" moved last and adds one row per album. MusicFragment reads the third saved
 * id from "story_fragmentT" when it refreshes, so it relies on this fragment having parsed a reply
 * first.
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

public class StoryFragment extends BaseFragment {

	String token;
	String userId;
	StoryFragmentAdapter adapter;
	PullToRefreshListView search_story_list;
	private ListView mMListView;
	List<StoryFragmentData> mLists = new ArrayList<>();
	/**
	 * Set by the pull listener before its request and read by the success handler, which clears
	 * mLists so that a refresh replaces the rows rather than appending to them.
	 */
	boolean isRefresh = false;


	@Override
	protected View loadViewLayout(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.story_fragment_layout, container,false);
	}
	@Override
	protected void findViewsById(View view) {

		SharedPreferences sp = getActivity().getSharedPreferences("loginUI", Context.MODE_PRIVATE);
		 userId = sp.getString("userId", "");
		 token = sp.getString("token", "");

		new StoryFragmentInterface().sendHttpUtilsGet(PushApplication.context, URLData.SEARCHSTORYLIST+"0", new HashMap<String, String>());

		search_story_list = (PullToRefreshListView) view.findViewById(R.id.search_story_list);
		// PULL_FROM_START limits the refresh gesture to pulling down from the top of the list.
		search_story_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mMListView = search_story_list.getRefreshableView();
		search_story_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(PushApplication.context, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
				isRefresh = true;
				search_story_list.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载");
				search_story_list.getLoadingLayoutProxy(true, false).setPullLabel("下拉可以刷新");
				search_story_list.getLoadingLayoutProxy(true, false).setReleaseLabel("松开立即刷新");
				refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新:" + label);
				// Each pull repeats the same type "0" request as the first load.
				new StoryFragmentInterface().sendHttpUtilsGet(PushApplication.context, URLData.SEARCHSTORYLIST+"0", new HashMap<String, String>());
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
			if (search_story_list != null){
				search_story_list.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (adapter != null){
							adapter.notifyDataSetChanged();
						}
						search_story_list.onRefreshComplete();
					}
				}, 200);
			}
			MakeLoadingDialogFail dialog = new MakeLoadingDialogFail(getActivity());
			dialog.show("网络故障，请检查下网络");
			dialog.dismiss(2000);
		}

		@Override
		public void handlerUrlSuccess(Context context, JSONObject obj) {
			MakeLoadingDialog.dismisDialog(getActivity());
			LogUtil.d(PushApplication.context, "storyFragment的接口返回：" + obj);
			if (search_story_list != null){
				// On the first load no adapter exists yet, so the delayed update only completes
				// the refresh. When it runs, it uses the adapter field as it is at that moment.
				search_story_list.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (adapter != null){
							adapter.notifyDataSetChanged();
						}
						search_story_list.onRefreshComplete();
					}
				}, 200);
			}

			if (isRefresh){
				mLists.clear();
			}
			// Reset before parsing, so the isRefresh check inside the key loop below sees false
			// and its else branch runs for every key.
			isRefresh = false;

			try {
				JSONObject datasObject = obj.getJSONObject("datas");

				JSONArray mArray = datasObject.getJSONArray("types");

				String id = null;
				String ids = null;
				String idt = null;

				// The body ignores j and reads indices 0, 1 and 2 on every pass, so one pass would
				// give the same ids; with fewer than three types getJSONObject throws
				// JSONException, which is caught at the end, and nothing is saved or listed, while
				// with no types the loop never runs and all three ids stay null.
				for (int j = 0; j < mArray.length(); j++) {

					 id = mArray.getJSONObject(0).getString("id");
					 ids = mArray.getJSONObject(1).getString("id");
					 idt = mArray.getJSONObject(2).getString("id");

				}

				//保存前三个分类的id
				SharedPreferences sp = context.getSharedPreferences("story_fragment", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				// commit writes each file at once; each of the three files holds one id under the
				// key "id": the first category in "story_fragment", the second in
				// "story_fragmentS" and the third in "story_fragmentT".
				editor.putString("id", id);
				editor.commit();
				SharedPreferences sp_ = context.getSharedPreferences("story_fragmentS", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor_ = sp_.edit();
				editor_.putString("id", ids);
				editor_.commit();
				SharedPreferences sp__ = context.getSharedPreferences("story_fragmentT", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor__ = sp__.edit();
				editor__.putString("id", idt);
				editor__.commit();

				JSONObject album = datasObject.getJSONObject("album");

				//遍历字母获取数据
				Iterator<String> it = album.keys();
				List<String> nameList = new ArrayList<String>();
				while (it.hasNext()) {
					String name ;
					name = it.next();
					nameList.add(name);
				}

				//Map根据key排序
				Object[] s = nameList.toArray();

				// Keys sort in natural String order; for example keys {"C","#","A"} become
				// ["#","A","C"], the loop below skips index 0, and "#" is appended afterwards,
				// giving ["A","C","#"].
				Arrays.sort(s);

				List<Object> list = Arrays.asList(s);
				List<String> nameLists = new ArrayList<String>();

				// When "#" is among the keys, index 0 of the sorted array is left out, because "#"
				// is added once at the end instead.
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

				//遍历字母 添加数据
				for (int k = 0; k < nameLists.size(); k++) {

					String key = nameLists.get(k);
					// getJSONArray throws JSONException when the value under a key is not an
					// array, which ends parsing with the rows added so far kept in mLists.
					JSONArray mJSONArray = album.getJSONArray(key);

					for (int i = 0; i < mJSONArray.length(); i++) {

						JSONObject jsonObject = mJSONArray.getJSONObject(i);

						StoryFragmentData data = new StoryFragmentData();

						// getString converts numeric values to text but throws when a field is
						// absent, so each album object needs all seven fields.
						data.cover = jsonObject.getString("cover");
						data.title = jsonObject.getString("title");
						data.description = jsonObject.getString("description");
						data.story_total = jsonObject.getString("story_total");
						data.first = jsonObject.getString("first");
						data.size = jsonObject.getString("size");
						data.id_s = jsonObject.getString("id");

						mLists.add(data);
					}

					if (isRefresh){
						adapter.notifyDataSetChanged();
						MakeLoadingDialog.dismisDialog(context);
					}else {
						// Runs once per letter key, rebuilding the adapter over the same mLists
						// and setting it again, so after the loop the list shows every album of
						// every key in sorted order.
						adapter = new StoryFragmentAdapter(getActivity(), getActivity(), mLists, token, userId);

						mMListView.setAdapter(adapter);

						MakeLoadingDialog.dismisDialog(context);
					}
					isRefresh = false;
				}

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

}
