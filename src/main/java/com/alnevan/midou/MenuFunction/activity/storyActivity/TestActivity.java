/*
 * Shows a pull-to-refresh list over a default background image. onCreate loads the layout,
 * registers the activity with ActivityUtils and reads the user id and token from preferences. On
 * each resume, onResume checks the isUp preference. When it is "true", the list is shown in place
 * of the background, and half a second later the flag is reset and a refresh is started.
 */
package com.alnevan.midou.MenuFunction.activity.storyActivity;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.midou.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.MenuFunction.adapter.midouCircleAdapter.MiDouCircleAdapter;
import com.alnevan.midou.MenuFunction.bean.midouCircle.MiDouCircleData;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TestActivity extends Activity {


    PullToRefreshListView midou_circle_list;
    MiDouCircleAdapter adapter;
    View view;

    List<MiDouCircleData> mLists = new ArrayList<MiDouCircleData>();
    String token;
    String userId;

    int page;
    boolean isRefresh = false;
    private int clean;
    ImageView midou_circle_phone;
    SimpleDateFormat sf = null;

    private boolean isUpTo;

    private ListView mMListView;
    private ImageView mNoImageView;
    private ImageView mDefbg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        ActivityUtils.addActivity(this);
        midou_circle_list = (PullToRefreshListView) findViewById(R.id.midou_circle_list);
        mDefbg = (ImageView) findViewById(R.id.voice_def);

        //    从配置文件中读取userId,token;
        userId = SharedPreUtil.getString(getApplicationContext(),
                CommonUtil.USER_ID, null);
        token = SharedPreUtil.getString(getApplicationContext(),
                CommonUtil.TOKEN, null);
        LogUtil.d(PushApplication.context, "userID:" + userId);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.refreshFriend");
        intentFilter.setPriority(Integer.MAX_VALUE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        //判断是 保存数据的地方是不是有值（不是null）
        String up = SharedPreUtil.getString(PushApplication.context, "isUp", null);
        //在不为null的情况下，判断是不是“true”
        if (up != null && up.equals("true")) {
            //显示列表并触发刷新
            midou_circle_list.setVisibility(View.VISIBLE);
            mDefbg.setVisibility(View.GONE);

            // The flag is reset to "false" before the refresh starts, so later resumes skip the
            // refresh until isUp is set to "true" again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //重置标记后刷新
                    SharedPreUtil.putString(PushApplication.context, "isUp", "false");
                    midou_circle_list.setRefreshing(true);
                }
            }, 500);
        }

    }



}
