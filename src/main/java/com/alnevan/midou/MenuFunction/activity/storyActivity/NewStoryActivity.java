/*
 * Shows a two-page story home screen: a tab bar over a pager that cannot be swiped, where the
 * first page fills two grids and a banner carousel from a cached JSON response and then from a
 * network request. onCreate has to run first, because it fills the static fields that the nested
 * fragment, the request handlers and the banner listener read: screen metrics, side margin, the
 * three lists and mActivity. HappyYungYear parses the feed response into weeKList, mXiaobianList
 * and infos, caches it under "happyChild", and drives the shared isRefresh flag and
 * pull-to-refresh view. Taps on weekly items and banners send a detail request through
 * SearchStoryInfo or EveryStory, whose success handlers open ToPlayerStroyActivity; recommendation
 * taps open it directly from list data. A 401 reply to any of these requests clears the stored
 * login and goes to the login screen.
 */
package com.alnevan.midou.MenuFunction.activity.storyActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.example.midou.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.untils.SoundWav.Dp2Px;
import com.alnevan.midou.view.bannner.ADInfo;
import com.alnevan.midou.view.bannner.CycleViewPager;
import com.alnevan.midou.view.bannner.ViewFactory;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosts the tab bar and the pager. Most state is held in static fields so the static nested
 * fragment and request classes can reach the activity, its views and its lists without holding a
 * reference to it.
 */
public class NewStoryActivity extends FragmentActivity {
    /**
     * Tab titles. The length of this array sizes mBtnTabs and is the page count returned by
     * MyPagerAdapter.getCount, so a new title needs a matching fragment in mFragmentList, or
     * getItem will index past the end of the list.
     */
    private String[] addresses = {
            "快乐童年",
            "最美夕阳",
    };
    /**
     * Only indices 0 and 1 are filled, both in onCreate; the click and page listeners compare
     * against these exact instances.
     */
    private TextView mBtnTabs[] = new TextView[addresses.length];///设置标题栏的数组
    private TabWidget mTabWidget;
    /**
     * Swiping is turned off in onCreate, so pages change only through mBtnTabs clicks or the
     * TabLayout.
     */
    private CustomViewPager mViewPager;
    private TabLayout mTab_layout;
    private PagerAdapter mPagerAdapter;

    private List<Fragment> mFragmentList; // 列表里面是两个fragment

    private static YoungPagerAdapter mYoungPagerAdapter;
    /**
     * Set in MyFragment.onCreateView; the HappyYungYear handlers use it to end the pull-to-refresh
     * animation, so it must be assigned before any feed response arrives.
     */
    private static PullToRefreshScrollView scrollew;
    /**
     * Time of the last accepted grid tap, shared by both grids: a tap on either grid within 600 ms
     * of the previous accepted tap is ignored.
     */
    private static long mlastTime;

    /**
     * Recreated in each onCreate and refilled by showCacheData and HappyYungYear; the weekly grid
     * click handler reads it by the tapped position.
     */
    public static List<WeakBean> weeKList;//周故事列表
    private static List<WeakBean> mXiaobianList;//小编推荐列表
    private static List<WeakBean> mBannerList;//轮播图列表
    /**
     * Story type of the last tapped weekly item, sent as the "collectionStory" extra by
     * SearchStoryInfo and EveryStory. The banner listener declares its own local String type, so
     * banner taps leave this value unchanged, and it is 0 until a weekly item is tapped.
     */
    private static int type;
    /**
     * Filled in onCreate from the default display; MyFragment reads widthPixels from it to size
     * the grids.
     */
    private static DisplayMetrics mMetric;
    /**
     * Set in onCreate and used as the context for starting activities and showing dialogs from the
     * static nested classes.
     */
    public static Activity mActivity;
    /**
     * True from the start of a pull-to-refresh until the refresh indicator is closed.
     * HappyYungYear reads it to choose between notifying the existing adapters and creating new
     * ones, and to decide whether to end the refresh.
     */
    private static boolean isRefresh = false;
    private static CycleViewPager mCycleViewPager;
    /**
     * Banner image views passed to mCycleViewPager. The list holds two extra padding entries
     * beyond infos, and both lists are cleared and rebuilt on each parse.
     */
    private static List<ImageView> views = new ArrayList<ImageView>();
    /**
     * Banner data. The position passed to onImageClick is used as an index into this list.
     */
    private static List<ADInfo> infos = new ArrayList<ADInfo>();
    /**
     * 32 dp converted to pixels in onCreate (about 96 px on a 3.0-density screen). It is
     * subtracted from the screen width to get the content width given to the grid adapters.
     */
    private static int mI;//两边的Magin
    private static ImageView banner;
    /**
     * Adapter for the recommendation grid. Once created, it is reused by HappyYungYear through
     * notifyDataSetChanged instead of being replaced.
     */
    private static weekAdapter mXiaobainadapter;


    private static final String TAG = "AndroidDemos.SlideTabs3";
    /**
     * Adapter for the weekly grid. On a refresh HappyYungYear notifies it if it exists; on a
     * normal load it replaces it.
     */
    private static weekAdapter mWeekPic;

    long lasttime = System.currentTimeMillis();
    int clicknum = 0;

    /*
	轮播图点击事件
	 */

    private static CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

        // position indexes infos, and positions outside it are ignored. The type string picks the
        // request: "0" sends SearchStoryInfo to the story-detail URL, "1" sends EveryStory to the
        // same URL, "2" sends EveryStory to the circle-story URL, and any other value sends
        // nothing. Each request passes Storytype 1. Unlike a grid tap, no loading dialog is shown
        // and there is no 600 ms tap check.
        @Override
        public void onImageClick(ADInfo info, int position, View imageView) {
            if (position >= 0 && position < infos.size()) {
                ADInfo adInfo = infos.get(position);
                String type = adInfo.getType();
                Integer.parseInt(type);

                // Logs the banner's story id and address through LogUtil.
                LogUtil.d(PushApplication.context, "故事ID：" + adInfo.getId());
                LogUtil.d(PushApplication.context, "故事URL：" + adInfo.getUrl());

                if (type.equals("0")) {
                    new SearchStoryInfo(1).sendHttpUtilsGet(PushApplication.context, URLData.SEARCHSTORY_INFO + adInfo.getId(), new HashMap<String, String>());

                } else if (type.equals("1")) {
                    new EveryStory(1).sendHttpUtilsGet(PushApplication.context, URLData.SEARCHSTORY_INFO + adInfo.getId(), new HashMap<String, String>());

                } else if (type.equals("2")) {
                    new EveryStory(1).sendHttpUtilsGet(PushApplication.context, URLData.STORY_CIRCLE_STORY_INFO + adInfo.getId(), new HashMap<String, String>());

                } else if (type.equals("5")) {
                }

            }

        }

    };


    /**
     * Creation order matters. The first-run guide is shown once, the static metrics, margin and
     * lists are set before the pager creates MyFragment, and the manual tab views and the
     * TabLayout are both wired to the same pager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_story);
        // The "storyFirst" flag is written before the guide starts, so the guide opens only on the
        // first visit, even if the user leaves it early.
        boolean aBoolean = SharedPreUtil.getBoolean(PushApplication.context, "storyFirst", false);
        if (!aBoolean) {
            SharedPreUtil.putBoolean(PushApplication.context, "storyFirst", true);
            Intent intent = new Intent(NewStoryActivity.this, StoryGuidPagerActivity.class);
            startActivity(intent);
            // getParent() is called here, so this activity is expected to run embedded in a parent
            // activity. The zero animations remove the transition into the guide.
            getParent().overridePendingTransition(0, 0);
        }
        // Registers this activity so that ActivityUtils.finishAllActivity, called on a 401 reply,
        // includes it.
        ActivityUtils.addActivity(this);
        mActivity = this;
        mI = Dp2Px.dip2px(NewStoryActivity.this, 32);/*左右两边的边距*/
        // The margin is also stored under the "mI" key in shared preferences.
        SharedPreUtil.putInt(PushApplication.context, "mI", mI);
        mMetric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mMetric);

        // New list objects are created on every onCreate. This must happen before
        // MyFragment.onCreateView, which clears and fills them.
        weeKList = new ArrayList<>();
        mXiaobianList = new ArrayList<>();
        mBannerList = new ArrayList<>();

        mTabWidget = (TabWidget) findViewById(R.id.tabWidget1);
        mTabWidget.setDividerDrawable(null);

        mTabWidget.setStripEnabled(false);
        // Tab 0 starts in the selected color 0xABCD0500 and tab 1 in the unselected color
        // 0xB0000000. mTabClickListener and mPageChangeListener swap the same pair of colors.
        mBtnTabs[0] = new TextView(this);
        mBtnTabs[0].setFocusable(true);
        mBtnTabs[0].setText(addresses[0]);
        mBtnTabs[0].setTextColor(0xABCD0500);
        mBtnTabs[0].setTextSize(15);
        mBtnTabs[0].setGravity(Gravity.CENTER);
        mTabWidget.addView(mBtnTabs[0]);
        mBtnTabs[0].setOnClickListener(mTabClickListener);

        mBtnTabs[1] = new TextView(this);
        mBtnTabs[1].setFocusable(true);
        mBtnTabs[1].setText(addresses[1]);
        mBtnTabs[1].setTextColor(0xB0000000);
        mBtnTabs[1].setTextSize(15);
        mTabWidget.addView(mBtnTabs[1]);
        mBtnTabs[1].setGravity(Gravity.CENTER);
        mBtnTabs[1].setOnClickListener(mTabClickListener);

        mViewPager = (CustomViewPager) findViewById(R.id.viewPager1);
        // With scrolling turned off, a horizontal swipe does not change pages.
        mViewPager.setNoScroll(true);///让viewpager滑动不可用

        // The fragments are listed in the same order as addresses, so index 0 is the first tab and
        // index 1 the second.
        mFragmentList = new ArrayList<Fragment>();
        mFragmentList.add(new MyFragment());
        mFragmentList.add(new MyFragment2());
        mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), mFragmentList);
        mViewPager.setAdapter(mPagerAdapter);
        // Keeps the TabWidget highlight and the tab colors in step when the page changes by any
        // route, including TabLayout taps.
        mViewPager.setOnPageChangeListener(mPageChangeListener);

        mTabWidget.setCurrentTab(0);

        mTab_layout = (TabLayout) findViewById(R.id.tab_layout);
        mTab_layout.addTab(mTab_layout.newTab().setText("快乐童年"));
        mTab_layout.addTab(mTab_layout.newTab().setText("最美夕阳"));
        mTab_layout.setupWithViewPager(mViewPager);
        mTab_layout.setTabMode(TabLayout.MODE_FIXED);
        mTab_layout.getTabAt(0).setText("快乐童年");
        mTab_layout.getTabAt(1).setText("最美夕阳");


    }


    /**
     * Back does not finish the activity: it sends the task to the background and starts the home
     * screen, then returns true so the key is consumed. All other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(false);
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * First page. It shows the cached feed at once, then requests fresh data and handles taps on
     * both grids, the banner, the "more" links and the shortcut entries. It relies on the static
     * fields that NewStoryActivity.onCreate sets.
     */
    public static class MyFragment extends Fragment {
        private ViewPager mViewPager;
        private LinearLayout llContainer;
        private ViewPager mYoungViewPager;



        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            }
        };

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The layout holds the pull-to-refresh scroll view, the two grids, the banner fragment
            // and the link areas looked up below.
            View v = inflater.inflate(R.layout.layout, null);
            scrollew = (PullToRefreshScrollView) v.findViewById(R.id.fragment1_scrollew);
            scrollew.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            // The banner is a child fragment declared in the inflated layout, so it is looked up
            // through getChildFragmentManager after inflation.
            mCycleViewPager = (CycleViewPager) getChildFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
            banner = (ImageView) v.findViewById(R.id.banner1);
            GridView gridViewzhou = (GridView) v.findViewById(R.id.gridViewzhou);
            GridView gridViewxiaobian = (GridView) v.findViewById(R.id.gridViewzhou2);
            gridViewzhou.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridViewxiaobian.setSelector(new ColorDrawable(Color.TRANSPARENT));

            //设置本布局的高度
            ViewGroup.LayoutParams params1 = gridViewxiaobian.getLayoutParams();
            ViewGroup.LayoutParams params = gridViewzhou.getLayoutParams();//因为两个一样的尺寸所以就用代表1/1了
            int widthPixels = mMetric.widthPixels;
            SharedPreUtil.putInt(PushApplication.context, "widthPixels", widthPixels);

            // Grid height is half the content width minus 40 px. For example, width 1080 and mI 96
            // give (1080 - 96) / 2 - 40 = 452. Both grids are given the same params object.
            params.height = (widthPixels - mI) / 2 - 40;
            params1.height = (widthPixels - mI) / 2 - 40;
            gridViewxiaobian.setLayoutParams(params);
            gridViewzhou.setLayoutParams(params);

            //缓存数据
            String happyChild = SharedPreUtil.getString(PushApplication.context, "happyChild", null);
            if (happyChild != null) {
                showCacheData(gridViewzhou, gridViewxiaobian, params, widthPixels, happyChild, llContainer);
            }

            //网络请求数据
            HttpManager2 manager = new HappyYungYear((widthPixels - mI), gridViewzhou, gridViewxiaobian, mYoungViewPager, llContainer, mHandler, mCycleViewPager);
            manager.sendHttpUtilsGet(PushApplication.context, URLData.HAPPY_YOUNG_YEAR, new HashMap<String, String>());

            // After the 600 ms tap check, shows a loading dialog that the request handler
            // dismisses on success or failure. Type 0 uses SearchStoryInfo(1), type 1 uses
            // EveryStory(1), and any other type t uses EveryStory(t) against the circle-story URL.
            // For example, an item of type 2 sends Storytype "2" and collectionStory "2".
            gridViewzhou.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    long mCurrentTime = System.currentTimeMillis();
                    if ((mCurrentTime - mlastTime) > 600) {
                        mlastTime = mCurrentTime;

                        MakeLoadingDialog.ShowDialog(mActivity, "");
                        // position indexes weeKList directly, since the grid adapter was built
                        // over that list.
                        WeakBean bean = weeKList.get(position);
                        type = bean.getType();
                        if (type == 0) {
                            HttpManager2 manager = new SearchStoryInfo(1);
                            manager.sendHttpUtilsGet(PushApplication.context, URLData.SEARCHSTORY_INFO + bean.getId(), new HashMap<String, String>());

                        } else if (type == 1) {
                            HttpManager2 manager = new EveryStory(1);
                            manager.sendHttpUtilsGet(PushApplication.context, URLData.SEARCHSTORY_INFO + bean.getId(), new HashMap<String, String>());
                        } else {
                            HttpManager2 manager = new EveryStory(type);
                            manager.sendHttpUtilsGet(PushApplication.context, URLData.STORY_CIRCLE_STORY_INFO + bean.getId(), new HashMap<String, String>());
                        }
                    }
                }
            });

            // A recommendation tap sends no request. The player is opened from the list entry
            // itself, with Storytype "1" and collectionStory "0".
            gridViewxiaobian.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NoDoubleClickUtils.isDoubleClick();
                    long mCurrentTime = System.currentTimeMillis();
                    if ((mCurrentTime - mlastTime) > 600) {
                        mlastTime = mCurrentTime;
                        Intent intent = new Intent(mActivity, ToPlayerStroyActivity.class);
                        WeakBean bean = mXiaobianList.get(position);
                        intent.putExtra("cover", bean.getCover());
                        intent.putExtra("address", bean.getAddress());
                        intent.putExtra("description", bean.getDescription());
                        intent.putExtra("name", bean.getName());
                        intent.putExtra("num", bean.getId() + ""); //传参数的时候一定要传string类型的
                        intent.putExtra("Storytype", 1 + "");
                        intent.putExtra("collectionStory", 0 + "");
                        mActivity.startActivity(intent);
                    }
                }
            });

            RelativeLayout week_more1 = (RelativeLayout) v.findViewById(R.id.week_more1);
            // Opens WeekStroyMoreActivity; xiaobian_more below opens RecommendActivity the same
            // way.
            week_more1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, WeekStroyMoreActivity.class);
                    startActivity(intent);
                }
            });

            RelativeLayout xiaobian_more = (RelativeLayout) v.findViewById(R.id.xiaobian_more);
            xiaobian_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, RecommendActivity.class);
                    startActivity(intent);
                }
            });

            RelativeLayout storyShare = (RelativeLayout) v.findViewById(R.id.storyShare);
            RelativeLayout marvellousClass = (RelativeLayout) v.findViewById(R.id.marvellousClass);
            RelativeLayout rel_cloun_collection = (RelativeLayout) v.findViewById(R.id.rel_cloun_collection);
            // The three shortcut areas open StoryShareActivity, SearchStoryActivity and
            // CloudActivity.
            storyShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentShare = new Intent(mActivity, StoryShareActivity.class);
                    startActivity(intentShare);
                }
            });
            marvellousClass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent1 = new Intent(mActivity, SearchStoryActivity.class);
                    startActivity(intent1);
                }
            });
            rel_cloun_collection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //我的收藏
                    Intent intent = new Intent(mActivity, CloudActivity.class);
                    startActivity(intent);
                }
            });

            //添加刷新
            scrollew.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
                // Sets the loading labels, with the current time formatted in abbreviated form as
                // the last-updated text, then sends the same feed request as the first load.
                @Override
                public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                    String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);

                    // 给刷新界面设置刷新标志
                    scrollew.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载");
                    scrollew.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
                    scrollew.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");
                    refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新时间:" + label);
                    // Must be set before the request is sent, so the response handler reuses the
                    // adapters and closes the refresh indicator; on failure, the failure handler
                    // shows the network message.
                    isRefresh = true;
                    HttpManager2 manager = new HappyYungYear((widthPixels - mI), gridViewzhou, gridViewxiaobian, mYoungViewPager, llContainer, mHandler, mCycleViewPager);
                    manager.sendHttpUtilsGet(PushApplication.context, URLData.HAPPY_YOUNG_YEAR, new HashMap<String, String>());
                }
            });

            return v;
        }

        /**
         * Parses the cached JSON, which has the same shape as the network reply: datas[0] is the
         * weekly list, datas[1] the recommendations and datas[2] the banner, each under a "data"
         * array. The sections are applied in that order, so an exception partway through, caught
         * and logged at the end, leaves the earlier sections applied and the later ones unchanged.
         * Only a code of 0 is shown.
         */
        public void showCacheData(GridView gridViewzhou, GridView gridViewxiaobian, ViewGroup.LayoutParams params, int widthPixels, String happyChild, LinearLayout llContainer) {
            try {
                JSONObject jsonObject = new JSONObject(happyChild);
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    // 1.周故事
                    JSONArray datas = jsonObject.getJSONArray("datas");
                    JSONObject weeKobject = datas.getJSONObject(0);

                    JSONArray weekdata = weeKobject.getJSONArray("data");
                    weeKList.clear();
                    for (int i = 0; i < weekdata.length(); i++) {
                        JSONObject weekdataobjectobject = weekdata.getJSONObject(i);
                        WeakBean weekBean = new WeakBean();
                        weekBean.setName(weekdataobjectobject.getString("name"));
                        weekBean.setCover(weekdataobjectobject.getString("cover"));
                        weekBean.setId(weekdataobjectobject.getInt("id"));
                        weekBean.setType(weekdataobjectobject.getInt("type"));
                        weeKList.add(weekBean);
                    }

                    if (isRefresh) {
                        // Builds a new weekly adapter over the refilled weeKList, using the
                        // content width widthPixels - mI.
                        mWeekPic = new weekAdapter(weeKList, widthPixels - mI, 3);
                        gridViewzhou.setAdapter(mWeekPic);
                    } else {
                        mWeekPic = new weekAdapter(weeKList, widthPixels - mI, 3);
                        gridViewzhou.setAdapter(mWeekPic);
                    }

                    // 2.小编推荐
                    JSONObject xiaobianobject = datas.getJSONObject(1);

                    JSONArray xiaobiandata = xiaobianobject.getJSONArray("data");
                    // Cleared before parsing because the list is static and shared with the
                    // network handler, which fills it the same way.
                    mXiaobianList.clear();
                    for (int y = 0; y < xiaobiandata.length(); y++) {
                        JSONObject xiaobiandataobject = xiaobiandata.getJSONObject(y);
                        WeakBean xiaobainBean = new WeakBean();
                        xiaobainBean.setName(xiaobiandataobject.getString("name"));
                        xiaobainBean.setCover(xiaobiandataobject.getString("cover"));
                        xiaobainBean.setId(xiaobiandataobject.getInt("id"));
                        xiaobainBean.setAlumb_id(xiaobiandataobject.getInt("album_id"));
                        xiaobainBean.setCollect_number(xiaobiandataobject.getInt("collect_number"));
                        xiaobainBean.setClass_id(xiaobiandataobject.getInt("class_id"));
                        xiaobainBean.setDuration(xiaobiandataobject.getInt("duration"));
                        xiaobainBean.setAddress(xiaobiandataobject.getString("address"));
                        xiaobainBean.setDescription(xiaobiandataobject.getString("description"));
                        xiaobainBean.setPlay_num(xiaobiandataobject.getInt("play_number"));
                        xiaobainBean.setGrade(xiaobiandataobject.getInt("grade"));
                        xiaobainBean.setMidouplay_number(xiaobiandataobject.getInt("midouplay_number"));
                        xiaobainBean.setUser_id(xiaobiandataobject.getInt("user_id"));
                        xiaobainBean.setFirst(xiaobiandataobject.getString("first"));
                        xiaobainBean.setComment_number(xiaobiandataobject.getInt("comment_number"));
                        mXiaobianList.add(xiaobainBean);
                    }
                    if (isRefresh) {
                        mXiaobainadapter = new weekAdapter(mXiaobianList, widthPixels - mI, 3);
                        gridViewxiaobian.setAdapter(mXiaobainadapter);
                    } else {
                        mXiaobainadapter = new weekAdapter(mXiaobianList, widthPixels - mI, 3);
                        gridViewxiaobian.setAdapter(mXiaobainadapter);
                    }
                    // 3.轮播图
                    JSONObject bannerobject = datas.getJSONObject(2);
                    JSONArray bannerData = bannerobject.getJSONArray("data");
                    // Both banner lists are cleared together, so that views stays aligned with
                    // infos.
                    views.clear();
                    infos.clear();

                    for (int x = 0; x < bannerData.length(); x++) {
                        JSONObject bannerDataobject = bannerData.getJSONObject(x);
                        ADInfo info = new ADInfo();
                        info.setUrl(bannerDataobject.getString("address"));
                        info.setId(bannerDataobject.getInt("detail") + "");
                        info.setType(bannerDataobject.getInt("type") + "");
                        infos.add(info);
                    }

                    // With infos [A, B, C], views becomes [C, A, B, C, A], five entries. If the
                    // banner array is empty, infos.get(-1) throws here and the catch below logs
                    // it.
                    views.add(ViewFactory.getImageView(mActivity, infos.get(infos.size() - 1).getUrl()));
                    for (int i = 0; i < infos.size(); i++) {
                        views.add(ViewFactory.getImageView(mActivity, infos.get(i).getUrl()));
                    }
                    views.add(ViewFactory.getImageView(mActivity, infos.get(0).getUrl()));

                    mCycleViewPager.setCycle(true);

                    // The static mAdCycleViewListener is passed so that banner clicks resolve
                    // against infos.
                    mCycleViewPager.setData(views, infos, NewStoryActivity.mAdCycleViewListener);
                    if (views.size() > 1) {
                        mCycleViewPager.setWheel(true);
                    } else {
                        mCycleViewPager.setWheel(false);
                    }

                    //设置轮播时间
                    mCycleViewPager.setTime(3500);
                    //设置圆点指示图标组居中显示
                    mCycleViewPager.setIndicatorCenter();
                    // The pull indicator is closed and isRefresh cleared after a delay of 1000 ms.
                    if (isRefresh) {
                        scrollew.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollew.onRefreshComplete();
                                isRefresh = false;
                            }
                        }, 1000);
                    }
                }
            } catch (Exception e) {
                LogUtil.d(PushApplication.context, "快乐童年缓存异常：" + e);
                e.getStackTrace();
            }
        }
    }


    /**
     * Serves the fragments built in onCreate in list order. getItem needs the list, which only the
     * two-argument constructor sets, and getCount comes from addresses.length, so the list must
     * hold at least that many fragments.
     */
    private class MyPagerAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> mframents;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public MyPagerAdapter(FragmentManager fm, List<Fragment> framents) {
            super(fm);
            mframents = framents;
        }

        @Override
        public Fragment getItem(int position) {
            return mframents.get(position);
        }

        @Override
        public int getCount() {
            return addresses.length;
        }
    }


    /**
     * Compares the clicked view by identity with the two tab TextViews, moves the pager to the
     * matching page, gives the clicked tab the selected color and clears the background of the
     * other tab.
     */
    private View.OnClickListener mTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mBtnTabs[0]) {
                mViewPager.setCurrentItem(0);
                mBtnTabs[0].setTextColor(0xABCD0500);
                mBtnTabs[1].setTextColor(0xB0000000);
                mBtnTabs[1].setBackground(null);
            } else if (v == mBtnTabs[1]) {
                mViewPager.setCurrentItem(1);
                mBtnTabs[0].setTextColor(0xB0000000);
                mBtnTabs[1].setTextColor(0xABCD0500);
                mBtnTabs[0].setBackground(null);
            }
        }

    };

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // Moves the TabWidget highlight to position and repeats the color swap of
        // mTabClickListener. Any position other than 0 is treated as the second tab.
        @Override
        public void onPageSelected(int position) {
            mTabWidget.setCurrentTab(position);
            if (position == 0) {
                mViewPager.setCurrentItem(0);
                mBtnTabs[0].setTextColor(0xABCD0500);
                mBtnTabs[1].setTextColor(0xB0000000);
                mBtnTabs[1].setBackground(null);

            } else {
                mViewPager.setCurrentItem(1);
                mBtnTabs[0].setTextColor(0xB0000000);
                mBtnTabs[1].setTextColor(0xABCD0500);
                mBtnTabs[0].setBackground(null);
            }
        }
    };


    /**
     * 快乐童年的网络请求
     */

    public static class HappyYungYear extends HttpManager2 {
        private ViewPager mViewPager;
        private LinearLayout llContainer;
        private Handler mHandler;
        CycleViewPager mCycleViewPager;
        private GridView mGridView;
        private GridView mGridView2;
        /**
         * Static, so each new request overwrites it for all instances. It holds the content width
         * that HappyYungYear passes when it creates adapters.
         */
        public static int mWidthLength;

        /**
         * Private, so only code inside NewStoryActivity can create it; MyFragment creates one on
         * the first load and on each refresh.
         */
        private HappyYungYear(int widthlength, GridView gridView, GridView gridView2, ViewPager viewPager, LinearLayout linearLayout, Handler mHandler, CycleViewPager cycleViewPager) {
            this.mWidthLength = widthlength;
            this.mGridView = gridView;
            this.mGridView2 = gridView2;
            this.mViewPager = viewPager;
            this.llContainer = linearLayout;
            this.mHandler = mHandler;
            this.mCycleViewPager = cycleViewPager;
        }

        /**
         * Acts only during a pull-to-refresh: after 1000 ms it closes the indicator, shows the
         * network failure message for 1500 ms and clears isRefresh. A failed first load shows
         * nothing and leaves any cached content on screen.
         */
        @Override
        public void handlerUrlFailse(final Context context) {
            if (isRefresh) {
                scrollew.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollew.onRefreshComplete();
                        MakeLoadingDialogFail loadingDialogFail = new MakeLoadingDialogFail(mActivity);
                        loadingDialogFail.show("请检查网络是否可用！");
                        loadingDialogFail.dismiss(1500);
                        isRefresh = false;
                    }
                }, 1000);
            }
        }

        /**
         * On code 0 it empties the lists, caches the raw reply, then applies the weekly list, the
         * recommendations and the banner in that order. On 401 it clears the login and goes to the
         * login screen. Other codes change nothing.
         */
        @Override
        public void handlerUrlSuccess(final Context context, JSONObject jsonObject) {
            LogUtil.d(PushApplication.context, "快乐童年页面数据的返回：" + jsonObject);
            try {
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    weeKList.clear();
                    mXiaobianList.clear();
                    mBannerList.clear();
                    // The raw response is cached only when its code is 0, so an error response
                    // does not replace cached data. showCacheData only shows data when the code is 0.
                    SharedPreUtil.putString(PushApplication.context, "happyChild", jsonObject + "");
                    // 1.周故事
                    JSONArray datas = jsonObject.getJSONArray("datas");
                    JSONObject weeKobject = datas.getJSONObject(0);

                    JSONArray weekdata = weeKobject.getJSONArray("data");

                    if (isRefresh) {
                        weeKList.clear();
                    }
                    for (int i = 0; i < weekdata.length(); i++) {
                        JSONObject weekdataobjectobject = weekdata.getJSONObject(i);
                        WeakBean weekBean = new WeakBean();
                        weekBean.setName(weekdataobjectobject.getString("name"));
                        weekBean.setCover(weekdataobjectobject.getString("cover"));
                        weekBean.setId(weekdataobjectobject.getInt("id"));
                        weekBean.setType(weekdataobjectobject.getInt("type"));
                        weeKList.add(weekBean);
                    }

                    // On a refresh, the existing adapter, built over the same static weeKList that
                    // was just refilled, is notified; a new one is created only if none exists
                    // yet. A normal load always sets a new adapter on the grid.
                    if (isRefresh) {
                        if (mWeekPic != null) {
                            mWeekPic.notifyDataSetChanged();
                        } else {
                            mWeekPic = new weekAdapter(weeKList, mWidthLength, 3);
                            mGridView.setAdapter(mWeekPic);
                        }

                    } else {
                        mWeekPic = new weekAdapter(weeKList, mWidthLength, 3);
                        mGridView.setAdapter(mWeekPic);
                    }


                    // 2.小编推荐
                    JSONObject xiaobianobject = datas.getJSONObject(1);

                    JSONArray xiaobiandata = xiaobianobject.getJSONArray("data");

                    mXiaobianList.clear();

                    for (int y = 0; y < xiaobiandata.length(); y++) {
                        JSONObject xiaobiandataobject = xiaobiandata.getJSONObject(y);
                        WeakBean xiaobainBean = new WeakBean();
                        xiaobainBean.setName(xiaobiandataobject.getString("name"));
                        xiaobainBean.setCover(xiaobiandataobject.getString("cover"));
                        xiaobainBean.setId(xiaobiandataobject.getInt("id"));
                        xiaobainBean.setAlumb_id(xiaobiandataobject.getInt("album_id"));
                        xiaobainBean.setCollect_number(xiaobiandataobject.getInt("collect_number"));
                        xiaobainBean.setClass_id(xiaobiandataobject.getInt("class_id"));
                        xiaobainBean.setDuration(xiaobiandataobject.getInt("duration"));
                        xiaobainBean.setAddress(xiaobiandataobject.getString("address"));
                        xiaobainBean.setDescription(xiaobiandataobject.getString("description"));
                        xiaobainBean.setPlay_num(xiaobiandataobject.getInt("play_number"));
                        xiaobainBean.setGrade(xiaobiandataobject.getInt("grade"));
                        xiaobainBean.setMidouplay_number(xiaobiandataobject.getInt("midouplay_number"));
                        xiaobainBean.setUser_id(xiaobiandataobject.getInt("user_id"));
                        xiaobainBean.setFirst(xiaobiandataobject.getString("first"));
                        xiaobainBean.setComment_number(xiaobiandataobject.getInt("comment_number"));
                        mXiaobianList.add(xiaobainBean);
                    }
                    // The recommendation adapter is reused whenever it exists, refresh or not, so
                    // the grid's adapter is set only once, on the load where the adapter is first
                    // created.
                    if (isRefresh && mXiaobainadapter != null) {
                        mXiaobainadapter.notifyDataSetChanged();
                    } else {
                        if (mXiaobainadapter != null) {
                            mXiaobainadapter.notifyDataSetChanged();
                        } else {
                            mXiaobainadapter = new weekAdapter(mXiaobianList, mWidthLength, 3);
                            mGridView2.setAdapter(mXiaobainadapter);
                        }
                    }
                    // 3.轮播图
                    JSONObject bannerobject = datas.getJSONObject(2);
                    JSONArray bannerData = bannerobject.getJSONArray("data");
                    views.clear();
                    infos.clear();

                    for (int x = 0; x < bannerData.length(); x++) {
                        JSONObject bannerDataobject = bannerData.getJSONObject(x);
                        ADInfo info = new ADInfo();
                        info.setUrl(bannerDataobject.getString("address"));
                        info.setId(bannerDataobject.getInt("detail") + "");
                        info.setType(bannerDataobject.getInt("type") + "");
                        infos.add(info);
                    }
                    // The same padding as in showCacheData: views is infos.size() + 2, the last
                    // slide first and the first slide last. An empty banner array throws here, and
                    // the catch below ends any running refresh.
                    views.add(ViewFactory.getImageView(mActivity, infos.get(infos.size() - 1).getUrl()));
                    for (int i = 0; i < infos.size(); i++) {
                        views.add(ViewFactory.getImageView(mActivity, infos.get(i).getUrl()));
                    }
                    views.add(ViewFactory.getImageView(mActivity, infos.get(0).getUrl()));

                    // Cycling is enabled only when there are two or more banners; with one banner
                    // it is off.
                    if (infos.size() > 1) {
                        mCycleViewPager.setCycle(true);
                    } else {
                        mCycleViewPager.setCycle(false);
                    }

                    // Click positions from the carousel index infos, which was rebuilt just above.
                    mCycleViewPager.setData(views, infos, mAdCycleViewListener);
                    if (views.size() > 1) {
                        mCycleViewPager.setWheel(true);
                    } else {
                        mCycleViewPager.setWheel(false);
                    }

                    //设置轮播时间
                    mCycleViewPager.setTime(3500);
                    //设置圆点指示图标组居中显示
                    mCycleViewPager.setIndicatorCenter();

                    // As in showCacheData, the indicator closes and isRefresh clears 1000 ms after
                    // a successful refresh.
                    if (isRefresh) {
                        scrollew.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollew.onRefreshComplete();
                                isRefresh = false;
                            }
                        }, 1000);
                    }
                } else if (code == 401) {
                    // token值失效
                    SharedPreUtil.putString(PushApplication.context, "nologin", "24");
                    // Stores "24" under "nologin", removes the stored user id and token, and
                    // starts the login screen by its action string, then sets CommonUtil.CHECK to
                    // false and CommonUtil.isout to true, but only when the mActivity read through
                    // a new LoginActivity instance is null. finishAllActivity then runs in either
                    // case; this activity registered itself with ActivityUtils in onCreate.
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);
                    LoginActivity loginActivity = new LoginActivity();
                    if (loginActivity.mActivity == null) {
                        // An implicit intent, so it resolves only if an activity declares this
                        // action in its intent filter.
                        Intent intent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
                        mActivity.startActivity(intent);

                        CommonUtil.CHECK = false;
                        CommonUtil.isout = true;
                    }
                    ActivityUtils.finishAllActivity();
                }
            } catch (Exception e) {
                // Any parse error ends a running refresh at once, without the 1000 ms delay used
                // on success.
                e.getStackTrace();
                if (isRefresh) {
                    scrollew.onRefreshComplete();
                    isRefresh = false;
                }

            }
        }

    }

    /**
     * Handles the story-detail reply for weekly items of type 0 and banners of type "0". On code 0
     * it opens the player with the fields from "datas". Storytype comes from mType, and
     * collectionStory comes from the static type of the last tapped weekly item.
     */
    public static class SearchStoryInfo extends HttpManager2 {
        /**
         * Sent as the "Storytype" extra; callers in this document always pass 1.
         */
        public int mType;

        public SearchStoryInfo(int Type) {
            this.mType = Type;
        }

        @Override
        public void handlerUrlSuccess(final Context context, JSONObject jsonObject) {
            // Dismissed first, so the loading dialog closes even when the reply has an error code
            // or fails to parse.
            MakeLoadingDialog.dismisDialog(context);
            LogUtil.d(PushApplication.context, "找故事故事详情的返回：" + jsonObject);
            try {
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    Intent intent = new Intent(mActivity, ToPlayerStroyActivity.class);
                    JSONObject datas = jsonObject.getJSONObject("datas");
                    String cover = datas.getString("cover");
                    String address = datas.getString("address");
                    String description = datas.getString("description");
                    String name = datas.getString("name");
                    int id = datas.getInt("id");

                    intent.putExtra("cover", cover);
                    intent.putExtra("address", address);
                    intent.putExtra("description", description);
                    intent.putExtra("name", name);
                    intent.putExtra("num", id + "");
                    intent.putExtra("Storytype", mType + "");
                    intent.putExtra("collectionStory", type + "");


                    // mActivity is used instead of the callback context, so the player opens from
                    // this screen whichever context the request was sent with.
                    mActivity.startActivity(intent);
                } else if (code == 401) {
                    // token值失效
                    SharedPreUtil.putString(PushApplication.context, "nologin", "24");
                    // Same 401 handling as in HappyYungYear: the stored user id and token are
                    // removed before the login screen opens.
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);
                    LoginActivity loginActivity = new LoginActivity();
                    if (loginActivity.mActivity == null) {
                        Intent intent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
                        mActivity.startActivity(intent);

                        CommonUtil.CHECK = false;
                        CommonUtil.isout = true;
                    }
                    ActivityUtils.finishAllActivity();
                }
            } catch (Exception e) {
                e.getStackTrace();
            }
        }

        @Override
        public void handlerUrlFailse(final Context context) {
            // A failed request only closes the loading dialog; no message is shown.
            MakeLoadingDialog.dismisDialog(context);
        }

    }

    /**
     * 每日推荐的方法
     */
    public static class EveryStory extends HttpManager2 {
        /**
         * Sent as "Storytype". Weekly taps pass 1 for type 1 and the item's own type otherwise;
         * banner taps pass 1.
         */
        public int mType;

        public EveryStory(int Type) {
            this.mType = Type;
        }

        @Override
        public void handlerUrlFailse(Context context) {
            // As in SearchStoryInfo, failure only closes the loading dialog.
            MakeLoadingDialog.dismisDialog(context);
        }

        @Override
        public void handlerUrlSuccess(final Context context, JSONObject jsonObject) {
            // Logs the reply before closing the dialog. Apart from that order and the log text,
            // the success path is the same as SearchStoryInfo's, so changes to the player extras
            // are needed in both.
            LogUtil.d(PushApplication.context, "每日故事详情的返回：" + jsonObject);
            MakeLoadingDialog.dismisDialog(context);
            try {
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    Intent intent = new Intent(mActivity, ToPlayerStroyActivity.class);
                    JSONObject datas = jsonObject.getJSONObject("datas");
                    String cover = datas.getString("cover");
                    String address = datas.getString("address");
                    String description = datas.getString("description");
                    String name = datas.getString("name");
                    int id = datas.getInt("id");

                    intent.putExtra("cover", cover);
                    intent.putExtra("address", address);
                    intent.putExtra("description", description);
                    intent.putExtra("name", name);
                    intent.putExtra("num", id + "");
                    intent.putExtra("Storytype", mType + "");

                    // Like SearchStoryInfo, this sends the static type of the last tapped weekly
                    // item, which is 0 until one is tapped.
                    intent.putExtra("collectionStory", type + "");


                    mActivity.startActivity(intent);
                } else if (code == 401) {
                    // token值失效
                    SharedPreUtil.putString(PushApplication.context, "nologin", "24");
                    // On 401, the stored user id and token are removed, the login screen opens
                    // when LoginActivity's mActivity is null, and all registered activities are
                    // then finished.
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);
                    LoginActivity loginActivity = new LoginActivity();
                    if (loginActivity.mActivity == null) {
                        Intent intent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
                        mActivity.startActivity(intent);
                        CommonUtil.CHECK = false;
                        CommonUtil.isout = true;
                    }
                    ActivityUtils.finishAllActivity();
                }
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }
}
