/*
 * Shows a paged, pull-to-refresh list of voice posts for one device, fetched by POST from the
 * server. onCreate resolves the device id and requests page 1. The list listener then either
 * reloads page 1 from a header pull or asks for the next page from a footer pull. The MyVoiceInfo
 * callbacks parse each response into mLists and either build or notify the adapter. Paging state
 * is shared between the listener and the callbacks: page, isRefresh, isUpTo and isHaveMore. The
 * callbacks rely on these being set before each request is sent.
 */
package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.midou.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.Custom.Public.MyDialog;
import com.alnevan.midou.MenuFunction.activity.midouCircleActivity.CreateActivity;
import com.alnevan.midou.MenuFunction.bean.midouCircle.MiDouCircleData;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.untils.ToastUtil;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MidouMyVoiceActivity extends Activity {
    private TextView mBack;
    private LinearLayout mMAddMyVoice;
    private PullToRefreshListView mListView;
    private PullToRefreshListView listView;
    // 是否有更多数据
    private boolean isHaveMore;
    private ListView mEnListView;
    // 是否到达最低端
    private boolean isUpTo;
    // 是否刷新
    boolean isRefresh = false;
    // 序号
    private int page;
    /**
     * Sent as the deviceId parameter of every list request and passed to the create screen; it
     * stays null when neither stored source yields an id.
     */
    String deviceId;
    /**
     * Null until a response builds it; the success handler checks it for null to choose between
     * building a new adapter and notifying the existing one.
     */
    private MyVoiceAdapter mAdapter;
    // 存放数据
    List<MiDouCircleData> mLists = new ArrayList<MiDouCircleData>();

    private LinearLayout voice_activity;
    private ImageView mNoImageView;


    private LinearLayout mNo_result;
    int obserive;
    int first;
    private ArrayList<Object> list = new ArrayList<Object>();
    protected void onResume() {
        super.onResume();
        // The stored flag is read once and written back as "false", so each time it is set to
        // "true" it triggers a single list refresh on a later resume.
        String isUp = SharedPreUtil.getString(PushApplication.context, "isUp", null);
        if (isUp!=null&&isUp.equals("true")){
            // The 100 ms delay posts the refresh to run after onResume returns rather than inside
            // it.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    first = 1;
                    SharedPreUtil.putString(PushApplication.context,"isUp","false");
                    mListView.setRefreshing(true);
                }
            }, 100);
        }


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_activity);
        ActivityUtils.addActivity(this);
        // Every exit path must dismiss this dialog: the early return below, or either MyVoiceInfo
        // callback.
        MakeLoadingDialog.ShowDialog(this,"正在加载，请稍等...");
        initView();
        String ownID = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
        // The stored id is keyed by the user id plus "MIDOUID"; a value of 0 is treated as no
        // stored id, and the cached account json is used instead.
        int midouid = SharedPreUtil.getInt(PushApplication.context, ownID+"MIDOUID");
        if (midouid!=0){
            deviceId=midouid+"";
        }else {
            String myjson = SharedPreUtil.getString(PushApplication.context, CommonUtil.MY_JSON, null);
            // Any failure here (no cached json, missing keys, empty deviceList) is swallowed.
            // deviceId then stays null and the request below is not sent.
            try {
                JSONObject jsonObject = new JSONObject(myjson);
                JSONObject datas = jsonObject.getJSONObject("datas");
                JSONArray deviceList = datas.getJSONArray("deviceList");
                // Only the first device in the cached list is used.
                JSONObject midou = deviceList.getJSONObject(0);
                  int deviceId1 = midou.getInt("deviceId");
                deviceId= deviceId1 +"";
            }catch (Exception e){
                e.getStackTrace();
            }
        }
        if (deviceId == null) {
            MakeLoadingDialog.dismisDialog(this);
            return;
        }
//      请求服务器的数据
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("deviceId", deviceId);
        // The page number is appended to the URL, so this asks for page 1 while the page field
        // stays 0.
        new MyVoiceInfo().sendOkHttpPost(PushApplication.context, URLData.MY_VOICE_LIST + 1, params);

    }
//  初始化控件
    private void initView() {
        mNo_result = (LinearLayout) findViewById(R.id.no_result);
        mBack = (TextView) findViewById(R.id.tv_midou_listenerbaby_back);
        mMAddMyVoice = (LinearLayout) findViewById(R.id.ib_myvoice_add);
        mListView = (PullToRefreshListView) findViewById(R.id.voice_listview);
       mNoImageView = (ImageView) findViewById(R.id.no_more);
        // BOTH enables header pulls (reload) and footer pulls (next page), which the listener
        // tells apart.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setScrollingWhileRefreshingEnabled(true);
        final Button button = (Button) findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the create screen with this device as midouId, create mode "2" and an
                // empty photo list.
                Intent intent = new Intent(MidouMyVoiceActivity.this, CreateActivity.class);
                ArrayList<String> mPhotoListlist = new ArrayList<>();
                intent.putExtra("midouId",""+deviceId);
                intent.putExtra("create","2");
                intent.putStringArrayListExtra("photoList", mPhotoListlist);
                startActivity(intent);
            }
        });

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    //获得系统时间
                String label = DateUtils.formatDateTime(MidouMyVoiceActivity.this,
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                //判断是否到底，是否向上刷新
                if (refreshView.isShownHeader()) {
                    // A header pull starts paging over: page goes back to 0, isRefresh makes the
                    // response replace mLists, and isHaveMore is reset so footer pulls work again.
                    mNoImageView.setVisibility(View.GONE);
                    page = 0;
                    isRefresh = true;
                    isHaveMore = true;
                    mListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载");
                    mListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
                    mListView.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");
                    refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
                            "最后更新时间:" + label);
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("deviceId", deviceId);
                    new MyVoiceInfo().sendOkHttpPost(PushApplication.context, URLData.MY_VOICE_LIST + 1, params);

                } else if (refreshView.isShownFooter()) {
                    // 是否到达最低点
                    isUpTo = true;
                    isRefresh = false;
                    mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
                    mListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
                    mListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");

                    refreshView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(
                            "最后更新时间:" + label);

                    // 添加更多时，判断是否有更多的数据
                    if (isHaveMore) {
                        mNoImageView.setVisibility(View.GONE);
                        // Page 1 is loaded while page is still 0, so the first footer pull jumps
                        // to 2. Example: initial load (page 1), footer pull requests 2, next
                        // footer pull requests 3.
                        if (page == 0) {
                            page = page + 2;
                        } else {
                            page++;
                        }
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("deviceId", deviceId);
                        new MyVoiceInfo().sendOkHttpPost(PushApplication.context, URLData.MY_VOICE_LIST+page,params);
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + label);
                    } else {
                        // After a short page the footer pull sends no request; only the spinner is
                        // stopped and the end marker is shown.
                        LogUtil.d(PushApplication.context, "没有更多消息了");
                        mListView.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mListView.onRefreshComplete();
                                ToastUtil.showToast(PushApplication.context, "没有更多了");
                                mNoImageView.setVisibility(View.VISIBLE);
                            }
                        }, 500);
                    }

                } else {
                    // A refresh with neither header nor footer shown is handled like a header pull
                    // and reloads page 1.
                    mNoImageView.setVisibility(View.GONE);
                    page = 0;
                    isRefresh = true;
                    isHaveMore = true;
                    mListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载");
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("deviceId", deviceId);

                    new MyVoiceInfo().sendOkHttpPost(PushApplication.context, URLData.MY_VOICE_LIST + 1, params);


                }
            }
        });

        // The inner ListView receives the adapter; mListView only wraps it for the pull gestures.
        mEnListView = mListView.getRefreshableView();
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    /**
     * Each request uses a new instance. The callbacks read and change the activity's paging fields
     * rather than state of their own.
     */
    class MyVoiceInfo extends HttpManager2 {

        @Override
        public void handlerUrlFailse(Context context) {
            MakeLoadingDialog.dismisDialog(context);
            MakeLoadingDialogFail makeLoadingDialogFail = new MakeLoadingDialogFail(MidouMyVoiceActivity.this);
            makeLoadingDialogFail.show(CommonUtil.timeOUt);
            makeLoadingDialogFail.dismiss(2000);
            // A failed footer load gives back the page it used, so the next footer pull asks for
            // the same page again. Example: page 2 fails, page becomes 1, and the next pull goes
            // back to 2.
            if (isUpTo && !isRefresh && page > 0) {
                page--;
            }
            // The spinner is stopped when some items are already loaded or a reload was running.
            // On a failed first load it is left as it is.
            if (mLists.size() > 0 || isRefresh) {
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListView.onRefreshComplete();
                    }
                }, 800);
            }
        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            MakeLoadingDialog.dismisDialog(context);
            LogUtil.d(PushApplication.context,"我的留声返回的数据；"+jsonObject);
            // Runs on every success, even for a nonzero code, so an existing adapter is refreshed
            // and the spinner stopped 800 ms later.
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                        mListView.onRefreshComplete();
                    }
                }
            }, 800);
            try {
                int code = jsonObject.getInt("code");
                // Only code 0 changes the list; any other code leaves mLists and the adapter as
                // they were.
                if (code==0){
                    mNo_result.setVisibility(View.GONE);
                    JSONArray datas = jsonObject.getJSONArray("datas");
                    int length = datas.length();
                    // An empty page shows the no-voice dialog for 2 seconds, but the steps below
                    // still run, so a reload with no items still clears mLists.
                    if (length == 0){
                        MyDialog myDialog = new MyDialog(MidouMyVoiceActivity.this);
                        myDialog.show(CommonUtil.noVoice);
                        myDialog.dismiss(2000);
                    }
                    // The server is treated as returning at most 20 items per page; a shorter page
                    // marks the end. Example: 20 items keep footer loading on, 7 items turn it
                    // off.
                    if (datas.length() < 20) {
                        isHaveMore = false;
                    } else {
                        isHaveMore = true;
                    }
                    // A reload replaces the list, while a footer load appends to it.
                    if (isRefresh) {
                        mLists.clear();
                    }

                    // getString throws on a missing key. That ends the loop, items added before
                    // it stay in mLists, and the failure handler below tells the user.
                    for (int i = 0; i < datas.length(); i++) {
                        MiDouCircleData mCircleData = new MiDouCircleData();
                        mCircleData.id =datas.getJSONObject(i).getString("id");

                        //获取头像
                        mCircleData.avatar=datas.getJSONObject(i).getString("img");
                        mCircleData.user_id =datas.getJSONObject(i).getString("user_id");
                        mCircleData.create_time =datas.getJSONObject(i).getString("create_time");

                        mCircleData.create_time= datas.getJSONObject(i).getString("create_time");
                        mCircleData.description =datas.getJSONObject(i).getString("description" );
                        //设置图片
                        mCircleData.picImg=datas.getJSONObject(i).getJSONArray("imgs" );
                        mCircleData.shareUrl=datas.getJSONObject(i).getString("shareUrl" );
                        // The length of data.urlList sets the item type: 0 for a post with no
                        // voice, 1 for a post with voice, which also keeps the url list.
                        org.json.JSONArray jsonArray = datas.getJSONObject(i).getJSONObject("data").getJSONArray("urlList");
                        if (jsonArray.length()==0){
                            //0没语音
                            mCircleData.setType(0);
                        }else {
                            //1有语音
                            mCircleData.voiceList=jsonArray;
                            mCircleData.setType(1);
                        }
                        mLists.add(mCircleData);
                    }

                    // Load-more results reuse the existing adapter and only notify it of the
                    // change. isUpTo is not set back to false in this class, so every later
                    // response takes this branch once an adapter exists.
                    if (isUpTo && mAdapter != null) {
                        mListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyDataSetChanged();
                                mListView.onRefreshComplete();
                            }
                        }, 800);
                    } else if (isRefresh) {
                        if (mLists.size() > 0) {
                            mListView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mAdapter = new MyVoiceAdapter(mLists, MidouMyVoiceActivity.this,MidouMyVoiceActivity.this);
                                    mEnListView.setAdapter(mAdapter);
                                    mListView.onRefreshComplete();
                                }
                            }, 800);
                        }
                    } else {
                        // The first load, with isRefresh and isUpTo both false, builds the adapter
                        // at once, even when mLists is empty.
                        mAdapter = new MyVoiceAdapter(mLists, MidouMyVoiceActivity.this,MidouMyVoiceActivity.this);
                        mEnListView.setAdapter(mAdapter);
                    }
                    // Cleared so a later footer response is not treated as a reload and does not
                    // clear mLists.
                    isRefresh = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse error is reported the same way as a network failure.
                handlerUrlFailse(context);
            }

        }
    }
}
