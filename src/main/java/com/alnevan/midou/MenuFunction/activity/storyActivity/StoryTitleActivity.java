/*
 * Loads the stories of one album or circle from the server, lists them, and lets the user pick
 * several to send to a bound device or to collect. onCreate reads the story type, album id and
 * title from the Intent and preferences, then init sends the list request. The StoryTitleInterFace
 * callback fills mLists, builds the adapter and attaches the row click handler. story_title_btn
 * toggles a selection mode in which row and header checkbox clicks record chosen ids in mapHash
 * and keep num_txt as their count. The download and collection callbacks then leave selection mode
 * through isShow and SecondShow.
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
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.MenuFunction.adapter.storyAdapter.StoryTitleAdapter;
import com.alnevan.midou.MenuFunction.bean.storyBean.StoryTitleData;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.untils.ToastUtil;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoryTitleActivity extends FragmentActivity implements View.OnClickListener {
    Button story_title_btn;
    ListView listview;
    StoryTitleAdapter adapter;
    RelativeLayout title_back_relativelayout, download_relative;
    LinearLayout bottom_relative;
    LinearLayout tou_relative;
    TextView story_title_txt;
    TextView num_txt;
    boolean isFalse = true;
    /**
     * True while selection mode is on, with the header and footer bars visible. Only onClick and
     * SecondShow flip it, each time together with the adapter's show flag.
     */
    boolean isOpen = false;

    private List<StoryTitleData> mLists;
    /**
     * Current selection, keyed by a story id with "id" appended and valued by the bare id, so id
     * "12" is stored as "12id" -> "12". The map is sent whole as the story list of both the
     * download and the collection request.
     */
    private Map<String, Object> mapHash;
    String id;
    String userId;
    String token;
    private RelativeLayout cloud_relative;
    /**
     * "0" selects the search endpoints and a flat "datas" array in the reply. Any other value
     * selects the circle endpoints, whose reply nests the array under datas.data.
     */
    private String storytype;
    CheckBox oval_iconfont_title;
    String title;
    private String id1;
    private String title1;
    String[] storyIds;


    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.story_title_layout);
        ActivityUtils.addActivity(this);
        // init calls equals on this value, so the launching Intent has to supply the Storytype
        // extra.
        storytype = getIntent().getStringExtra("Storytype");
        LogUtil.d(PushApplication.context, "故事type：" + storytype);
        listview = (ListView) findViewById(R.id.listview);
        mapHash = new HashMap<String, Object>();
        mLists = new ArrayList<StoryTitleData>();
        // Missing userId or token read as empty strings.
        SharedPreferences preferences = getSharedPreferences("loginUI", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", "");
        token = preferences.getString("token", "");
        // Supplies only the fallback title; the album id itself comes from the Intent.
        SharedPreferences preferencesA = getSharedPreferences("story_fragment_A", Context.MODE_PRIVATE);
        id = getIntent().getStringExtra("id");

        LogUtil.d(PushApplication.context, "跳转后的故事专辑ID：" + id);
        // Used only when the Intent carries no "title" extra.
        title = preferencesA.getString("title", "");
        Intent r = getIntent();
        id1 = r.getStringExtra("id");
        title1 = r.getStringExtra("title");
        // init reads id, storytype, title and title1, so it must run after they are assigned.
        init();
    }

    private void init() {
        story_title_btn = (Button) findViewById(R.id.story_title_btn);
        bottom_relative = (LinearLayout) findViewById(R.id.bottom_relative);//底部圆形线性布局
        tou_relative = (LinearLayout) findViewById(R.id.tou_relative);
        title_back_relativelayout = (RelativeLayout) findViewById(R.id.title_back_relativelayout);
        download_relative = (RelativeLayout) findViewById(R.id.download_relative);
        story_title_txt = (TextView) findViewById(R.id.story_title_txt);
        num_txt = (TextView) findViewById(R.id.num_txt);
        oval_iconfont_title = (CheckBox) findViewById(R.id.oval_iconfont_title);
        cloud_relative = (RelativeLayout) findViewById(R.id.cloud_relative);

        // A title passed in the Intent takes precedence over the stored one.
        if (title1 != null) {
            story_title_txt.setText(title1);
        } else {
            story_title_txt.setText(title);
        }
        //准备请求数据

        HashMap<String, Object> map = new HashMap<String, Object>();
        if (id1 != null) {
            map.put("albumId", id);
        } else {
            map.put("albumId", id);
        }

        // The loading dialog is closed by the StoryTitleInterFace callbacks on failure, on a
        // non-zero code, on a JSON error, or after the list is built.
        MakeLoadingDialog.ShowDialog(this, "正在加载，请稍等...");
        // Type "0" sends the album id as a named query parameter with an empty map; other types
        // append it to the URL and also pass it in map.
        if (storytype.equals("0")) {
            new StoryTitleInterFace().sendHttpUtilsGet3(PushApplication.context, URLData.SEARCHSTORYTITLE, "albumId", id, new HashMap<String, Object>());
        } else {
            new StoryTitleInterFace().sendHttpUtilsGet(PushApplication.context, URLData.STORY_CICYCLE_INFO + id, map);
        }
        setOnClick();

        // The header checkbox selects or clears every row at once and rebuilds mapHash and the
        // counter from scratch.
        oval_iconfont_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean checked = oval_iconfont_title.isChecked();
                isSelect(checked);
                if (checked) {
                    // When all rows are selected, the count is the list size, e.g. 7 stories give
                    // "7".
                    num_txt.setText("" + mLists.size());

                    // Cleared before refilling so that keys from earlier single picks are not
                    // counted twice.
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
     * All four views route to onClick(View), which tells them apart by view id.
     */
    private void setOnClick() {
        story_title_btn.setOnClickListener(this);
        title_back_relativelayout.setOnClickListener(this);
        download_relative.setOnClickListener(this);
        cloud_relative.setOnClickListener(this);
    }

    /**
     * This mirrors the selection-mode toggle of the 多选 button and runs after a successful download
     * or collection. Closing sets the label back to "多选".
     */
    private void SecondShow() {
        // Same empty-list guard as the selection button, so an empty album never toggles the mode.
        if (mLists.size() == 0) {
            ToastUtil.showToast(PushApplication.context, "该故事集还没有故事");
            return;
        }

        // When open, close selection mode and reset every selection mark; otherwise open it with
        // an empty selection.
        if (isOpen) {

            tou_relative.setVisibility(View.GONE);
            bottom_relative.setVisibility(View.GONE);
            story_title_btn.setText("多选");
            isOpen = false;
            isSelect(false);
            for (int i = 0; i < mLists.size(); i++) {
                StoryTitleData bean = mLists.get(i);
                bean.setIschange(false);
            }
            // Unticking the header here keeps it from showing "all selected" the next time the
            // mode opens.
            oval_iconfont_title.setChecked(false);
            num_txt.setText("0");
            if (mapHash.size() > 0) {
                mapHash.clear();
            }
            LogUtil.d(PushApplication.context, "map集合的长度------：" + mapHash.size());
        } else {
            tou_relative.setVisibility(View.VISIBLE);
            bottom_relative.setVisibility(View.VISIBLE);
            story_title_btn.setText("完成");
            isOpen = true;
            // A newly opened selection always starts empty.
            if (mapHash.size() > 0) {
                mapHash.clear();
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches the back bar, the selection toggle, the download bar and the collection bar
        // by view id.
        switch (v.getId()) {
            case R.id.title_back_relativelayout:
                finish();
                break;
            case R.id.story_title_btn://多选键

                // mLists only gains items in the list callback, which then creates the adapter, so
                // this check also keeps isShow from running before the adapter exists.
                if (mLists.size() == 0) {
                    ToastUtil.showToast(PushApplication.context, "该故事集还没有故事");
                    return;
                }

                // Flips the adapter's checkbox display first; isOpen below decides which way the
                // bars and state follow.
                isShow();
                if (isOpen) {

                    tou_relative.setVisibility(View.GONE);//多选的章节的头部布局
                    bottom_relative.setVisibility(View.GONE);//多选的底部布局
                    story_title_btn.setText("多选");//按钮修改为多选
                    oval_iconfont_title.setChecked(false);
                    isOpen = false;
                    isSelect(false);
                    //这句话是多选点完成时。所有点击的数据都清空
                    for (int i = 0; i < mLists.size(); i++) {
                        StoryTitleData bean = mLists.get(i);
                        bean.setIschange(false);
                    }
                    num_txt.setText("0");
                    //清空集合map
                    if (mapHash.size() > 0) {
                        mapHash.clear();
                    }
                } else {
                    tou_relative.setVisibility(View.VISIBLE);//多选的头部布局
                    bottom_relative.setVisibility(View.VISIBLE);//多选的底部布局
                    // The row click handler treats any label other than "多选" as selection mode, so
                    // this label switches rows from opening a story to toggling it.
                    story_title_btn.setText("编辑");
                    isOpen = true;//改变多选的状态
                    //表示是多选状态
                    //清空集合map
                    if (mapHash.size() > 0) {
                        mapHash.clear();
                    }
                }

                break;
            case R.id.download_relative:
                //从本地保存的用户信息中读取绑定的设备
                List<CloudActivity.DeviceBean> mList = new ArrayList<>();
                List<String> mList1 = new ArrayList<>();
                List<String> mList2 = new ArrayList<>();
                try {
                    // Any missing or malformed part of the stored user JSON throws and is caught
                    // below, and the click then only prints the stack trace.
                    String userinfo = SharedPreUtil.getString(PushApplication.context, CommonUtil.MY_JSON, null);
                    JSONObject jsonObject = new JSONObject(userinfo);
                    JSONObject datas = jsonObject.getJSONObject("datas");
                    JSONArray deviceList = datas.getJSONArray("deviceList");
                    for (int i = 0; i < deviceList.length(); i++) {
                        JSONObject jsonObject1 = deviceList.getJSONObject(i);
                        int device = jsonObject1.getInt("buildDevice");
                        if (device == 1) {
                            String deviceId = jsonObject1.getString("deviceId");
                            String nickName = jsonObject1.getString("nickName");
                            CloudActivity.DeviceBean deviceBean = new CloudActivity.DeviceBean();
                            deviceBean.setId(deviceId);
                            deviceBean.setType(device);
                            mList1.add(deviceId);
                            mList2.add(nickName);
                            mList.add(deviceBean);
                        }
                    }
                    // The branches below test the full deviceList length, not the filtered count.
                    // For example, two stored devices of which only one is bound give a one-item
                    // chooser dialog.
                    if (mList.size() == 0) {
                        ToastUtil.showToast(PushApplication.context, "您当前没有绑定咪豆设备");
                    } else if (deviceList.length() == 1) {
                        CloudActivity.DeviceBean deviceBean = mList.get(0);
                        int type = deviceBean.getType();
                        if (type == 1) {
                            //是咪豆就下载
                            if (mapHash.size() > 0) {
                                String deviceId = deviceBean.getId();
                                DownMidou(mapHash, deviceId);
                            } else {
                                MakeLoadingDialogFail dialogFail = new MakeLoadingDialogFail(this);
                                dialogFail.show("您还没有选择要下载的故事！");
                                dialogFail.dismiss(2000L);
                            }
                        } else {
                            MakeLoadingDialogFail dialogFail = new MakeLoadingDialogFail(this);
                            dialogFail.show("您当前没有绑定咪豆设备！");
                            dialogFail.dismiss(2000L);
                        }
                    } else if (deviceList.length() > 1) {
                        // Device ids in the same order as the names given to setItems, so
                        // objects[which] is the chosen device.
                        final Object[] objects = mList1.toArray();
                        // setItems needs a String[], so the nickname list is copied into one.
                        String[] strs2 = Arrays.asList(mList2.toArray()).toArray(new String[0]);


                        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                        builder.setTitle("选择一个频道");
                        builder.setItems(strs2, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The selection is checked again when a device is picked, and
                                // nothing is sent if it is empty.
                                if (mapHash.size() == 0) {
                                    MakeLoadingDialogFail dialogFail = new MakeLoadingDialogFail(StoryTitleActivity.this);
                                    dialogFail.show("您还没有选择要下载的故事！");
                                    dialogFail.dismiss(2000L);
                                    return;
                                }
                                // DownStory closes this dialog on both success and failure.
                                MakeLoadingDialog.ShowDialog(StoryTitleActivity.this, "正在下载，请稍等...");
                                String m = (String) objects[which];
                                DownMidou(mapHash, m);
                            }
                        });
                        builder.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.cloud_relative:
                // Collection needs a non-empty selection; the whole mapHash goes out as "id", with
                // the story type as "type".
                if (mapHash.size() == 0) {
                    ToastUtil.showToast(PushApplication.context, "请选择要收藏的故事");
                    return;
                }
                HashMap<String, Object> map = new HashMap<>();
                map.put("id", mapHash);
                map.put("type", storytype);
                new CloudCollection().sendHttpUtilsPost(PushApplication.context, URLData.COLLECTION, map);
                break;
            default:
                break;
        }
    }


    /**
     * Sends the selected story map, the trimmed device id and the stored downLoadType preference
     * to the device download endpoint. DownStory handles the reply.
     */
    public void DownMidou(Map<String, Object> map, String deviceId) {
        //表示是咪豆下载
        HashMap<String, Object> map2 = new HashMap<String, Object>();
        map2.put("storyIds", map);
        map2.put("deviceId", deviceId.trim());
        // If downLoadType was never saved, getString falls back to null and the request carries a
        // null type.
        map2.put("type", SharedPreUtil.getString(PushApplication.context, "downLoadType", null));
        new DownStory().sendHttpUtilsPost(PushApplication.context, URLData.STORY_DOWNLOAD_MIDOU, map2);

    }


    /**
     * Handles the story detail reply from a row click in normal mode. On code 0 it opens
     * VoiceBroadCastActivity with the story's cover, address, description and name, passing the
     * story id as "num"; failures are ignored.
     */
    class StroyInfoInterface extends HttpManager2 {
        @Override
        public void handlerUrlFailse(Context context) {

        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {

            LogUtil.d(PushApplication.context, "收藏故事详情的返回：" + jsonObject);
            try {
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    JSONObject datas = jsonObject.getJSONObject("datas");
                    String id = datas.getString("id");
                    String cover = datas.getString("cover");
                    String address = datas.getString("address");
                    String description = datas.getString("description");
                    String name = datas.getString("name");
                    Intent intent = new Intent(StoryTitleActivity.this, VoiceBroadCastActivity.class);
                    intent.putExtra("cover", cover);
                    intent.putExtra("address", address);
                    intent.putExtra("description", description);
                    intent.putExtra("name", name);
                    intent.putExtra("num", id);
                    intent.putExtra("Storytype", "" + storytype);
                    startActivity(intent);


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Handles the device download reply and closes the loading dialog in both outcomes.
     */
    class DownStory extends HttpManager2 {

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            LogUtil.d(PushApplication.context, "咪豆下载故事的返回：" + jsonObject);
            MakeLoadingDialog.dismisDialog(context);
            try {
                // The code is read as a string and parsed, so a numeric 0 or the text "0" both
                // count as success; non-numeric text throws and is caught.
                String code = jsonObject.getString("code");
                if (Integer.valueOf(code) == 0) {
                    ToastUtil.showToast(PushApplication.context, "下载成功");
                    // isShow flips the adapter back and SecondShow flips isOpen, so an open
                    // selection mode closes and its marks and counter are cleared.
                    isShow();
                    SecondShow();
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

    //云收藏
    class CloudCollection extends HttpManager2 {


        @Override
        public void handlerUrlFailse(Context context) {

        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            LogUtil.d(PushApplication.context, "云收藏的返回：" + jsonObject);
            try {
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    ToastUtil.showToast(PushApplication.context, "收藏成功");
                    isShow();
                    SecondShow();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Builds the story list from the album or circle reply, then wires row clicks and the adapter.
     * Code 401 instead clears the login and sends the user to log in.
     */
    class StoryTitleInterFace extends HttpManager2 {
        @Override
        public void handlerUrlFailse(Context context) {
            MakeLoadingDialog.dismisDialog(StoryTitleActivity.this);
        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            Log.d("故事分享:", jsonObject + "");
            LogUtil.d(PushApplication.context, "故事分享：" + jsonObject);

            try {
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    //表示请求成功，
                    if (storytype.equals("0")) {
                        JSONArray datas = jsonObject.getJSONArray("datas");
                        for (int i = 0; i < datas.length(); i++) {
                            JSONObject jsonObject1 = datas.getJSONObject(i);
                            StoryTitleData bean = new StoryTitleData();
                            bean.setId(jsonObject1.getString("id"));
                            bean.setCover(jsonObject1.getString("cover"));
                            bean.setName(jsonObject1.getString("name"));
                            // Items are appended to mLists, so the list holds whatever earlier
                            // successful replies already added.
                            mLists.add(bean);
                        }
                    } else {
                        JSONObject datas = jsonObject.getJSONObject("datas");
                        JSONArray data = datas.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonObject1 = data.getJSONObject(i);
                            StoryTitleData bean = new StoryTitleData();
                            bean.setId(jsonObject1.getString("id"));
                            bean.setCover(jsonObject1.getString("cover"));
                            bean.setName(jsonObject1.getString("name"));
                            mLists.add(bean);
                        }
                    }


                    // The listener is attached only after the data arrives, so rows can't be
                    // clicked against an empty mLists.
                    listview.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id3) {

                            // "多选" is the label outside selection mode; a click then fetches that
                            // story's details from the endpoint that matches the story type.
                            if (story_title_btn.getText().toString().equals("多选")) {

                                String id = mLists.get(position).getId();
                                HashMap<String, Object> map3 = new HashMap<>();
                                map3.put("id", id);


                                if (storytype.equals("0")) {
                                    new StroyInfoInterface().sendHttpUtilsGet(PushApplication.context, URLData.SEARCHSTORY_INFO + id, new HashMap<String, Object>());
                                } else {
                                    new StroyInfoInterface().sendHttpUtilsGet(PushApplication.context, URLData.STORY_CIRCLE_STORY_INFO + id, new HashMap<String, Object>());
                                }

                            } else {

                                // In selection mode a click flips the row's own checkbox and then
                                // updates the selection to match its new state.
                                CheckBox oval_iconfont = (CheckBox) view.findViewById(R.id.oval_iconfont);
                                oval_iconfont.setChecked(!oval_iconfont.isChecked());//取反
                                boolean checked = oval_iconfont.isChecked();
                                if (checked) {
                                    oval_iconfont.setChecked(true);
                                    mapHash.put(mLists.get(position).id + "id", mLists.get(position).id);//把点击的添加到集合中。
                                    // The counter is kept as text and parsed on each change, e.g.
                                    // "3" becomes "4" on a pick and "2" on an unpick.
                                    String trim = num_txt.getText().toString().trim();
                                    int num = Integer.valueOf(trim) + 1;
                                    num_txt.setText("" + num);
                                    mLists.get(position).setIschange(true);
                                    // When every row is picked the header is ticked. With 5
                                    // stories, the fifth pick makes the map size 5. setChecked
                                    // does not fire the header's click listener, so the select-all
                                    // loop does not run again.
                                    if (mapHash.size() == mLists.size()) {
                                        //如果正好到最后的时候就更改全选图标
                                        oval_iconfont_title.setChecked(true);
                                    }
                                } else {
                                    mLists.get(position).setIschange(false);
                                    oval_iconfont.setChecked(false);
                                    String trim = num_txt.getText().toString();
                                    int num = Integer.valueOf(trim) - 1;
                                    num_txt.setText("" + num);

                                    // Removing through the iterator lets the key be dropped while
                                    // walking the key set without a
                                    // ConcurrentModificationException.
                                    Iterator<String> it = mapHash.keySet().iterator();
                                    while (it.hasNext()) {
                                        String key = it.next();
                                        if (key.equals(mLists.get(position).id + "id")) {
                                            it.remove();//取消选中时移除map中对应的key
                                        }
                                    }
                                    // After any unpick, not every row is selected, so the header
                                    // is unticked.
                                    oval_iconfont_title.setChecked(false);
                                }

                            }

                        }
                    });
                    // The adapter is created here, after mLists is filled; isShow and isSelect
                    // rely on it existing.
                    adapter = new StoryTitleAdapter(StoryTitleActivity.this, StoryTitleActivity.this, mLists, storytype);
                    listview.setAdapter(adapter);
                    MakeLoadingDialog.dismisDialog(StoryTitleActivity.this);
                    adapter.notifyDataSetChanged();
                } else if (code == 401) {
                    SharedPreUtil.putString(PushApplication.context, "nologin", "24");
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);

                    Intent intent = null;
                    new LoginActivity();
                    if (LoginActivity.mActivity == null) {
                        intent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
                        startActivity(intent);
                        CommonUtil.CHECK = false;
                        CommonUtil.isout = true;
                    }
                    ActivityUtils.finishAllActivity();
                } else {
                    // Any other code only closes the loading dialog and leaves the list empty.
                    MakeLoadingDialog.dismisDialog(StoryTitleActivity.this);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed reply leaves whatever items were already added and closes the
                // dialog.
                MakeLoadingDialog.dismisDialog(StoryTitleActivity.this);
            }
        }
    }

    /**
     * Flips the adapter's show flag, which onClick and the success callbacks use alongside isOpen,
     * and redraws the rows. It needs the adapter to exist.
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
     * Passes the select-all state to the adapter so every row redraws with matching checkboxes.
     */
    private void isSelect(boolean isSelect) {
        adapter.setSelect(isSelect);
        adapter.notifyDataSetChanged();
    }

}
