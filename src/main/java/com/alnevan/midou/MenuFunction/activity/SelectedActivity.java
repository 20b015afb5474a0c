/*
 * Shows a pull-to-refresh list of voice posts for one device, fetched page by page from the
 * server. The device id is resolved once in onCreate and reused by every request. Each request
 * sends that id to MY_VOICE_LIST with the page number appended to the URL. Each response is parsed
 * in MyVoiceInfo into the shared mLists. The flags isRefresh, isUpTo and isHaveMore are set by the
 * refresh listener and read by the response handler. Together with those flags, page decides
 * whether the list is cleared, appended to or given a new adapter.
 */
package com.alnevan.midou.MenuFunction.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.example.midou.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.Custom.Public.MyDialog;
import com.alnevan.midou.MenuFunction.activity.midouCircleActivity.CreateActivity;
import com.alnevan.midou.MenuFunction.activity.midouCircleActivity.MyVoiceAdapter2;
import com.alnevan.midou.MenuFunction.bean.midouCircle.MiDouCircleData;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.untils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精选二级界面
 *
 */
public class SelectedActivity extends FragmentActivity{
    /**
     * 我的留声和迷豆圈的公用属性
     */
    private PullToRefreshListView mListView;
    /**
     * Inner ListView of mListView, taken from getRefreshableView so the response handler can set
     * the adapter on it.
     */
    private ListView mEnListView;
    private LinearLayout mNo_result;
    private RelativeLayout mBack;
    private LinearLayout mMAddMyVoice;
    /**
     * Device id as a decimal string, sent in every list request and passed to CreateActivity; it
     * stays null if neither source in onCreate yields an id.
     */
    String deviceId;
    int obserive;
    /** 列表分页 */
    private int page;
    private ArrayList<Object> list = new ArrayList<>();
    /**
     * True only while a pull-down response is expected; the handler clears mLists when it is set
     * and resets it after a successful parse.
     */
    boolean isRefresh = false;
    /**
     * 我的留声的特有属性
     */
    private MyVoiceAdapter2 mAdapter;
    /**
     * Backing list handed to MyVoiceAdapter2; load-more responses append to it, and pull-down
     * responses clear it first.
     */
    List<MiDouCircleData> mLists = new ArrayList<>();
    /**
     * 下拉刷新
     */
    private PullToRefreshListView listView;
    private boolean isUpTo;// 是否上拉加载更多
    /**
     * Recomputed from each successful response: a page of fewer than 20 items sets it false.
     */
    private boolean isHaveMore;// 是否还含有更多内容
    private ImageView mNoImageView;
    private LinearLayout voice_activity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.selected_layout);
        ActivityUtils.addActivity(this);

        // The preference key is the user id followed by "MIDOUID"; a stored 0 is treated as no
        // device selected.
        int midouid = SharedPreUtil.getInt(PushApplication.context,SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null) + "MIDOUID");
        if (midouid!=0){
            deviceId = midouid+"";
        }else {
            // Fallback: read the cached account JSON and take the first entry of datas.deviceList.
            String myjson = SharedPreUtil.getString(PushApplication.context, CommonUtil.MY_JSON, null);
            JSONObject jsondevice = null;
            try {
                jsondevice = new JSONObject(myjson);
                // Any missing key, an empty deviceList or a null myjson throws, is caught below,
                // and leaves deviceId unset.
                int deviceIdNum = jsondevice.getJSONObject("datas").getJSONArray("deviceList").getJSONObject(0).getInt("deviceId");
                deviceId = deviceIdNum+"";
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        initView();

        // Initial load: isRefresh and isUpTo are still false here, so the handler builds the
        // adapter directly from the first page.
        Map<String, Object> map = new HashMap<String, Object>();
        /** 获取迷豆设备 */
        map.put("deviceId", deviceId);
        MyVoiceInfo info = new MyVoiceInfo();
        // The page number is concatenated onto the URL, so this requests page 1.
        info.sendHttpUtilsPost(PushApplication.context, URLData.MY_VOICE_LIST + 1, map);
    }

    private void initView() {

        mNo_result = (LinearLayout) findViewById(R.id.no_result);// 没有结果
        mBack = (RelativeLayout) findViewById(R.id.rl_midou_offline_back);// back返回
        mMAddMyVoice = (LinearLayout) findViewById(R.id.ib_myvoice_add);//添加我的留声
        mListView = (PullToRefreshListView) findViewById(R.id.voice_listview);

        mNoImageView = (ImageView) findViewById(R.id.no_more);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);//允许下拉刷新和上拉加载
        mListView.setScrollingWhileRefreshingEnabled(true);//刷新时允许滚动

        Button button = (Button) findViewById(R.id.button);

        // Opens CreateActivity for the current device, with "create" set to "2".
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectedActivity.this, CreateActivity.class);
                // String concatenation turns a null deviceId into the text "null".
                intent.putExtra("midouId", deviceId + "");
                intent.putExtra("create", "2");
                startActivity(intent);
            }
        });


        /** 刷新 */
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Timestamp shown as the last-updated label on either header or footer.
                String label = DateUtils.formatDateTime(SelectedActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                if (refreshView.isShownHeader()) {// 下拉刷新
                    mNoImageView.setVisibility(View.GONE);
                    // Page 0 marks "only the first page loaded", so the next load-more jumps to
                    // page 2 rather than 1.
                    page = 0;
                    isRefresh = true;
                    isHaveMore = true;
                    mListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载");// 刷新时
                    mListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");// 下来达到一定距离时，显示的提示
                    mListView.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");// 当下拉达到一定距离时，提示松开刷新
                    refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新时间:" + label);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("deviceId", deviceId);
                    MyVoiceInfo info = new MyVoiceInfo();
                    info.sendHttpUtilsPost(PushApplication.context, URLData.MY_VOICE_LIST + 1, map);
                } else if (refreshView.isShownFooter()) {// 上拉加载更多
                    isUpTo = true;
                    isRefresh = false;
                    mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");// 刷新时
                    mListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");// 上拉达到一定距离时，显示的提示
                    mListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");// 当上拉达到一定距离时，提示松开加载
                    refreshView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("最后更新时间:" + label);
                    if (isHaveMore) {
                        mNoImageView.setVisibility(View.GONE);
                        // Page steps from 0 to 2, then 3, 4 and so on, because page 1 was already
                        // fetched by the refresh or the initial load.
                        if (page == 0) {
                            page = page + 2;
                        } else {
                            page = page + 1;
                        }
                        Map<String, Object>  map = new HashMap<String, Object>();
                        map.put("deviceId",deviceId);
                        MyVoiceInfo info = new MyVoiceInfo();
                        info.sendHttpUtilsPost(PushApplication.context,URLData.MY_VOICE_LIST+page,map);
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + label);
                    } else {
                        MyVoiceInfo info = new MyVoiceInfo();
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("deviceId", deviceId);
                        // With nothing loaded yet, page 1 is fetched again instead of only
                        // reporting the end of the list.
                        if (mLists.isEmpty()) {
                            info.sendHttpUtilsPost(PushApplication.context, URLData.MY_VOICE_LIST + 1, map);
                        }
                        LogUtil.d(PushApplication.context, "没有更多消息了");
                        // Closes the footer spinner after 500 ms and shows the no-more indicator;
                        // no request is made in this case unless mLists is empty.
                        mListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mListView.onRefreshComplete();
                                ToastUtil.showToast(PushApplication.context, "没有更多了");
                                mNoImageView.setVisibility(View.VISIBLE);
                            }
                        }, 500);
                    }
                }
            }
        });
        // Must run after the listeners are set and before any response arrives, since the handler
        // sets the adapter on this view.
        mEnListView = mListView.getRefreshableView();

        //返回
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectedActivity.this.finish();
            }
        });

    }

    /**
     * 获取我的留声列表数据
     */
    class MyVoiceInfo extends HttpManager2 {
        /**
         * HttpManager2 subclass whose callbacks run the list UI updates; a new instance is created
         * for each request.
         */
        @Override
        public void handlerUrlFailse(Context context) {
            // The spinner is closed and the failure toast shown.
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.onRefreshComplete();
                    ToastUtil.showToast(PushApplication.context, "刷新失败");
                }
            }, 800);
        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            LogUtil.d(PushApplication.context, "我的留声返回的数据；" + jsonObject);
            try {
                // Throws JSONException if "code" is missing, which skips all of the handling
                // below.
                int code = jsonObject.getInt("code");
                // Scheduled whatever the code value is, so the spinner is always closed 800 ms
                // after a parseable response.
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        mListView.onRefreshComplete();
                    }
                }, 800);

                if (code == 0) {
                    mNo_result.setVisibility(View.GONE);
                    JSONArray jsonArray = jsonObject.getJSONArray("datas");
                    // Precedence groups this as (isRefresh and empty) or page equals 1, so an
                    // empty pull-down shows the empty-list dialog.
                    if (isRefresh && jsonArray.length() == 0 || page == 1) {
                        MakeLoadingDialogFail makeLoadingDialogFail = new MakeLoadingDialogFail(SelectedActivity.this);
                        makeLoadingDialogFail.show("您还没有添加我的留声!");
                        makeLoadingDialogFail.dismiss(2000);
                    }
                    // A full page is taken to be 20 items: for example, 20 items keep load-more
                    // enabled and 13 disable it.
                    if (jsonArray.length() < 20) {
                        isHaveMore = false;
                    } else {
                        isHaveMore = true;
                    }
                    // Pull-down replaces the list, while a load-more or the first load appends to
                    // it.
                    if (isRefresh) {
                        mLists.clear();
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        MiDouCircleData data = new MiDouCircleData();
                        // Each field uses getString or getJSONArray, which throw on a missing key;
                        // items parsed before the failing one stay in mLists.
                        data.id = jsonArray.getJSONObject(i).getString("id");
                        data.avatar = jsonArray.getJSONObject(i).getString("img");
                        data.user_id = jsonArray.getJSONObject(i).getString("user_id");
                        data.create_time = jsonArray.getJSONObject(i).getString("create_time");

                        String longTimer = jsonArray.getJSONObject(i).getString("create_time");
                        data.create_time = longTimer;
                        data.description = jsonArray.getJSONObject(i).getString("description");
                        data.picImg = jsonArray.getJSONObject(i).getJSONArray("imgs");
                        data.shareUrl = jsonArray.getJSONObject(i).getString("shareUrl");
                        JSONArray urlList = jsonArray.getJSONObject(i).getJSONObject("data").getJSONArray("urlList");
                        // Type 0 marks an entry with no voice URLs, and type 1 an entry whose
                        // urlList is stored in voiceList.
                        if (urlList.length() == 0) {
                            data.setType(0);
                        } else {
                            data.voiceList = urlList;
                            data.setType(1);
                        }

                        mLists.add(data);
                    }
                    // Load-more appended to the same mLists the adapter already holds, so a notify
                    // is enough; with no adapter yet the first-load branch builds one.
                    if (isUpTo && mAdapter != null) {//是否是上拉加载更多
                        //刷新数据
                        mListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //更新数据
                                mAdapter.notifyDataSetChanged();
                                //onRefreshComplete,告诉listview刷新数据完毕
                                mListView.onRefreshComplete();
                            }
                        }, 800);
                    } else {
                        // Pull-down: a new adapter is built after 800 ms, but only when the
                        // refreshed list is non-empty.
                        if (isRefresh) {//下拉刷新
                            if (jsonArray.length() == 0) {
                                MyDialog dialog = new MyDialog(SelectedActivity.this);
                                dialog.show(CommonUtil.noSelectVoice);
                                dialog.dismiss(2000);
                            }
                            if (mLists.size() > 0) {
                                mListView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAdapter = new MyVoiceAdapter2(mLists, SelectedActivity.this, SelectedActivity.this);
                                        mEnListView.setAdapter(mAdapter);
                                        mListView.onRefreshComplete();
                                    }
                                }, 800);
                            }
                        } else {
                            if (jsonArray.length() == 0) {
                                MyDialog dialog = new MyDialog(SelectedActivity.this);
                                dialog.show(CommonUtil.noSelectVoice);
                                dialog.dismiss(2000);
                            }
                            // First load, or load-more before any adapter exists: the adapter is
                            // built and set at once, without delay.
                            mAdapter = new MyVoiceAdapter2(mLists, SelectedActivity.this, SelectedActivity.this);
                            mEnListView.setAdapter(mAdapter);
                        }
                    }
                    // Reached only for code 0, so a failed or non-zero response leaves isRefresh
                    // as it was.
                    isRefresh = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
