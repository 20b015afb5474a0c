/*
 * Shows a pull-to-refresh list of stories built from a JSON reply. findViewsById sends the first
 * request and wires a pull-down listener that sends the same request again after setting
 * isRefresh. The inner StoryFragmentInterface handles each reply. When code is 0, it reads
 * datas.album, orders its keys, flattens each key's array of story objects into mLists, and then
 * either builds the adapter or notifies it. Code 401 clears the stored user id and token and
 * returns to login, and a failure shows a network error dialog. Both the success and failure
 * handlers finish the pull indicator 200 ms later.
 */
package com.alnevan.midou.MenuFunction.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.midou.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.MenuFunction.adapter.storyAdapter.StoryFragmentAdapter;
import com.alnevan.midou.MenuFunction.bean.storyBean.StoryFragmentData;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.base.BaseFragment;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnglishFragment extends BaseFragment {
    private ListView mListView;
    PullToRefreshListView english_story_list;
    String token;
    String userId;
    String id;
    /**
     * Set true by the pull listener. The success handler reads it to clear mLists and notify the
     * existing adapter instead of building a new one, then sets it back to false.
     */
    boolean isRefresh = false;
    StoryFragmentAdapter adapter;
    /**
     * Handed to the adapter when the adapter is created. It is then cleared and refilled in place
     * rather than replaced, so the adapter keeps the same list object.
     */
    List<StoryFragmentData> mLists = new ArrayList<StoryFragmentData>();

    @Override
    protected View loadViewLayout(LayoutInflater inflater, ViewGroup viewGroup) {
        // attachToRoot is false, so the inflated view is only returned here and not added to
        // viewGroup.
        return inflater.inflate(R.layout.english_fragment_layout, viewGroup, false);
    }

    @Override
    protected void findViewsById(View view) {
        SharedPreferences sp = getActivity().getSharedPreferences("story_fragmentS", Context.MODE_PRIVATE);
        // Falls back to "" when no id is stored. The requests below do not use it.
        id = sp.getString("id", "");
        // The first load and a refresh both append the fixed "2", so they request the same list.
        new StoryFragmentInterface().sendHttpUtilsGet(PushApplication.context, URLData.SEARCHSTORYLIST + "2", new HashMap<String, String>());
        english_story_list = (PullToRefreshListView) view.findViewById(R.id.english_story_list);
        english_story_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//下拉刷新
        // The adapter is set on this inner ListView; the wrapper only handles the pull gesture and
        // its indicator.
        mListView = english_story_list.getRefreshableView();
        english_story_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The current time, formatted with abbreviated time fields, shown as the
                // last-updated text.
                String label = DateUtils.formatDateTime(PushApplication.context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
                // Set before the request is sent, so the success handler treats the reply as a
                // replacement for mLists rather than an addition.
                isRefresh = true;
                english_story_list.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载");
                english_story_list.getLoadingLayoutProxy(true, false).setPullLabel("下拉可以刷新");
                english_story_list.getLoadingLayoutProxy(true, false).setReleaseLabel("松开立即刷新");
                refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新:" + label);
                // Each request goes through a new StoryFragmentInterface instance, which shares
                // this fragment's fields.
                new StoryFragmentInterface().sendHttpUtilsGet(PushApplication.context, URLData.SEARCHSTORYLIST + "2", new HashMap<String, String>());

            }

        });
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void onClickEvent(View v) {

    }

    /**
     * Holds the failure and success handlers for the story-list requests sent through it. Both
     * handlers read and change the fragment's list, adapter and pull view directly.
     */
    class StoryFragmentInterface extends HttpManager2 {

        @Override
        public void handlerUrlFailse(Context context) {
            MakeLoadingDialog.dismisDialog(context);

            // The pull indicator is completed here even when no adapter exists yet.
            if (english_story_list != null) {
                // Completes the pull indicator 200 ms later, and notifies the adapter only if one
                // was already built.
                english_story_list.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        if (english_story_list != null) {
                            english_story_list.onRefreshComplete();
                        }
                    }
                }, 200);
            }
            // Shows the network error text; dismiss is given 2000.
            MakeLoadingDialogFail loadingDialogFail = new MakeLoadingDialogFail(getActivity());
            loadingDialogFail.show("网络故障，请检查下网络");
            loadingDialogFail.dismiss(2000);
        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            MakeLoadingDialog.dismisDialog(context);
            english_story_list.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    english_story_list.onRefreshComplete();//刷新加载完毕
                }
            }, 200);
            LogUtil.d(PushApplication.context,"英语Fragment接口的返回："+jsonObject);
            // On a refresh, old items are dropped before parsing. If parsing then fails, the list
            // stays empty or holds only the part read before the failure.
            if (isRefresh) {
                mLists.clear();
            }
            try {
                // A missing code or datas.album throws JSONException, which is caught below. Any
                // code other than 0 or 401 leaves mLists untouched.
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    JSONObject datas = jsonObject.getJSONObject("datas");
                    JSONObject album = datas.getJSONObject("album");
                    // Album keys are collected so they can be visited in sorted order instead of
                    // the JSON object's own key order.
                    Iterator keys = album.keys();
                    List<String> temp = new ArrayList<String>();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        temp.add(key);
                    }
                    Object[] array = temp.toArray();
                    // Sorts the keys as Strings in natural order, by character value. '#' comes
                    // before digits and letters, and uppercase letters come before lowercase.
                    Arrays.sort(array);
                    List<Object> temp1 = Arrays.asList(array);
                    List<String> temp2 = new ArrayList<String>();
                    // "#" sorts first; skip it here and append it at the end
                    for (int z = 0; z < temp1.size(); z++) {
                        // When "#" is among the keys, sorted index 0 is skipped and "#" is
                        // appended after the loop. For example, keys "B", "#", "A" sort to "#",
                        // "A", "B" and are read as "A", "B", "#".
                        if (temp.contains("#")) {
                            if (z != 0) {
                                temp2.add(temp1.get(z).toString());
                            }
                        } else {
                            temp2.add(temp1.get(z).toString());
                        }
                    }
                    if (temp.contains("#")) {
                        temp2.add("#");
                    }
                    for (int i = 0; i < temp2.size(); i++) {
                        String str = temp2.get(i);
                        // Each key maps to an array of story objects. getString throws on any
                        // missing field, which stops the whole parse; items added before that
                        // point stay in mLists.
                        JSONArray list = album.getJSONArray(str);
                        for (int y = 0; y < list.length(); y++) {
                            StoryFragmentData storyFragmentData = new StoryFragmentData();
                            storyFragmentData.cover = list.getJSONObject(y).getString("cover");
                            storyFragmentData.title = list.getJSONObject(y).getString("title");
                            storyFragmentData.description = list.getJSONObject(y).getString("description");
                            storyFragmentData.story_total = list.getJSONObject(y).getString("story_total");
                            storyFragmentData.first = list.getJSONObject(y).getString("first");
                            storyFragmentData.size = list.getJSONObject(y).getString("size");
                            storyFragmentData.id_s = list.getJSONObject(y).getString("id");
                            mLists.add(storyFragmentData);
                        }
                        // This check runs once per album key, not once after all keys have been
                        // read.
                        if (isRefresh) {
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter = new StoryFragmentAdapter(getActivity(), getActivity(), mLists, token, userId);
                            mListView.setAdapter(adapter);
                        }
                        // Cleared after the first key is handled, so every later key in the same
                        // reply takes the else branch.
                        isRefresh = false;
                    }
                } else if (code == 401) {
                    // Marks the user as logged out and removes the stored user id and token before
                    // any navigation happens.
                    SharedPreUtil.putString(PushApplication.context, "nologin", "24");
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);
                    new LoginActivity();
                    // The login screen is started through its intent action only when
                    // LoginActivity.mActivity is null.
                    if (LoginActivity.mActivity == null) {
                        Intent intentM = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
                        startActivity(intentM);
                        CommonUtil.CHECK = false;
                        CommonUtil.isout = true;
                    }
                    // Runs in either case, after the login screen may have been started.
                    ActivityUtils.finishAllActivity();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
