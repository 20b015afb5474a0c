/*
 * Shows four grids of story items and a looping banner, all filled from one JSON response that is
 * cached in shared preferences under "beautifulSun". onCreateView sizes the grids from stored
 * screen values and wires item and "more" clicks. It then draws any cached response through
 * showBsunCache and fires a BeautifulSun request, whose success handler stores the fresh response
 * and rebuilds the same views from it. A pull on the scroll view sets the static isRefresh flag
 * and repeats the request, and the path that handles the result ends the refresh animation one
 * second later. The banner pager, its pages and its entries are static, so every instance of this
 * fragment shares them with the static banner click listener.
 */
package com.alnevan.midou.MenuFunction.activity.storyActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.example.midou.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.view.bannner.ADInfo;
import com.alnevan.midou.view.bannner.CycleViewPager;
import com.alnevan.midou.view.bannner.ViewFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFragment2 extends Fragment {
    /**
     * Each list backs one grid. The adapter is built on the list object itself, and the click
     * handler for that grid indexes the same list by grid position, so the list order must match
     * what the grid shows.
     */
    private List<WeakBean> mXiquList;
    private List<WeakBean> mXiangshengList;
    private List<WeakBean> mPingshuList;
    private List<WeakBean> mGequList;
    private List<WeakBean> mBannerList;

    /**
     * Static, so it is shared by all instances. It is true from a pull until a delayed completion
     * runnable resets it. It decides whether showBsunCache clears the first three lists, and
     * whether the handlers end the refresh animation and show a failure dialog.
     */
    private static boolean isRefresh = false;

    private PullToRefreshScrollView mScrollView;

    private ImageView mBanner;
    /**
     * Static so the static banner listener can check its cycle mode. Each onCreateView overwrites
     * it with the child fragment of the newly inflated layout.
     */
    private static CycleViewPager mCycleViewPager;
    private static DisplayMetrics mMetric;
    private ViewPager mOldVierPager;
    /**
     * Banner pages. After a parse it holds two more entries than infos, a copy of the last entry
     * in front and a copy of the first behind.
     */
    private static List<ImageView> views = new ArrayList<>();
    /**
     * Banner entries in response order. The banner listener reads ids from this list by position.
     */
    private static List<ADInfo> infos = new ArrayList<>();

    /**
     * handleMessage does nothing. The handler is passed to every request, and its queue is emptied
     * at the start of each pull.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The lists are created fresh on each view creation. The first cache parse therefore
        // starts from empty lists even though it clears them only during a refresh.
        mXiquList = new ArrayList<>();
        mXiangshengList = new ArrayList<>();
        mPingshuList = new ArrayList<>();
        mGequList = new ArrayList<>();
        mBannerList = new ArrayList<>();

        // Both values are read from shared preferences written elsewhere. Their difference is the
        // width given to every adapter and to each request.
        int widthPixels = SharedPreUtil.getInt(PushApplication.context, "widthPixels");
        int mI = SharedPreUtil.getInt(PushApplication.context, "mI");
        // Inflated without a parent. The grids' layout params still come from their own parents
        // inside this layout, which the height code below relies on.
        View v = inflater.inflate(R.layout.layout2, null);
        // 定义横幅轮播
        mCycleViewPager = (CycleViewPager) getChildFragmentManager()
                .findFragmentById(R.id.fragment_cycle_viewpager_content);
        // Looked up by id from the inflated layout.
        mBanner = (ImageView) v.findViewById(R.id.banner2);

        final GridView gridViewXiJu = (GridView) v
                .findViewById(R.id.gridViewXiju);
        final GridView gridViewXiangSheng = (GridView) v
                .findViewById(R.id.gridViewXiangSheng);
        final GridView gridViewPingShu = (GridView) v
                .findViewById(R.id.gridViewPingShu);
        final GridView gridViewGeQu = (GridView) v
                .findViewById(R.id.gridViewGeQu);

        // 去除GridView 的边框
        gridViewXiJu.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridViewXiangSheng.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridViewPingShu.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridViewGeQu.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // The params object is edited in place and then set back on its grid.
        ViewGroup.LayoutParams gridViewXiJuLayoutParams = gridViewXiJu.getLayoutParams();

        ViewGroup.LayoutParams gridViewXiangShengLayoutParams = gridViewXiangSheng.getLayoutParams();
        ViewGroup.LayoutParams gridViewPingShuLayoutParams = gridViewPingShu.getLayoutParams();
        ViewGroup.LayoutParams gridViewGeQuLayoutParams = gridViewGeQu.getLayoutParams();

        // The height is half the usable width minus 40, with integer division. For example,
        // widthPixels 1080 and mI 40 give (1080 - 40) / 2 - 40 = 480. A difference of 1041 also
        // gives 520 - 40 = 480.
        gridViewXiJuLayoutParams.height = (widthPixels - mI) / 2 - 40;
        gridViewXiangShengLayoutParams.height = (widthPixels - mI) / 2 - 40;
        gridViewPingShuLayoutParams.height = (widthPixels - mI) / 2 - 40;
        gridViewGeQuLayoutParams.height = (widthPixels - mI) / 2 - 40;

        // Setting the edited params back asks the grid for a new layout, so the new height takes
        // effect.
        gridViewXiJu.setLayoutParams(gridViewXiJuLayoutParams);
        gridViewXiangSheng.setLayoutParams(gridViewXiangShengLayoutParams);
        gridViewPingShu.setLayoutParams(gridViewPingShuLayoutParams);
        gridViewGeQu.setLayoutParams(gridViewGeQuLayoutParams);

        // Looks up the clicked item in mXiquList by grid position. The id is sent as a string
        // extra and Storytype is always "0". Before the activity starts, downLoadType "1" is
        // stored in shared preferences.
        gridViewXiJu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(getActivity(),
                        StoryTitleActivity2.class);
                // If the list is refilled without the grid getting a new adapter, this position
                // could point past the end of the list.
                int id2 = mXiquList.get(position).getId();
                intent.putExtra("Storytype", "0");
                intent.putExtra("id", id2 + "");
                intent.putExtra("title", mXiquList.get(position).getName());
                SharedPreUtil.putString(PushApplication.context, "downLoadType", "1");
                startActivity(intent);
            }
        });

        // Same steps as the first grid, but items come from mXiangshengList.
        gridViewXiangSheng
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        Intent intent = new Intent(getActivity(),
                                StoryTitleActivity2.class);
                        int id2 = mXiangshengList.get(position).getId();
                        intent.putExtra("Storytype", "0");
                        intent.putExtra("id", id2 + "");
                        intent.putExtra("title", mXiangshengList.get(position).getName());
                        SharedPreUtil.putString(PushApplication.context, "downLoadType", "1");
                        startActivity(intent);
                    }
                });

        // Same steps, reading mGequList. It is wired before the mPingshuList grid, but the order
        // does not matter because each listener touches only its own list.
        gridViewGeQu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(getActivity(),
                        StoryTitleActivity2.class);
                int id2 = mGequList.get(position).getId();
                intent.putExtra("Storytype", "0");
                intent.putExtra("id", id2 + "");
                intent.putExtra("title", mGequList.get(position).getName());
                SharedPreUtil.putString(PushApplication.context, "downLoadType", "1");
                startActivity(intent);
            }
        });

        // Same steps, reading mPingshuList.
        gridViewPingShu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(getActivity(),
                        StoryTitleActivity2.class);
                int id2 = mPingshuList.get(position).getId();
                intent.putExtra("Storytype", "0");
                intent.putExtra("id", id2 + "");
                intent.putExtra("title", mPingshuList.get(position).getName());
                SharedPreUtil.putString(PushApplication.context, "downLoadType", "1");
                startActivity(intent);
            }
        });


        // These are the four "more" rows, one above each grid.
        RelativeLayout xiquMore = (RelativeLayout) v.findViewById(R.id.xiqu_more);
        RelativeLayout xiangshengMore = (RelativeLayout) v.findViewById(R.id.xiangsheng_more);
        RelativeLayout pingshuMore = (RelativeLayout) v.findViewById(R.id.pingshu_more);
        RelativeLayout gequMore = (RelativeLayout) v.findViewById(R.id.gequ_more);

        // Each "more" row opens XiquActivity with its own key, "4" to "7", and its section title.
        xiquMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), XiquActivity.class);
                intent.putExtra("key", "4");
                intent.putExtra("title", "戏曲");
                startActivity(intent);
            }
        });
        xiangshengMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), XiquActivity.class);
                intent.putExtra("key", "5");
                intent.putExtra("title", "相声");
                startActivity(intent);
            }
        });
        pingshuMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), XiquActivity.class);
                intent.putExtra("key", "6");
                intent.putExtra("title", "评书");
                startActivity(intent);
            }
        });
        gequMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), XiquActivity.class);
                intent.putExtra("key", "7");
                intent.putExtra("title", "歌曲");
                startActivity(intent);
            }
        });

        // Returns null when no successful response has been stored yet. In that case only the
        // network request below fills the page.
        String cache = SharedPreUtil.getString(PushApplication.context, "beautifulSun", null);

        if (cache != null) {
            // The cache is drawn before the request is sent, so saved content shows at once and
            // the request's success handler replaces it later.
            showBsunCache(widthPixels, mI, gridViewXiJu, gridViewXiangSheng, gridViewPingShu, gridViewGeQu, gridViewXiJuLayoutParams, cache);
        }

        // It receives widthPixels - mI, the same width the cache path gives its adapters. The
        // constructor accepts mOldVierPager but does not store it.
        BeautifulSun sun = new BeautifulSun(widthPixels - mI, gridViewXiJu, gridViewXiangSheng, gridViewPingShu, gridViewGeQu, mOldVierPager, mHandler);
        // The request goes out with an empty parameter map. The result arrives in
        // handlerUrlSuccess or handlerUrlFailse.
        sun.sendHttpUtilsGet(PushApplication.context, URLData.BEAUTIFUL_SUN, new HashMap<String, String>());

        mScrollView = (PullToRefreshScrollView) v.findViewById(R.id.fragment2_scrollew);
        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Clears only what is queued on mHandler. The delayed completion runnables are
                // posted on mScrollView, so this call leaves them in place.
                mHandler.removeCallbacksAndMessages(null);
                // Current time of day, in abbreviated form, shown as the last-updated label.
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_ABBREV_ALL);
                // The three header labels are set again on every pull, before the new request is
                // sent.
                mScrollView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载");// 刷新时
                mScrollView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");// 刚下拉时，显示的提示
                mScrollView.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");// 下来达到一定距离时，显示的提示
                refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新时间:" + label);

                // Set before the request is sent, so whichever handler runs sees the refresh and
                // ends it.
                isRefresh = true;

                // A new request object is built for each pull, with the same grids and width as
                // the first one.
                BeautifulSun sun = new BeautifulSun(widthPixels - mI, gridViewXiJu, gridViewXiangSheng, gridViewPingShu, gridViewGeQu, mOldVierPager, mHandler);
                sun.sendHttpUtilsGet(PushApplication.context, URLData.BEAUTIFUL_SUN, new HashMap<String, String>());

            }
        });

        return v;
    }


    /**
     * Parses a stored response string. It only acts when code is 0. Entries 0 to 3 of "datas" fill
     * the four grids in order, and entry 4 fills the banner. The layout params argument is not
     * read.
     */
    public void showBsunCache(int widthPixels, int mI, GridView gridViewXiJu, GridView gridViewXiangSheng, GridView gridViewPingShu, GridView gridViewGeQu, ViewGroup.LayoutParams gridViewXiJuLayoutParams, String cache) {
        try {
            // A string that is not valid JSON throws at this point. The catch below then leaves
            // every view unchanged.
            JSONObject jsonObject = new JSONObject(cache);
            int code = jsonObject.getInt("code");
            if (code == 0) {
                JSONArray datas = jsonObject.getJSONArray("datas");
                JSONObject Xiquobject = datas.getJSONObject(0);
                JSONArray XiQudata = Xiquobject.getJSONArray("data");
                // Cleared only during a refresh. Outside one, these lists are the empty ones made
                // in onCreateView, so items are not doubled.
                if(isRefresh) {
                    mXiquList.clear();
                }
                for (int i = 0; i < XiQudata.length(); i++) {
                    JSONObject Xiqudataobjectobject = XiQudata
                            .getJSONObject(i);
                    // Each bean needs id, class_id, cover, title, description, user_id and first.
                    // A missing key throws and stops the whole parse, including the grids after
                    // this one.
                    WeakBean weekBean = new WeakBean();
                    weekBean.setId(Xiqudataobjectobject.getInt("id"));
                    weekBean.setClass_id(Xiqudataobjectobject
                            .getInt("class_id"));
                    weekBean.setCover(Xiqudataobjectobject
                            .getString("cover"));
                    weekBean.setName(Xiqudataobjectobject.getString("title"));
                    weekBean.setDescription(Xiqudataobjectobject
                            .getString("description"));
                    weekBean.setUser_id(Xiqudataobjectobject
                            .getInt("user_id"));
                    weekBean.setFirst(Xiqudataobjectobject
                            .getString("first"));
                    mXiquList.add(weekBean);
                }
                // A new adapter on the refilled list. The list's contents and the width decide
                // what the grid shows.
                OldSunAdapter weekPic = new OldSunAdapter(
                        mXiquList, widthPixels - mI, 3);
                gridViewXiJu.setAdapter(weekPic);


                if (isRefresh){
                    mXiangshengList.clear();
                }
                JSONObject Xiangshengobject = datas.getJSONObject(1);
                JSONArray xiangshengdata = Xiangshengobject
                        .getJSONArray("data");
                for (int x = 0; x < xiangshengdata.length(); x++) {
                    JSONObject XiangShengdataobjectobject = xiangshengdata
                            .getJSONObject(x);
                    WeakBean weekBean = new WeakBean();
                    weekBean.setId(XiangShengdataobjectobject
                            .getInt("id"));
                    weekBean.setClass_id(XiangShengdataobjectobject
                            .getInt("class_id"));
                    weekBean.setCover(XiangShengdataobjectobject
                            .getString("cover"));
                    weekBean.setName(XiangShengdataobjectobject
                            .getString("title"));
                    weekBean.setDescription(XiangShengdataobjectobject
                            .getString("description"));
                    weekBean.setUser_id(XiangShengdataobjectobject
                            .getInt("user_id"));
                    weekBean.setFirst(XiangShengdataobjectobject
                            .getString("first"));
                    mXiangshengList
                            .add(weekBean);
                }
                OldSunAdapter xiangshengAdapter = new OldSunAdapter(
                        mXiangshengList, widthPixels - mI,
                        3);
                gridViewXiangSheng.setAdapter(xiangshengAdapter);


                // The third entry of "datas" fills the mPingshuList grid, in the same way as the
                // two before it.
                JSONObject pingshuobject = datas.getJSONObject(2);
                JSONArray pingshudata = pingshuobject
                        .getJSONArray("data");
                if (isRefresh){
                    mPingshuList.clear();
                }
                for (int y = 0; y < pingshudata.length(); y++) {
                    JSONObject pingshudatadataobjectobject = pingshudata
                            .getJSONObject(y);
                    WeakBean weekBean = new WeakBean();
                    weekBean.setId(pingshudatadataobjectobject
                            .getInt("id"));
                    weekBean.setClass_id(pingshudatadataobjectobject
                            .getInt("class_id"));
                    weekBean.setCover(pingshudatadataobjectobject
                            .getString("cover"));
                    weekBean.setName(pingshudatadataobjectobject
                            .getString("title"));
                    weekBean.setDescription(pingshudatadataobjectobject
                            .getString("description"));
                    weekBean.setUser_id(pingshudatadataobjectobject
                            .getInt("user_id"));
                    weekBean.setFirst(pingshudatadataobjectobject
                            .getString("first"));
                    mPingshuList
                            .add(weekBean);
                }
                OldSunAdapter pingshuAdapter = new OldSunAdapter(
                        mPingshuList, widthPixels - mI,
                        3);
                gridViewPingShu.setAdapter(pingshuAdapter);


                JSONObject gequobject = datas.getJSONObject(3);
                JSONArray gequdata = gequobject.getJSONArray("data");
                // The fourth list is cleared on every call. The banner lists are also cleared here
                // and then cleared again before the banner loop.
                mGequList.clear();
                views.clear();
                infos.clear();
                for (int z = 0; z < gequdata.length(); z++) {
                    JSONObject gequdataobjectobject = gequdata
                            .getJSONObject(z);
                    WeakBean weekBean = new WeakBean();
                    weekBean.setId(gequdataobjectobject
                            .getInt("id"));
                    weekBean.setClass_id(gequdataobjectobject
                            .getInt("class_id"));
                    weekBean.setCover(gequdataobjectobject
                            .getString("cover"));
                    weekBean.setName(gequdataobjectobject
                            .getString("title"));
                    weekBean.setDescription(gequdataobjectobject
                            .getString("description"));
                    weekBean.setUser_id(gequdataobjectobject
                            .getInt("user_id"));
                    weekBean.setFirst(gequdataobjectobject
                            .getString("first"));
                    mGequList.add(weekBean);
                }
                OldSunAdapter geduAdater = new OldSunAdapter(
                        mGequList, widthPixels - mI, 3);
                gridViewGeQu.setAdapter(geduAdater);

                // The fifth entry of "datas" holds the banner items.
                JSONObject bannerobject = datas.getJSONObject(4);
                JSONArray bannerData = bannerobject.getJSONArray("data");
                mBannerList.clear();
                views.clear();
                infos.clear();
                // Maps address to url, detail to id and type to type. The two ints are turned into
                // decimal strings.
                for (int x = 0; x < bannerData.length(); x++) {
                    JSONObject bannerDataobject = bannerData.getJSONObject(x);

                    ADInfo info = new ADInfo();
                    info.setUrl(bannerDataobject.getString("address"));
                    info.setId(bannerDataobject.getInt("detail") + "");
                    info.setType(bannerDataobject.getInt("type") + "");
                    infos.add(info);
                }
                // Pages are wrapped for looping. Entries A, B and C give the pages C, A, B, C, A.
                // An empty banner array makes this get(-1) throw, and the catch then leaves the
                // pager as it was while the grids keep their new adapters.
                views.add(ViewFactory.getImageView(getActivity(), infos.get(infos.size() - 1).getUrl()));
                for (int i = 0; i < infos.size(); i++) {

                    views.add(ViewFactory.getImageView(getActivity(), infos.get(i).getUrl()));
                }
                views.add(ViewFactory.getImageView(getActivity(), infos.get(0).getUrl()));
                // Cycle mode is switched on before the data is set. The listener below acts only
                // while it is on.
                mCycleViewPager.setCycle(true);
                mCycleViewPager.setData(views, infos, mAdCycleViewListener);
                // The pager wheels only when there is more than one entry, so a single banner
                // stays still.
                if (infos.size() > 1) {
                    mCycleViewPager.setWheel(true);
                } else {
                    mCycleViewPager.setWheel(false);
                }
                mCycleViewPager.setTime(3500);
                mCycleViewPager.setIndicatorCenter();
                // Ends the refresh animation after 1000 and clears the flag there, not at once.
                if (isRefresh) {
                    mScrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mScrollView.onRefreshComplete();
                            isRefresh = false;
                        }
                    }, 1000);
                }
            }

        } catch (Exception e) {
            // Any error ends the parse here with no further action. Views that were already
            // updated keep their new adapters.
            e.getStackTrace();
        }
    }

    /**
     * Static because it is shared with the static pager. It reads infos and mCycleViewPager, so it
     * sees whatever the most recent parse stored.
     */
    private static CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

        @Override
        public void onImageClick(ADInfo info, int position, View imageView) {
            if (mCycleViewPager.isCycle()) {
                // The id comes from the static infos list at the clicked position. The type comes
                // from the info passed in.
                ADInfo info2 = infos.get(position);
                String type = info.getType();
                // Type was built from getInt, so it is always a decimal integer string and parsing
                // it cannot fail.
                int type1 = Integer.parseInt(type);
                // Type "0" sends a SearchStoryInfo request, and type "1" sends an EveryStory
                // request to the same URL. Any other type sends an EveryStory request to the
                // story-circle URL. Each request appends the id from info2.
                if (type.equals("0")) {
                    NewStoryActivity.SearchStoryInfo storyInfo = new NewStoryActivity.SearchStoryInfo(type1);
                    storyInfo.sendHttpUtilsGet(PushApplication.context, URLData.SEARCHSTORY_INFO + info2.getId(), new HashMap<String, String>());
                } else if (type.equals("1")) {
                    NewStoryActivity.EveryStory story = new NewStoryActivity.EveryStory(type1);
                    story.sendHttpUtilsGet(PushApplication.context, URLData.SEARCHSTORY_INFO + info2.getId(), new HashMap<String, String>());
                } else {
                    NewStoryActivity.EveryStory story = new NewStoryActivity.EveryStory(type1);
                    story.sendHttpUtilsGet(PushApplication.context, URLData.STORY_CIRCLE_STORY_INFO + info2.getId(), new HashMap<String, String>());
                }
            }

        }
    };

    /**
     * An inner class, not a static one, so its handlers can reach the fragment's lists,
     * mScrollView, isRefresh and getActivity(). It keeps its own references to the four grids and
     * to the width.
     */
    public class BeautifulSun extends HttpManager2 {

        private Handler mHandler;
        private GridView XiquGridView;
        private GridView xiangshengGridView;
        private GridView pingshuGridView;
        private GridView gequGridView;
        private int mWidthLength;


        /**
         * The widthPixels argument is already the usable width, widthPixels - mI, and becomes
         * mWidthLength for every adapter. oldVierPager is ignored.
         */
        public BeautifulSun(int widthPixels, GridView gridViewXiJu, GridView gridViewXiangSheng, GridView gridViewPingShu, GridView gridViewGeQu, ViewPager oldVierPager, Handler handler) {
            mWidthLength = widthPixels;
            XiquGridView = gridViewXiJu;
            xiangshengGridView = gridViewXiangSheng;
            pingshuGridView = gridViewPingShu;
            gequGridView = gridViewGeQu;
            mHandler = handler;
        }

        /**
         * Does nothing outside a refresh, so a failed first load keeps any cached content without
         * a message.
         */
        @Override
        public void handlerUrlFailse(Context context) {
            if(isRefresh){
                // After 1000 it ends the refresh animation, shows the failure dialog, dismisses it
                // after 1500 and clears the flag.
                mScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mScrollView.onRefreshComplete();
                        MakeLoadingDialogFail loadingDialog = new MakeLoadingDialogFail(getActivity());
                        loadingDialog.show("网络故障，请检查下网络");
                        loadingDialog.dismiss(1500);
                        isRefresh = false;
                    }
                }, 1000);
            }
        }

        /**
         * On code 0 caches the response, then rebuilds every grid and the banner with the same rules
         * as showBsunCache, except that all lists are always cleared first.
         */
        @Override
        public void handlerUrlSuccess(Context context, JSONObject data) {
            // Logs the whole response before it is parsed.
            LogUtil.d(PushApplication.context, "最美夕阳页面数据的返回：" + data);
            // The response is saved only when its code is 0, so a non-zero response keeps the
            // cached one.
            try {
                int code = data.getInt("code");
                if (code == 0) {
                    // The string form of the JSON is stored. showBsunCache parses it back on the
                    // next onCreateView.
                    SharedPreUtil.putString(PushApplication.context, "beautifulSun", data + "");

                    // All lists are emptied before parsing. If parsing stops partway, the
                    // remaining lists stay empty, and the catch below gives each grid a new
                    // adapter on them.
                    mPingshuList.clear();
                    mGequList.clear();
                    mXiangshengList.clear();
                    mBannerList.clear();
                    mXiquList.clear();
                    // Same layout as the cache path: entries 0 to 3 of "datas" fill the grids and
                    // entry 4 fills the banner.
                    JSONArray datas = data.getJSONArray("datas");
                    JSONObject Xiquobject = datas.getJSONObject(0);
                    JSONArray XiQudata = Xiquobject.getJSONArray("data");
                    mXiquList.clear();
                    for (int i = 0; i < XiQudata.length(); i++) {
                        JSONObject Xiqudataobjectobject = XiQudata
                                .getJSONObject(i);
                        WeakBean weekBean = new WeakBean();
                        weekBean.setId(Xiqudataobjectobject
                                .getInt("id"));
                        weekBean.setClass_id(Xiqudataobjectobject
                                .getInt("class_id"));
                        weekBean.setCover(Xiqudataobjectobject
                                .getString("cover"));
                        weekBean.setName(Xiqudataobjectobject
                                .getString("title"));
                        weekBean.setDescription(Xiqudataobjectobject
                                .getString("description"));
                        weekBean.setUser_id(Xiqudataobjectobject
                                .getInt("user_id"));
                        weekBean.setFirst(Xiqudataobjectobject
                                .getString("first"));
                        mXiquList.add(weekBean);
                    }
                    // mWidthLength equals widthPixels - mI from onCreateView, so these adapters
                    // are sized like the cache-path adapters.
                    OldSunAdapter weekPic = new OldSunAdapter(
                            mXiquList, mWidthLength, 3);
                    XiquGridView.setAdapter(weekPic);

                    mXiangshengList.clear();
                    JSONObject Xiangshengobject = datas.getJSONObject(1);
                    JSONArray xiangshengdata = Xiangshengobject
                            .getJSONArray("data");
                    for (int x = 0; x < xiangshengdata.length(); x++) {
                        JSONObject XiangShengdataobjectobject = xiangshengdata
                                .getJSONObject(x);
                        WeakBean weekBean = new WeakBean();
                        weekBean.setId(XiangShengdataobjectobject
                                .getInt("id"));
                        weekBean.setClass_id(XiangShengdataobjectobject
                                .getInt("class_id"));
                        weekBean.setCover(XiangShengdataobjectobject
                                .getString("cover"));
                        weekBean.setName(XiangShengdataobjectobject
                                .getString("title"));
                        weekBean.setDescription(XiangShengdataobjectobject
                                .getString("description"));
                        weekBean.setUser_id(XiangShengdataobjectobject
                                .getInt("user_id"));
                        weekBean.setFirst(XiangShengdataobjectobject
                                .getString("first"));
                        mXiangshengList.add(weekBean);
                    }
                    OldSunAdapter xiangshengAdapter = new OldSunAdapter(
                            mXiangshengList, mWidthLength, 3);
                    xiangshengGridView.setAdapter(xiangshengAdapter);


                    // Entry 2 fills the mPingshuList grid. A missing field throws here, which
                    // leaves this list and the ones after it empty.
                    JSONObject pingshuobject = datas.getJSONObject(2);
                    JSONArray pingshudata = pingshuobject
                            .getJSONArray("data");
                    mPingshuList.clear();
                    for (int y = 0; y < pingshudata.length(); y++) {
                        JSONObject pingshudatadataobjectobject = pingshudata
                                .getJSONObject(y);
                        WeakBean weekBean = new WeakBean();
                        weekBean.setId(pingshudatadataobjectobject
                                .getInt("id"));
                        weekBean.setClass_id(pingshudatadataobjectobject
                                .getInt("class_id"));
                        weekBean.setCover(pingshudatadataobjectobject
                                .getString("cover"));
                        weekBean.setName(pingshudatadataobjectobject
                                .getString("title"));
                        weekBean.setDescription(pingshudatadataobjectobject
                                .getString("description"));
                        weekBean.setUser_id(pingshudatadataobjectobject
                                .getInt("user_id"));
                        weekBean.setFirst(pingshudatadataobjectobject
                                .getString("first"));
                        mPingshuList.add(weekBean);
                    }
                    OldSunAdapter pingshuAdapter = new OldSunAdapter(
                            mPingshuList, mWidthLength, 3);
                    pingshuGridView.setAdapter(pingshuAdapter);


                    // Entry 3 fills the mGequList grid, with the same fields as the other grids.
                    JSONObject gequobject = datas.getJSONObject(3);
                    JSONArray gequdata = gequobject.getJSONArray("data");
                    mGequList.clear();
                    for (int z = 0; z < gequdata.length(); z++) {
                        JSONObject gequdataobjectobject = gequdata
                                .getJSONObject(z);
                        WeakBean weekBean = new WeakBean();
                        weekBean.setId(gequdataobjectobject
                                .getInt("id"));
                        weekBean.setClass_id(gequdataobjectobject
                                .getInt("class_id"));
                        weekBean.setCover(gequdataobjectobject
                                .getString("cover"));
                        weekBean.setName(gequdataobjectobject
                                .getString("title"));
                        weekBean.setDescription(gequdataobjectobject
                                .getString("description"));
                        weekBean.setUser_id(gequdataobjectobject
                                .getInt("user_id"));
                        weekBean.setFirst(gequdataobjectobject
                                .getString("first"));
                        mGequList.add(weekBean);
                    }
                    OldSunAdapter geduAdater = new OldSunAdapter(
                            mGequList, mWidthLength, 3);
                    gequGridView.setAdapter(geduAdater);

                    // Unlike the cache path, the banner lists are cleared only here.
                    JSONObject bannerobject = datas.getJSONObject(4);
                    JSONArray bannerData = bannerobject.getJSONArray("data");
                    mBannerList.clear();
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
                    // Same wrapping as the cache path, so n entries give n + 2 pages. An empty
                    // banner array throws here and is handled by the catch.
                    views.add(ViewFactory.getImageView(getActivity(), infos.get(infos.size() - 1).getUrl()));
                    for (int i = 0; i < infos.size(); i++) {

                        views.add(ViewFactory.getImageView(getActivity(), infos.get(i).getUrl()));
                    }
                    views.add(ViewFactory.getImageView(getActivity(), infos.get(0).getUrl()));
                    mCycleViewPager.setCycle(true);
                    mCycleViewPager.setData(views, infos, mAdCycleViewListener);
                    if (infos.size() > 1) {
                        mCycleViewPager.setWheel(true);
                    } else {
                        mCycleViewPager.setWheel(false);
                    }
                    mCycleViewPager.setTime(3500);
                    mCycleViewPager.setIndicatorCenter();

                    // The refresh ends here once this point has been reached. A parse error that
                    // stops earlier ends it through the failure handler instead.
                    if (isRefresh) {
                        mScrollView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mScrollView.onRefreshComplete();
                                isRefresh = false;
                            }
                        }, 1000);
                    }
                } else {
                    // A non-zero code is handled like a network failure, so during a refresh it
                    // ends the animation and shows the dialog.
                    handlerUrlFailse(context);
                }
            } catch (Exception e) {
                // Any parse error, including an empty banner array, lands here after the lists
                // have been cleared.
                e.printStackTrace();
                // The grids are set again on their lists, so none keeps showing items that an
                // emptied list no longer holds.
                XiquGridView.setAdapter(new OldSunAdapter(mXiquList, mWidthLength, 3));
                xiangshengGridView.setAdapter(new OldSunAdapter(mXiangshengList, mWidthLength, 3));
                pingshuGridView.setAdapter(new OldSunAdapter(mPingshuList, mWidthLength, 3));
                gequGridView.setAdapter(new OldSunAdapter(mGequList, mWidthLength, 3));
                // Ends any pending refresh through the failure path, and shows the dialog if one
                // was in progress.
                handlerUrlFailse(context);
            }

        }
    }
}
