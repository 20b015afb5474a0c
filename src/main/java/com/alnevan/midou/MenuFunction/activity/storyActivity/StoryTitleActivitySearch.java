/*
 * Shows the stories of one album or story circle in a list, lets the user pick several of them,
 * and sends the picks either to a bound device or to a cloud collection. onCreate reads the intent
 * and saved preferences, then init fires one list request whose handler fills mLists, wires row
 * taps and only then creates the adapter. A multi-select mode is toggled by the top button:
 * isOpen, the button label, the adapter's show flag and the header and footer panels switch
 * together, while mapHash and the counter text track which stories are picked. The download
 * handler on code 0, and the collection handler on any parsed reply, toggle the adapter flag and
 * call SecondShow to leave that mode.
 */
package com.alnevan.midou.MenuFunction.activity.storyActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.Custom.Public.MyDialog;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.MenuFunction.bean.storyBean.StoryTitleData;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.view.AnimTools;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so the back, multi-select, download and collection views
 * all share one onClick that switches on the view id.
 */
public class StoryTitleActivitySearch extends FragmentActivity implements View.OnClickListener {

    ListView listview;
    /**
     * Created only in the list handler after a code 0 reply; isShow and isSelect dereference it,
     * so they must not run before that reply arrives.
     */
    StoryTitleAdapterSearch adapter;
    Button story_title_btn;
    LinearLayout bottom_relative, tou_relative;
    RelativeLayout title_back_relativelayout, download_relative;
    TextView story_title_txt, num_txt;
    CheckBox oval_iconfont_title;
    private RelativeLayout cloud_relative;
    /**
     * Album or circle id from the intent extra id; it is sent as the albumId query value for type
     * 0 and appended to the circle URL for other types.
     */
    String id;
    boolean isFalse = true;
    String token, userId;
    String title;
    /**
     * True while the header and footer panels are open for multi-select; it flips together with
     * the button label, and the row tap handler reads that label rather than this flag.
     */
    boolean isOpen = false;
    /**
     * Time of the last row tap that started a detail request; it starts at 0, so the first tap
     * always passes the 600 ms check.
     */
    long lastTime;
    String[] storyIds;
    //存放故事的列表
    private List<StoryTitleData> mLists;
    //存放多选的故事
    private Map<String, Object> mapHash;
    private String id1;
    private String title1;
    /**
     * Value of the Storytype extra; "0" selects the search endpoints and a flat datas array, any
     * other value the circle endpoints and a nested datas.data array.
     */
    private String storytype;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.story_title_layout);
        ActivityUtils.addActivity(this);
        //获得Type
        storytype = getIntent().getStringExtra("Storytype");
        LogUtil.d(PushApplication.context, "故事type：" + storytype);
        listview = (ListView) findViewById(R.id.listview);

        // Both collections start empty; mLists grows only in the list handler, and mapHash is
        // cleared on each mode change.
        mapHash = new HashMap<>();
        mLists = new ArrayList<>();

        SharedPreferences sp_A = getSharedPreferences("loginUI", Context.MODE_PRIVATE);
        userId = sp_A.getString("userId", "");
        token = sp_A.getString("token", "");
        SharedPreferences preferences = getSharedPreferences("story_fragment_A", Context.MODE_PRIVATE);
        id = getIntent().getStringExtra("id");
        LogUtil.d(PushApplication.context, "跳转后的故事专辑ID：" + id);
        // The saved title from story_fragment_A is read here but only shown when the intent
        // carries no title extra.
        title = preferences.getString("title", "");
        Intent intent = getIntent();
        id1 = intent.getStringExtra("id");
        title1 = intent.getStringExtra("title");
        init();
    }

    /**
     * Binds views, collapses both panels, starts the list request behind a loading dialog and
     * installs the select-all handlers; it runs once, from onCreate.
     */
    private void init() {
        // 多选
        story_title_btn = (Button) findViewById(R.id.story_title_btn);
        //首选的隐藏与显示
        bottom_relative = (LinearLayout) findViewById(R.id.bottom_relative);
        tou_relative = (LinearLayout) findViewById(R.id.tou_relative);
        // Header and footer start with height 0 so the list fills the screen until multi-select is
        // opened.
        ViewGroup.LayoutParams layTop = tou_relative.getLayoutParams();
        layTop.height = 0;
        tou_relative.setLayoutParams(layTop);
        //进入的时候头布局和尾布局隐藏
        ViewGroup.LayoutParams layBottom = bottom_relative.getLayoutParams();
        layBottom.height = 0;
        bottom_relative.setLayoutParams(layBottom);
        //返回的按钮
        title_back_relativelayout = (RelativeLayout) findViewById(R.id.title_back_relativelayout);
        //下载到宝贝
        download_relative = (RelativeLayout) findViewById(R.id.download_relative);
        //title
        story_title_txt = (TextView) findViewById(R.id.story_title_txt);
        //多选时已经选择的故事数量
        num_txt = (TextView) findViewById(R.id.num_txt);
        //全选的CheckBox
        oval_iconfont_title = (CheckBox) findViewById(R.id.oval_iconfont_title);
//        云收藏
        cloud_relative = (RelativeLayout) findViewById(R.id.cloud_relative);
        // 点击进入的时候数据回显
        if (title1 != null) {
            story_title_txt.setText(title1);
        } else {
            story_title_txt.setText(title);
        }
        // This map feeds only the circle request; the search request gets albumId as a separate
        // argument with an empty map.
        Map<String, Object> map = new HashMap<String, Object>();
        if (id1 != null) {
            map.put("albumId", id);
        } else {
            map.put("albumId", id);
        }
        // Dismissed by the list request's failure handler, after a code 0 response once the
        // adapter is set, on any other code except 401, or on a parse error.
        MakeLoadingDialog.ShowDialog(this, "正在加载，请稍等...");
        //判断跳转到详情页的方式传递的是专辑ID还是故事ID
        if (storytype.equals("0")) {
            // With type "0" the id goes as the albumId parameter to the search URL, and the reply
            // carries datas as a plain array.
            StoryTitleInterFace request = new StoryTitleInterFace();
            Map<String, Object> map1 = new HashMap<String, Object>();
            request.sendHttpUtilsGet3(PushApplication.context, URLData.SEARCHSTORYTITLE, "albumId", id, map1);
        } else {
            StoryTitleInterFace request = new StoryTitleInterFace();
            // Any other type appends the id to the circle URL, and the reply nests the story array
            // under datas.data.
            request.sendHttpUtilsGet(PushApplication.context, URLData.STORY_CICYCLE_INFO + id, map);
        }

        setOnClick();
        //点击checkbox
        oval_iconfont_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox toggles itself before its click listener runs, so this reads the
                // state the user just chose.
                boolean isChecked = oval_iconfont_title.isChecked();
                // The adapter's select flag is switched first so the redrawn rows show every box
                // checked or cleared.
                isSelect(isChecked);
                if (isChecked) {
                    // Select all sets the counter to the list size and rebuilds mapHash from
                    // scratch, one key per story; for ids 12 and 15 the keys are 12id and 15id
                    // holding 12 and 15. Ids that repeat share one key, so mapHash can hold fewer
                    // entries than the counter shows.
                    num_txt.setText(mLists.size() + "");
                    if (mapHash.size() > 0) {
                        mapHash.clear();
                    }
                    listview.setClickable(false);
                    for (int i = 0; i < mLists.size(); i++) {
                        StoryTitleData bean = mLists.get(i);
                        bean.setIschange(true);
                        mapHash.put(bean.getId() + "id", bean.getId());
                    }
                } else {
                    // Clear all resets each bean's flag, empties the selection and puts the
                    // counter back to 0.
                    for (int i = 0; i < mLists.size(); i++) {
                        StoryTitleData bean = mLists.get(i);
                        bean.setIschange(false);
                    }
                    if (mapHash.size() > 0) {
                        mapHash.clear();
                    }
                    num_txt.setText("0");
                    listview.setClickable(true);
                }

            }
        });
        oval_iconfont_title.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                oval_iconfont_title.setChecked(isChecked);
            }
        });

    }

    /**
     * Routes the four action views to this activity's onClick.
     */
    private void setOnClick() {
        story_title_btn.setOnClickListener(this);
        title_back_relativelayout.setOnClickListener(this);
        download_relative.setOnClickListener(this);
        cloud_relative.setOnClickListener(this);
    }

    /**
     * Toggles the multi-select panels without touching the adapter's show flag, so callers flip
     * that first with isShow; with an empty list it only shows a short notice and changes nothing.
     */
    private void SecondShow() {
        if (mLists.size() == 0) {
            MakeLoadingDialogFail fail = new MakeLoadingDialogFail(StoryTitleActivitySearch.this);
            fail.show("该故事集还没有故事！");
            fail.dismiss(2000);
        } else {
            // Closing collapses both panels, pins their heights to 0, removes the list's top
            // margin and restores the 多选 label, then clears every bean flag, the header checkbox,
            // the counter and mapHash so the next session starts empty.
            if (isOpen == true) {
                AnimTools.anim(tou_relative, 160, 0, 250);
                AnimTools.anim(bottom_relative, 160, 0, 250);
                ViewGroup.LayoutParams layTop = tou_relative.getLayoutParams();
                layTop.height = 0;
                tou_relative.setLayoutParams(layTop);
                ViewGroup.LayoutParams layBottom = bottom_relative.getLayoutParams();
                layBottom.height = 0;
                bottom_relative.setLayoutParams(layBottom);
                RelativeLayout.LayoutParams layList = (RelativeLayout.LayoutParams) listview
                        .getLayoutParams();
                layList.setMargins(0, 0, 0, 0);
                listview.setLayoutParams(layList);
                story_title_btn.setText("多选");
                isOpen = false;
                isSelect(false);
                for (int i = 0; i < mLists.size(); i++) {
                    StoryTitleData bean = mLists.get(i);
                    bean.setIschange(false);
                }
                oval_iconfont_title.setChecked(false);
                num_txt.setText("0");
                if (mapHash.size() > 0) {
                    mapHash.clear();
                }
                LogUtil.d(PushApplication.context, "map集合的长度------：" + mapHash.size());
            } else {
                // Opening animates both panels open, pushes the list down with a top margin of 100
                // and relabels the button 完成, which row taps read to switch from opening details
                // to toggling selection.
                AnimTools.anim(tou_relative, 0, 160, 250);
                AnimTools.anim(bottom_relative, 0, 160, 250);
                RelativeLayout.LayoutParams layList = (RelativeLayout.LayoutParams) listview
                        .getLayoutParams();
                layList.setMargins(0, 100, 0, 0);
                listview.setLayoutParams(layList);
                story_title_btn.setText("完成");
                isOpen = true;
                // Opening always starts from an empty selection.
                if (mapHash.size() > 0) {
                    mapHash.clear();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_relativelayout:
                finish();
                break;
            case R.id.story_title_btn:
                // isShow needs the adapter built by the list handler; with an empty list only a
                // notice appears and neither the adapter nor the panels toggle.
                if (mLists.size() == 0) {
                    MakeLoadingDialogFail fail = new MakeLoadingDialogFail(StoryTitleActivitySearch.this);
                    fail.show("该故事集还没有故事！");
                    fail.dismiss(2000);
                } else {
                    // The adapter's show flag flips first and the panels then follow isOpen, as in
                    // SecondShow, except that closing here does not set the panel heights to 0
                    // directly.
                    isShow();
                    if (isOpen == true) {
                        AnimTools.anim(tou_relative, 160, 0, 250);
                        AnimTools.anim(bottom_relative, 160, 0, 250);
                        RelativeLayout.LayoutParams layList = (RelativeLayout.LayoutParams) listview
                                .getLayoutParams();
                        layList.setMargins(0, 0, 0, 0);
                        listview.setLayoutParams(layList);
                        story_title_btn.setText("多选");

                        oval_iconfont_title.setChecked(false);
                        isOpen = false;
                        isSelect(false);
                        for (int i = 0; i < mLists.size(); i++) {
                            StoryTitleData bean = mLists.get(i);
                            bean.setIschange(false);

                        }
                        num_txt.setText("0");
                        if (mapHash.size() > 0) {
                            mapHash.clear();
                        }
                    } else {
                        AnimTools.anim(tou_relative, 0, 160, 250);
                        AnimTools.anim(bottom_relative, 0, 160, 250);
                        RelativeLayout.LayoutParams layList = (RelativeLayout.LayoutParams) listview
                                .getLayoutParams();
                        layList.setMargins(0, 100, 0, 0);
                        listview.setLayoutParams(layList);
                        story_title_btn.setText("完成");
                        isOpen = true;
                        if (mapHash.size() > 0) {
                            mapHash.clear();
                        }
                    }
                }
                break;
            case R.id.download_relative:
//                判断设备是否绑定，绑定几个显示几个
//                判断是否选择了要下载的故事
                List<CloudActivity.DeviceBean> devices = new ArrayList<>();
                List<String> deviceids = new ArrayList<>();
                List<String> deviceNames = new ArrayList<>();
                try {
                    // Devices come from the JSON cached under CommonUtil.MY_JSON, read as
                    // datas.deviceList; a missing cache or key throws into the catch below, so the
                    // tap then only prints the stack trace.
                    String json = SharedPreUtil.getString(PushApplication.context, CommonUtil.MY_JSON, null);
                    JSONObject obj = new JSONObject(json);
                    JSONObject datas = obj.getJSONObject("datas");
                    JSONArray deviceList = datas.getJSONArray("deviceList");
                    for (int i = 0; i < deviceList.length(); i++) {
                        JSONObject jsonObject = deviceList.getJSONObject(i);
                        int buildDevice = jsonObject.getInt("buildDevice");
                        // Only entries with buildDevice 1 are kept; deviceNames, deviceids and
                        // devices are appended together, so index i refers to the same device in
                        // all three lists.
                        if (buildDevice == 1) {
                            String deviceId = jsonObject.getString("deviceId");
                            String nickName = jsonObject.getString("nickName");
                            CloudActivity.DeviceBean bean = new CloudActivity.DeviceBean();
                            bean.setId(deviceId);
                            bean.setType(jsonObject.getInt("buildDevice"));
                            deviceNames.add(nickName);
                            deviceids.add(deviceId);
                            devices.add(bean);
                        }
                    }
                    // The branches go by the size of the whole deviceList, not by how many entries
                    // are bound. For example, one entry with buildDevice 0 leaves devices empty,
                    // result becomes null, buildDevice falls to 0 and the not-bound notice shows.
                    if (deviceList.length() == 0) {
                        MakeLoadingDialogFail fail = new MakeLoadingDialogFail(StoryTitleActivitySearch.this);
                        fail.show("您当前没有绑定咪豆设备！");
                        fail.dismiss(2000);
                    } else if (deviceList.length() == 1) {
                        CloudActivity.DeviceBean result = devices.isEmpty() ? null : devices.get(0);
                        int buildDevice = result == null ? 0 : result.getType();
                        if (buildDevice == 1) {
                            // With one bound device and at least one picked story the download
                            // goes straight to that device, with no chooser.
                            if (mapHash.size() > 0) {
                                String midouid = result.getId();
                                DownMidou(mapHash, midouid);
                            } else {
                                MakeLoadingDialogFail fail = new MakeLoadingDialogFail(StoryTitleActivitySearch.this);
                                fail.show("您还没有选择要下载的故事！");
                                fail.dismiss(2000);
                            }
                        } else {
                            MakeLoadingDialogFail fail = new MakeLoadingDialogFail(StoryTitleActivitySearch.this);
                            fail.show("您当前没有绑定咪豆设备！");
                            fail.dismiss(2000);
                        }
                    } else if (deviceList.length() > 1) {
                        // With several entries the selection is checked first, then a chooser
                        // lists only the bound devices; two entries of which one is bound give a
                        // one-row dialog.
                        if (mapHash.size() > 0) {
                            if (deviceNames.size() > 0) {
                                String[] string = Arrays.asList(deviceNames.toArray()).toArray(new String[0]);
                                // The tapped row index picks the id at the same position, which
                                // holds because names and ids were added in step.
                                final Object[] str = deviceids.toArray();
                                android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this, android.app.AlertDialog.THEME_HOLO_LIGHT);
                                builder.setTitle("选择一个频道");
                                builder.setItems(string, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        final String deviceId = (String) str[which];
                                        DownMidou(mapHash, deviceId);
                                    }
                                });

                                builder.show();
                            } else {
                                MakeLoadingDialogFail fail = new MakeLoadingDialogFail(StoryTitleActivitySearch.this);
                                fail.show("您当前没有绑定咪豆设备！");
                                fail.dismiss(2000);
                            }
                        } else {
                            MakeLoadingDialogFail fail = new MakeLoadingDialogFail(StoryTitleActivitySearch.this);
                            fail.show("您还没有选择要下载的故事！");
                            fail.dismiss(2000);
                        }
                    }
                    // This break leaves the switch after a parse that did not throw; the later
                    // break is reached only after the catch has run.
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
//            云收藏
            case R.id.cloud_relative:
                // Collecting needs at least one picked story.
                if (mapHash.size() == 0) {
                    MakeLoadingDialogFail fail = new MakeLoadingDialogFail(StoryTitleActivitySearch.this);
                    fail.show("请选择要收藏的故事！");
                    fail.dismiss(2000);
                } else {
                    // The whole selection map goes under id, keyed like 12id, together with the
                    // current story type.
                    Map<String, Object> map = new HashMap<>();
                    map.put("id", mapHash);
                    map.put("type", storytype);
                    CloudCollection request = new CloudCollection();
                    request.sendHttpUtilsPost(PushApplication.context, URLData.COLLECTION, map);

                }
                break;

            default:
                break;
        }

    }

    /**
     * Posts the picked stories and the target device to the download endpoint; DownStory dismisses
     * the loading dialog shown here on both success and failure. The type comes from the
     * downLoadType preference and is null when it was never saved, and the device id is trimmed
     * before sending.
     */
    public void DownMidou(Map<String, Object> map, String deviceId) {
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("storyIds", map);
        map2.put("deviceId", deviceId.trim());
        String type = SharedPreUtil.getString(PushApplication.context, "downLoadType", null);
        map2.put("type", type);
        MakeLoadingDialog.ShowDialog(StoryTitleActivitySearch.this, "正在下载，请稍等...");
        DownStory request = new DownStory();
        request.sendHttpUtilsPost(PushApplication.context, URLData.STORY_DOWNLOAD_MIDOU, map2);
    }


    /**
     * Flips the adapter's show flag and redraws; it is called once per mode change so that flag
     * stays in step with isOpen.
     */
    private void isShow() {
        if (adapter.isShow()) {
            adapter.setShow(false);
        } else {
            adapter.setShow(true);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets the adapter's select-all flag and redraws every row.
     */
    private void isSelect(boolean isSelect) {
        adapter.setSelect(isSelect);
        adapter.notifyDataSetChanged();
    }


    /**
     * Handles the single-story detail reply from a row tap and opens VoiceBroadCastActivity3 with
     * its fields; a code other than 0, or a missing key, opens nothing.
     */
    class StroyInfoInterface extends HttpManager2 {
        private String mType;

        public StroyInfoInterface(String type) {
            this.mType = type;
        }

        @Override
        public void handlerUrlFailse(Context context) {

        }

        /*
        * 点击跳转到单加故事详情的接口
        * */
        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            LogUtil.d(PushApplication.context, "收藏故事详情的返回：" + jsonObject);
            try {
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    JSONObject json = jsonObject.getJSONObject("datas");
                    String storyId = json.getString("id");
                    String cover = json.getString("cover");
                    String address = json.getString("address");
                    String description = json.getString("description");
                    String name = json.getString("name");
                    Intent intent = new Intent(StoryTitleActivitySearch.this,
                            VoiceBroadCastActivity3.class);
                    intent.putExtra("cover", cover);
                    intent.putExtra("address", address);
                    intent.putExtra("description", description);
                    intent.putExtra("name", name);
                    // The story id travels under the key num, and this activity's story type goes
                    // along with it.
                    intent.putExtra("num", storyId);
                    intent.putExtra("Storytype", storytype + "");
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Handles the reply to the request sent by DownMidou; both handlers remove the loading dialog
     * first.
     */
    class DownStory extends HttpManager2 {
        /*
        * 下载故事的接口
        * */
        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            LogUtil.d(PushApplication.context, "咪豆下载故事的返回：" + jsonObject);
            MakeLoadingDialog.dismisDialog(context);
            try {
                // The code is read as a string and then parsed, so a non-numeric code throws and
                // is only printed by the catch.
                String code = jsonObject.getString("code");
                int number = Integer.valueOf(code);
                if (number == 0) {
                    MyDialog dialog = new MyDialog(StoryTitleActivitySearch.this);
                    dialog.show("推送至咪豆成功！");
                    dialog.dismiss(2000);
                    // On success the adapter flag and the panels toggle together, which closes
                    // multi-select and clears the selection when it was open.
                    isShow();
                    SecondShow();
                } else {
                    MakeLoadingDialogFail fail = new MakeLoadingDialogFail(StoryTitleActivitySearch.this);
                    fail.show(jsonObject.getString("msg"));
                    fail.dismiss(2000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void handlerUrlFailse(Context context) {
            MakeLoadingDialog.dismisDialog(context);
        }

    }


    /**
     * Handles the story list reply from init; it is the only place that fills mLists and creates
     * the adapter.
     */
    class StoryTitleInterFace extends HttpManager2 {
        /*
        * 进入故事集合详情的接口
        * */
        @Override
        public void handlerUrlFailse(Context context) {
            MakeLoadingDialog.dismisDialog(StoryTitleActivitySearch.this);
        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            Log.d("故事分享:", jsonObject + "");
            LogUtil.d(PushApplication.context, "故事分享：" + jsonObject);
            try {
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    // The reply shape follows the same storytype check used for the request; each
                    // item must carry id, cover and name, and a missing key stops parsing in the
                    // JSONException catch, leaving the items read so far in mLists.
                    if (storytype.equals("0")) {
                        JSONArray array = jsonObject.getJSONArray("datas");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json = array.getJSONObject(i);
                            StoryTitleData bean = new StoryTitleData();
                            bean.setId(json.getString("id"));
                            bean.setCover(json.getString("cover"));
                            bean.setName(json.getString("name"));
                            mLists.add(bean);
                        }

                    } else {
                        JSONObject json2 = jsonObject.getJSONObject("datas");
                        JSONArray array2 = json2.getJSONArray("data");
                        for (int i = 0; i < array2.length(); i++) {
                            JSONObject json = array2.getJSONObject(i);
                            StoryTitleData bean = new StoryTitleData();
                            bean.setId(json.getString("id"));
                            bean.setCover(json.getString("cover"));
                            bean.setName(json.getString("name"));
                            mLists.add(bean);
                        }

                    }
                    // Row taps are wired only after a code 0 reply.
                    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            // The row's action depends on the button label. Only when it reads
                            // "多选" does a tap open the story detail; "完成" makes taps toggle the
                            // selection.
                            if (story_title_btn.getText().toString().equals("多选")) {
                                // Taps are debounced: one within 600 ms of the last accepted tap
                                // is ignored. With lastTime at 1000, a tap at 1400 is dropped,
                                // while a tap at 1700 is accepted and becomes the new lastTime.
                                long currentTime = System.currentTimeMillis();
                                long diff = currentTime - lastTime;
                                if (diff > 600) {
                                    lastTime = currentTime;
                                    String id1 = mLists.get(position).getId();
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    map.put("id", id1);
                                    // Type 0 fetches the detail from the search endpoint with the
                                    // id appended; other types use the circle endpoint.
                                    if (storytype.equals("0")) {
                                        StroyInfoInterface request = new StroyInfoInterface("1");
                                        Map<String, Object> map2 = new HashMap<String, Object>();
                                        request.sendHttpUtilsGet(PushApplication.context, URLData.SEARCHSTORY_INFO + id1, map2);
                                    } else {
                                        StroyInfoInterface request = new StroyInfoInterface(storytype);
                                        Map<String, Object> map2 = new HashMap<String, Object>();
                                        request.sendHttpUtilsGet(PushApplication.context, URLData.STORY_CIRCLE_STORY_INFO + id1, map2);
                                    }
                                }
                            } else {
                                // In selection mode the row's own checkbox is toggled by hand, and
                                // its new state decides whether the story is added or removed.
                                CheckBox oval_iconfont = (CheckBox) view.findViewById(R.id.oval_iconfont);
                                boolean checked = oval_iconfont.isChecked();
                                oval_iconfont.setChecked(!checked);
                                checked = oval_iconfont.isChecked();
                                if (checked == true) {
                                    oval_iconfont.setChecked(true);
                                    // Adding stores the id under id+"id" and bumps the counter by
                                    // parsing its current text, so 2 becomes 3; once mapHash holds
                                    // as many entries as mLists, the header checkbox turns on.
                                    mapHash.put(mLists.get(position).id + "id", mLists.get(position).id);
                                    String num = num_txt.getText().toString().trim();
                                    int number = Integer.valueOf(num);
                                    number++;
                                    num_txt.setText(number + "");
                                    mLists.get(position).setIschange(true);
                                    if (mapHash.size() == mLists.size()) {
                                        oval_iconfont_title.setChecked(true);
                                    }
                                } else {
                                    // Removing clears the bean flag, lowers the counter and drops
                                    // the matching key with iterator.remove, the permitted way to
                                    // delete while iterating a key set. The header checkbox is
                                    // cleared since not every story is still picked.
                                    mLists.get(position).setIschange(false);
                                    oval_iconfont.setChecked(false);
                                    String num = num_txt.getText().toString();
                                    int number = Integer.valueOf(num);
                                    number--;
                                    num_txt.setText(number + "");
                                    Set<String> keys = mapHash.keySet();
                                    Iterator<String> iterator = keys.iterator();
                                    while (iterator.hasNext()) {
                                        String key = iterator.next();
                                        if (key.equals(mLists.get(position).id + "id")) {
                                            iterator.remove();
                                        }
                                    }
                                    oval_iconfont_title.setChecked(false);
                                }
                            }
                        }
                    });
                    // The adapter is built after mLists is filled and receives that same list, so
                    // later bean flag changes appear on notifyDataSetChanged.
                    adapter = new StoryTitleAdapterSearch(StoryTitleActivitySearch.this,
                            StoryTitleActivitySearch.this, mLists, storytype, listview);
                    listview.setAdapter(adapter);
                    MakeLoadingDialog.dismisDialog(StoryTitleActivitySearch.this);
                    adapter.notifyDataSetChanged();
                } else if (code == 401) {
                    // A 401 reply logs the user out: it marks nologin, removes the saved user id
                    // and token, opens the login screen by its action name when no login activity
                    // is recorded, then finishes every tracked activity.
                    SharedPreUtil.putString(PushApplication.context, "nologin", "24");
                    SharedPreUtil
                            .removeString(PushApplication.context, CommonUtil.USER_ID);
                    SharedPreUtil
                            .removeString(PushApplication.context, CommonUtil.TOKEN);
                    new LoginActivity();
                    if (LoginActivity.mActivity == null) {
                        Intent intent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
                        startActivity(intent);
                        CommonUtil.CHECK = false;
                        CommonUtil.isout = true;
                    }
                    ActivityUtils.finishAllActivity();
                } else {
                    MakeLoadingDialog.dismisDialog(StoryTitleActivitySearch.this);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                MakeLoadingDialog.dismisDialog(StoryTitleActivitySearch.this);
            }

        }

    }

    /*
    * 云收藏接口
    * */
    class CloudCollection extends HttpManager2 {
        @Override
        public void handlerUrlFailse(Context context) {

        }

        /**
         * Handles the collection reply; both outcomes toggle the adapter flag and the panels, so
         * multi-select closes whether or not the server accepted the request, and a non-zero code
         * also shows the server's msg.
         */
        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            LogUtil.d(PushApplication.context, "云收藏的返回：" + jsonObject);
            try {
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    MyDialog dialog = new MyDialog(StoryTitleActivitySearch.this);
                    dialog.show("已收藏！");
                    dialog.dismiss(2000);
                    isShow();
                    SecondShow();
                } else {
                    MakeLoadingDialogFail fail = new MakeLoadingDialogFail(StoryTitleActivitySearch.this);
                    fail.show(jsonObject.getString("msg"));
                    fail.dismiss(2000);
                    isShow();
                    SecondShow();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
