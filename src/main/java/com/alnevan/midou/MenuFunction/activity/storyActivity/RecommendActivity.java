/*
 * Loads the first page of recommended stories from the server and lets the user either open one in
 * a player screen or switch into a multi-select mode, then collect the chosen stories to the cloud
 * or push them to a bound device. onCreate shows a loading dialog and sends the RecommendMore
 * request, whose success handler fills mMoreList and only then creates the RecommentAdapter. The
 * title button's text ("多选" or "完成") and the isOpen flag together track which mode is active, and
 * mapHash holds the current selection that both the collect and push requests send. After a
 * successful collect or push, the callbacks call isShow and then SecondShow to leave multi-select
 * mode and reset the selection state.
 */
package com.alnevan.midou.MenuFunction.activity.storyActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import org.json.JSONObject;

/**
 * 小编推荐更多的故事列表Activity
 */
public class RecommendActivity extends Activity implements View.OnClickListener {
    Button story_title_btn;
    LinearLayout bottom_relative, tou_relative;
    RelativeLayout title_back_relativelayout, download_relative;
    private RelativeLayout cloud_relative;
    TextView story_title_txt, num_txt;

    CheckBox oval_iconfont_title;
    private String id1, title1;
    private String storytype;
    String[] storyIds;
    boolean isFalse = true;
    /**
     * True while the select-all header and the download/collect footer are expanded; both the
     * title-button branch of onClick and SecondShow flip it, so they must stay in step with the
     * adapter's show flag.
     */
    boolean isOpen = false;
    ListView listview;
    RecommentAdapter adapter;
    /**
     * Stories in the order the server returned them; ListView positions index straight into this
     * list, so it must never be reordered independently of the adapter.
     */
    private List<WeakBean> mMoreList;
    /**
     * Current selection, keyed by story id plus the suffix "id" (story 42 becomes "42id"); its
     * size is compared with mMoreList to drive the select-all box, and the whole map is sent as a
     * request parameter by the collect and push calls.
     */
    private Map<String, Object> mapHash;
    String id, token, userId, title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        ActivityUtils.addActivity(this);
        mMoreList = new ArrayList<WeakBean>();
        mapHash = new HashMap<String, Object>();
        init();
        // This dialog is dismissed only by RecommendMore's success or failure handler.
        MakeLoadingDialog.ShowDialog(this, "正在加载，请稍等...");
        HashMap<String, Object> objectMap = new HashMap<String, Object>();
        RecommendMore recommendMore = new RecommendMore();
        // Requests key=recommend, page=1 with no extra parameters, so only the first page is ever
        // loaded here.
        recommendMore.sendHttpUtilsGet4(PushApplication.context, URLData.YONGUYEAR_MORE, "key", "recommend", "page", "1", objectMap);
    }


    private void init() {
        story_title_btn = (Button) findViewById(R.id.story_title_btn);//右上角的多选

        bottom_relative = (LinearLayout) findViewById(R.id.bottom_relative);//底部的下载和收藏
        tou_relative = (LinearLayout) findViewById(R.id.tou_relative);//头部全选
        title_back_relativelayout = (RelativeLayout) findViewById(R.id.title_back_relativelayout);//返回键
        download_relative = (RelativeLayout) findViewById(R.id.download_relative);//下载
        story_title_txt = (TextView) findViewById(R.id.story_title_txt);//故事集的名字
        num_txt = (TextView) findViewById(R.id.num_txt);//选择的数量
        oval_iconfont_title = (CheckBox) findViewById(R.id.oval_iconfont_title);//全选checkBox
        cloud_relative = (RelativeLayout) findViewById(R.id.cloud_relative);//收藏
        listview = (ListView) findViewById(R.id.listview);
        /**
         * 默认没有多选
         */
        ViewGroup.LayoutParams lp = bottom_relative.getLayoutParams();
        lp.height = 0;
        bottom_relative.setLayoutParams(lp);

        ViewGroup.LayoutParams lp1 = tou_relative.getLayoutParams();
        lp1.height = 0;
        tou_relative.setLayoutParams(lp1);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The button text doubles as the mode flag: "多选" means multi-select is off, so a
                // tap opens the story; any other text means the tap toggles selection instead.
                String s = story_title_btn.getText().toString();
                if (s.equals("多选")) {
                    WeakBean storyData = mMoreList.get(position);
                    String cover = storyData.getCover();
                    String address = storyData.getAddress();
                    String description = storyData.getDescription();
                    String name = storyData.getName();
                    int num = storyData.getId();
                    // The story id travels as a string extra, and Storytype "0" marks the entry as
                    // coming from this list.
                    Intent intent = new Intent(RecommendActivity.this, VoiceBroadCastActivity3.class);
                    intent.putExtra("cover", cover);
                    intent.putExtra("address", address);
                    intent.putExtra("description", description);
                    intent.putExtra("name", name);
                    intent.putExtra("num", num + "");
                    intent.putExtra("Storytype", "0");
                    startActivity(intent);
                } else {
                    // Toggles the row's own checkbox and mirrors the result into the bean's
                    // ischange flag, so the state survives when the adapter redraws the row.
                    CheckBox selectImg = (CheckBox) view.findViewById(R.id.oval_iconfont);
                    boolean checked = selectImg.isChecked();
                    selectImg.setChecked(!checked);
                    checked = selectImg.isChecked();
                    if (checked) {
                        selectImg.setChecked(true);
                        mapHash.put(mMoreList.get(position).id + "id", mMoreList.get(position).getId() + "");
                        String num11 = num_txt.getText().toString().trim();
                        // The count is parsed back from num_txt, so that view must always hold an
                        // integer string; every reset path writes "0" for this reason.
                        int nums = Integer.valueOf(num11) + 1;
                        num_txt.setText(nums + "");
                        WeakBean ZhuanTiFourData = mMoreList.get(position);
                        ZhuanTiFourData.setIschange(true);

                        // Checking the last unchecked row also checks select-all; with 5 stories
                        // and 4 already in the map, the fifth tap brings the size to 5 and matches
                        // the list.
                        if (mapHash.size() == mMoreList.size()) {
                            oval_iconfont_title.setChecked(true);
                        }

                    } else {
                        WeakBean ZhuanTiFourData = mMoreList.get(position);
                        ZhuanTiFourData.setIschange(false);
                        selectImg.setChecked(false);
                        String s1 = num_txt.getText().toString();
                        int nums = Integer.valueOf(s1) - 1;
                        num_txt.setText(nums + "");
                        // Removes through the iterator so the key set can be changed while it is
                        // being walked without a ConcurrentModificationException.
                        Set<String> set = mapHash.keySet();
                        Iterator<String> keys = set.iterator();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            String idKey = mMoreList.get(position).getId() + "id";
                            if (key.equals(idKey)) {
                                keys.remove();
                            }
                        }
                        // Any uncheck means not everything is selected, so select-all is cleared
                        // unconditionally.
                        oval_iconfont_title.setChecked(false);

                    }


                }
            }
        });
        setOnClick();
        /**
         * 全选的按钮
         */
        oval_iconfont_title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // By the time the click listener runs, the CheckBox has already toggled itself, so
                // this is the new state.
                boolean checked = oval_iconfont_title.isChecked();
                isSelect(checked);
                if (checked) {
                    // Select-all rebuilds the map from scratch: clearing first drops entries left
                    // by earlier single taps, and the count is set to the full list size.
                    num_txt.setText(mMoreList.size() + "");
                    if (mapHash.size() > 0) {
                        mapHash.clear();
                    }

                    listview.setClickable(false);

                    for (int i = 0; i < mMoreList.size(); i++) {
                        WeakBean ZhuanTiFourData = mMoreList.get(i);
                        ZhuanTiFourData.setIschange(true);
                        String key1 = ZhuanTiFourData.getId() + "id";
                        mapHash.put(key1, ZhuanTiFourData.getId());
                    }

                } else {
                    for (int i = 0; i < mMoreList.size(); i++) {
                        WeakBean ZhuanTiFourData = mMoreList.get(i);
                        ZhuanTiFourData.setIschange(false);
                    }
                    if (mapHash.size() > 0) {
                        mapHash.clear();
                    }
                    num_txt.setText("0");
                    listview.setClickable(true);
                }

            }
        });
        // Re-applies the state the box reports, leaving the click listener above to do the real
        // work.
        oval_iconfont_title.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                oval_iconfont_title.setChecked(isChecked);

            }
        });
    }

    private void setOnClick() {
        story_title_btn.setOnClickListener(this);
        title_back_relativelayout.setOnClickListener(this);
        download_relative.setOnClickListener(this);
        cloud_relative.setOnClickListener(this);

    }

    /**
     * Leaves multi-select when isOpen is set (collapsing the panels and clearing every selection)
     * or enters it otherwise; with an empty list it only shows a message. The collect and push
     * callbacks call it right after isShow.
     */
    private void SecondShow() {

        if (mMoreList.size() == 0) {
            MakeLoadingDialogFail mMakeLoadingDialogFail = new MakeLoadingDialogFail(this);
            mMakeLoadingDialogFail.show("该故事集还没有故事!");
            mMakeLoadingDialogFail.dismiss(1500L);
        } else {


            if (isOpen) {
                // Closing animates with the pair (160, 0); opening below uses the reverse pair (0,
                // 160).
                AnimTools.anim(tou_relative, 160, 0, 200);
                AnimTools.anim(bottom_relative, 160, 0, 200);

                // Heights are also forced to zero so the collapsed panels take no space whatever
                // the animation leaves behind.
                ViewGroup.LayoutParams lp = tou_relative.getLayoutParams();
                lp.height = 0;
                tou_relative.setLayoutParams(lp);
                ViewGroup.LayoutParams lp1 = bottom_relative.getLayoutParams();
                lp1.height = 0;
                bottom_relative.setLayoutParams(lp1);

                // The cast requires the list's parent to be a RelativeLayout; a top margin of 0
                // here and 100 when open leaves room for the header.
                RelativeLayout.LayoutParams rm = (RelativeLayout.LayoutParams) listview.getLayoutParams();
                rm.setMargins(0, 0, 0, 0);
                listview.setLayoutParams(rm);


                // 与列表点击判断的文字保持一致
                story_title_btn.setText("多选");
                isOpen = false;
                // Clears the adapter's select-all flag before the beans and the map are reset, so
                // the redraw shows no checked rows.
                isSelect(false);

                for (int i = 0; i < mMoreList.size(); i++) {
                    WeakBean ZhuanTiFourData = mMoreList.get(i);
                    ZhuanTiFourData.setIschange(false);
                }

                oval_iconfont_title.setChecked(false);
                num_txt.setText("0");
                if (mapHash.size() > 0) {
                    mapHash.clear();
                }
                // Logged after clearing, so this should always report 0.
                LogUtil.d(PushApplication.context, "map集合的长度------：" + mapHash.size());

            } else {

                AnimTools.anim(tou_relative, 0, 160, 200);
                AnimTools.anim(bottom_relative, 0, 160, 200);

                RelativeLayout.LayoutParams rm = (RelativeLayout.LayoutParams) listview.getLayoutParams();
                rm.setMargins(0, 100, 0, 0);
                listview.setLayoutParams(rm);
                story_title_btn.setText("完成");
                isOpen = true;
                if (mapHash.size() > 0) {
                    mapHash.clear();
                }
            }
        }
    }

    /**
     * Pushes the select-all flag into the adapter and redraws; the adapter exists only once the
     * list response has been parsed.
     */
    private void isSelect(boolean checked) {
        adapter.setSelect(checked);
        adapter.notifyDataSetChanged();
    }

    /**
     * Flips the adapter's show flag on every call, so each call must be paired with a change of
     * isOpen or the two fall out of step.
     */
    private void isShow() {
        if (adapter.isShow()) {
            adapter.setShow(false);
        } else {
            adapter.setShow(true);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_relativelayout:
                finish();
                break;
            case R.id.story_title_btn:
                // With no stories the button does nothing, which also avoids touching an adapter
                // that may not exist yet.
                if (mMoreList.size() != 0) {
                    isShow();
                    if (isOpen) {

                        AnimTools.anim(tou_relative, 160, 0, 200);
                        AnimTools.anim(bottom_relative, 160, 0, 200);

                        RelativeLayout.LayoutParams rm = (RelativeLayout.LayoutParams) listview.getLayoutParams();
                        rm.setMargins(0, 0, 0, 0);
                        listview.setLayoutParams(rm);
                        story_title_btn.setText("多选");


                        oval_iconfont_title.setChecked(false);
                        isOpen = false;
                        isSelect(false);

                        for (int i = 0; i < mMoreList.size(); i++) {
                            WeakBean ZhuanTiFourData = mMoreList.get(i);
                            ZhuanTiFourData.setIschange(false);
                        }

                        num_txt.setText("0");
                        if (mapHash.size() > 0) {
                            mapHash.clear();
                        }
                    } else {
                        AnimTools.anim(tou_relative, 0, 160, 200);
                        AnimTools.anim(bottom_relative, 0, 160, 200);

                        RelativeLayout.LayoutParams rm = (RelativeLayout.LayoutParams) listview.getLayoutParams();
                        rm.setMargins(0, 100, 0, 0);
                        listview.setLayoutParams(rm);

                        story_title_btn.setText("完成");
                        isOpen = true;
                        if (mapHash.size() > 0) {
                            mapHash.clear();
                        }
                    }
                }
                break;
            case R.id.download_relative:// 下载的view
                // The three lists are filled together, so index i in each refers to the same
                // device; the chooser dialog relies on this to map a picked nickname to its id.
                List<CloudActivity.DeviceBean> mList = new ArrayList<CloudActivity.DeviceBean>();
                List<String> mList2 = new ArrayList<String>();
                List<String> mList3 = new ArrayList<String>();
                try {
                    // The device list comes from JSON cached in shared preferences; if nothing is
                    // stored or the shape differs, parsing throws and the catch block below only
                    // prints the error.
                    String myjson = SharedPreUtil.getString(PushApplication.context, CommonUtil.MY_JSON, null);
                    JSONObject jsonObject = new JSONObject(myjson);
                    JSONObject datas = jsonObject.getJSONObject("datas");
                    JSONArray deviceList = datas.getJSONArray("deviceList");
                    for (int i = 0; i < deviceList.length(); i++) {
                        JSONObject jsonObject1 = deviceList.getJSONObject(i);
                        int buildDevice = jsonObject1.getInt("buildDevice");
                        // Only entries with buildDevice equal to 1 are kept; the others are
                        // skipped entirely.
                        if (buildDevice == 1) {
                            String deviceId = jsonObject1.getString("deviceId");
                            String nickName = jsonObject1.getString("nickName");
                            CloudActivity.DeviceBean deviceBean = new CloudActivity.DeviceBean();

                            deviceBean.setId(deviceId);
                            deviceBean.setType(buildDevice);
                            mList2.add(deviceId);
                            mList3.add(nickName);
                            mList.add(deviceBean);
                        }
                    }
                    // This branch tests the raw number of entries, not the filtered lists, so a
                    // single entry that is not bound reaches the "no device" message through the
                    // type check below.
                    if (deviceList.length() == 0) {
                        MakeLoadingDialogFail mMakeLoadingDialogFail = new MakeLoadingDialogFail(this);
                        mMakeLoadingDialogFail.show("您当前没有绑定咪豆设备!");
                        mMakeLoadingDialogFail.dismiss(2000L);
                    } else {
                        if (deviceList.length() == 1) {
                            // If the only entry was filtered out, type falls back to 0 and the "no
                            // device" message is shown.
                            CloudActivity.DeviceBean deviceBean = mList.isEmpty() ? null : mList.get(0);
                            int type = deviceBean == null ? 0 : deviceBean.getType();
                            if (type == 1) {
                                if (mapHash.size() > 0) {
                                    String midouid = deviceBean.getId();
                                    DownMidou(mapHash, midouid);
                                } else {
                                    MakeLoadingDialogFail mMakeLoadingDialogFail = new MakeLoadingDialogFail(this);
                                    mMakeLoadingDialogFail.show("您还没有选择要下载的故事！");
                                    mMakeLoadingDialogFail.dismiss(2000L);
                                }
                            } else {
                                MakeLoadingDialogFail mMakeLoadingDialogFail = new MakeLoadingDialogFail(this);
                                mMakeLoadingDialogFail.show("您当前没有绑定咪豆设备！");
                                mMakeLoadingDialogFail.dismiss(2000L);
                            }
                        } else if (deviceList.length() > 1) {
                            if (mapHash.size() > 0) {
                                if (mList3.size() > 0) {
                                    // setItems needs a String array, so the nicknames are copied
                                    // into one.
                                    String[] nickNames = Arrays.asList(mList3.toArray()).toArray(new String[0]);
                                    final Object[] deviceId = mList2.toArray();
                                    AlertDialog.Builder ad = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                                    ad.setTitle("选择一个频道");
                                    ad.setItems(nickNames, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // which is the position in nickNames, and the same
                                            // position in deviceId gives the matching device.
                                            String midouid = (String) deviceId[which];
                                            DownMidou(mapHash, midouid);
                                        }
                                    });
                                    ad.show();
                                } else {
                                    MakeLoadingDialogFail mMakeLoadingDialogFail = new MakeLoadingDialogFail(this);
                                    mMakeLoadingDialogFail.show("您当前没有绑定咪豆设备！");
                                    mMakeLoadingDialogFail.dismiss(2000L);
                                }
                            } else {
                                MakeLoadingDialogFail mMakeLoadingDialogFail = new MakeLoadingDialogFail(this);
                                mMakeLoadingDialogFail.show("您还没有选择要下载的故事！");
                                mMakeLoadingDialogFail.dismiss(2000L);
                            }

                        }
                    }
                } catch (Exception e) {
                    // Parse errors are only printed; the user sees no message.
                    e.printStackTrace();
                }

                break;
            case R.id.cloud_relative:
                // Collecting needs at least one selected story; the whole selection map goes under
                // "id", with type "0".
                if (mapHash.size() == 0) {
                    MakeLoadingDialogFail mMakeLoadingDialogFail = new MakeLoadingDialogFail(this);
                    mMakeLoadingDialogFail.show("请选择要收藏的故事!");
                    mMakeLoadingDialogFail.dismiss(1500L);
                } else {
                    HashMap<String, Object> objectMap = new HashMap<String, Object>();
                    objectMap.put("id", mapHash);
                    objectMap.put("type", "0");
                    CloudCollection collection = new CloudCollection();
                    collection.sendHttpUtilsPost(PushApplication.context, URLData.COLLECTION, objectMap);
                }

                break;
            default:
                break;
        }

    }

    /**
     * 把选中的故事推送到咪豆设备
     */
    public void DownMidou(Map<String, Object> map, String deviceId) {
        // The selection map goes under storyIds and the trimmed device id under deviceId, with
        // type "1"; DownStory handles the reply.
        HashMap<String, Object> requestParams2 = new HashMap<String, Object>();
        requestParams2.put("storyIds", map);
        requestParams2.put("deviceId", deviceId.trim());
        requestParams2.put("type", "1");
        DownStory downStory = new DownStory();
        downStory.sendHttpUtilsPost(PushApplication.context, URLData.STORY_DOWNLOAD_MIDOU, requestParams2);
    }


    /**
     * Callback for the collect request: code 0 confirms and leaves multi-select via isShow and
     * SecondShow, and any other code shows the server's msg. A failed request is ignored.
     */
    class CloudCollection extends HttpManager2 {

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            LogUtil.d(PushApplication.context, "云收藏的返回：" + jsonObject);
            try {
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    MyDialog myDialog = new MyDialog(RecommendActivity.this);
                    myDialog.show("已收藏！");
                    myDialog.dismiss(1500L);
                    isShow();
                    SecondShow();

                } else {
                    MakeLoadingDialogFail mMakeLoadingDialogFail = new MakeLoadingDialogFail(RecommendActivity.this);
                    mMakeLoadingDialogFail.show(jsonObject.getString("msg"));
                    mMakeLoadingDialogFail.dismiss(2000L);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void handlerUrlFailse(Context context) {

        }


    }


    class DownStory extends HttpManager2 {

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            LogUtil.d(PushApplication.context, "咪豆下载故事的返回：" + jsonObject);
            // The loading dialog is dismissed before the code is checked, so it closes on every
            // reply.
            MakeLoadingDialog.dismisDialog(context);
            try {
                // Reading the code with getString and parsing it accepts both numeric and string
                // codes; a non-numeric value throws and is only printed.
                String code = jsonObject.getString("code");
                int codeintgeger = Integer.valueOf(code);
                if (codeintgeger == 0) {
                    MyDialog myDialog = new MyDialog(RecommendActivity.this);
                    myDialog.show("推送至咪豆成功！");
                    myDialog.dismiss(1500L);
                    // Same exit from multi-select as after a successful collect: isShow first,
                    // then SecondShow.
                    isShow();
                    SecondShow();
                } else {
                    MakeLoadingDialogFail mMakeLoadingDialogFail = new MakeLoadingDialogFail(RecommendActivity.this);
                    mMakeLoadingDialogFail.show(jsonObject.getString("msg"));
                    mMakeLoadingDialogFail.dismiss(1500L);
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

    //小编推荐更多列表的请求回调
    public class RecommendMore extends HttpManager2 {

        /**
         * Parses each entry into a WeakBean and appends it, then builds the adapter only after the
         * loop, so the list and the adapter agree on size. Code 401 clears the stored login
         * instead.
         */
        public void handlerUrlSuccess(Context context, JSONObject result) {
            LogUtil.d(PushApplication.context, "小编推荐更多的返回：" + result);
            MakeLoadingDialog.dismisDialog(context);
            try {
                int code = result.getInt("code");
                if (code == 0) {
                    JSONArray datas = result.getJSONArray("datas");
                    for (int i = 0; i < datas.length(); i++) {
                        JSONObject jsonObject = datas.getJSONObject(i);
                        WeakBean storyTitleData = new WeakBean();
                        int id = jsonObject.getInt("id");
                        storyTitleData.setId(id);
                        String cover = jsonObject.getString("cover");
                        storyTitleData.setCover(cover);
                        String name = jsonObject.getString("name");
                        storyTitleData.setName(name);
                        String address = jsonObject.getString("address");
                        storyTitleData.setAddress(address);
                        String description = jsonObject.getString("description");
                        storyTitleData.setDescription(description);
                        int user_id = jsonObject.getInt("user_id");
                        storyTitleData.setUser_id(user_id);
                        mMoreList.add(storyTitleData);
                    }

                    // This activity is passed as both of the adapter's first two arguments, and
                    // "0" is passed as its type.
                    adapter = new RecommentAdapter(RecommendActivity.this, RecommendActivity.this, mMoreList, "0", listview);
                    listview.setAdapter(adapter);

                } else if (code == 401) {
                    // Marks the session as logged out and removes the stored user id and token
                    // before sending the user to the login screen.
                    SharedPreUtil.putString(PushApplication.context, "nologin", "24");
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);
                    new LoginActivity();
                    if (LoginActivity.mActivity == null) {
                        // The login screen is started through an implicit intent whose action
                        // string matches the login class name, and only when no login activity is
                        // already recorded.
                        Intent intent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
                        startActivity(intent);
                        CommonUtil.CHECK = false;
                        CommonUtil.isout = true;
                    }
                    // Finishes every activity registered through ActivityUtils, including this
                    // one, which registered itself in onCreate.
                    ActivityUtils.finishAllActivity();
                }
            } catch (Exception e) {
                // Parse errors are printed and a short message is shown; a malformed reply leaves
                // the list empty.
                e.printStackTrace();
                MakeLoadingDialogFail mMakeLoadingDialogFail = new MakeLoadingDialogFail(RecommendActivity.this);
                mMakeLoadingDialogFail.show("加载失败，请稍后重试！");
                mMakeLoadingDialogFail.dismiss(2000L);
            }
        }

        @Override
        public void handlerUrlFailse(Context context) {
            // On a failed request only the dialog is closed, and the list stays empty.
            MakeLoadingDialog.dismisDialog(context);

        }
    }


    /**
     * Handles a story-detail reply: code 0 opens VoiceBroadCastActivity with the returned fields
     * and Storytype "1", and any other code shows the server's msg.
     */
    class StroyInfoInterface extends HttpManager2 {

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
                    Intent intent = new Intent(RecommendActivity.this, VoiceBroadCastActivity.class);
                    intent.putExtra("cover", cover);
                    intent.putExtra("address", address);
                    intent.putExtra("description", description);
                    intent.putExtra("name", name);
                    // Here the id is already a string from the JSON, unlike the list tap, which
                    // converts an int.
                    intent.putExtra("num", id);
                    intent.putExtra("Storytype", "1");
                    startActivity(intent);
                } else {
                    MakeLoadingDialogFail mMakeLoadingDialogFail = new MakeLoadingDialogFail(RecommendActivity.this);
                    mMakeLoadingDialogFail.show(jsonObject.getString("msg"));
                    mMakeLoadingDialogFail.dismiss(2000L);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void handlerUrlFailse(Context context) {

        }


    }
}
