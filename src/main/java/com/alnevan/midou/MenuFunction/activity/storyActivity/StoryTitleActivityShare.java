/*
 * Shows one story album as a list and lets the user pick stories to push to a bound device or to
 * save to the cloud. onCreate reads the login preferences and the intent extras. init then
 * collapses the header and footer bars and requests the album through StoryTitleInterFace, using
 * one URL when Storytype is "0" and another otherwise. That callback fills mLists, sets the item
 * click listener and builds the adapter, so isShow and isSelect have an adapter only after the
 * first successful load. In multi-select mode the chosen story ids sit in mapHash, num_txt shows
 * their count, and isOpen tracks whether the bars are expanded. DownStory and CloudCollection
 * report the server's result and, on success, call isShow and SecondShow to leave multi-select
 * mode.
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
 * @名称：StoryTitleActivityShare
 * @描述：每个故事集的界面   
 */
public class StoryTitleActivityShare  extends  FragmentActivity implements View.OnClickListener{

    ListView listview ; //listview控件
    String[] storyIds;
    TextView story_title_txt; //故事标题名字
    Button story_title_btn; //整理和完成按钮
    RelativeLayout title_back_relativelayout; //返回
    StoryTitleAdapterShare adapter; //listview的adapter
     boolean isFalse =true;

    /**
     * id1 and title1 are the raw "id" and "title" intent extras. storytype is the "Storytype"
     * extra: "0" selects the search endpoints and any other value selects the circle endpoints.
     */
    private String id1,title1,storytype;
    /**
     * Compared with System.currentTimeMillis() in the item click handler, so a tap within 600 ms
     * of the last accepted one is ignored.
     */
    private long lastTime; //上次点击条目的时间，用于防止重复点击
    /**
     * Filled only by StoryTitleInterFace on a successful load. Row positions match its indexes, so
     * item clicks index it directly. While it is empty, the 多选 button and SecondShow show a notice
     * instead of opening the bars.
     */
    private List<StoryTitleData> mLists;
    /**
     * Selected stories, keyed by story id plus the suffix "id" with the raw id as value; selecting
     * story 42 stores "42id" -> "42". Selecting the same story again overwrites its key rather
     * than adding a second one. The whole map is sent as storyIds in the download request and as
     * id in the cloud request.
     */
    private Map<String, Object> mapHash;
    LinearLayout bottom_relative ,tou_relative;
    /**
     * True while the header and footer bars are expanded. The toggles in onClick and SecondShow
     * flip it and reset the selection along with it.
     */
    boolean isOpen =false;
    RelativeLayout download_relative ;//下载到咪豆
    private LinearLayout mSelectAll ;//全选按钮
    CheckBox oval_iconfont_title  ;  //全选按钮
    TextView num_txt ;
    private RelativeLayout cloud_relative ;//收藏到云
    /**
     * title comes from the story_fragment_A preferences and is the fallback screen title. token
     * and userId come from loginUI, and id is the album id sent with the list request.
     */
    String title ,token ,userId,id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.story_title_layout);
        // Registers the activity so that ActivityUtils.finishAllActivity, called on a 401 answer,
        // includes it.
        ActivityUtils.addActivity(this);
        // Must be present before init runs, because init and the callbacks call equals on it.
        storytype = getIntent().getStringExtra("Storytype");
        LogUtil.d(PushApplication.context, "故事type："+ storytype);
        listview =(ListView) findViewById(R.id.listview);
        mapHash = new HashMap<String, Object>();
        mLists = new ArrayList<StoryTitleData>();
        //获取userID
        SharedPreferences preferences = getSharedPreferences(
                "loginUI", MODE_PRIVATE);
        // Both reads fall back to an empty string when the key is absent.
        userId = preferences.getString("userId", "");
        token = preferences.getString("token", "");

        SharedPreferences preferencesA = getSharedPreferences(
                "story_fragment_A", MODE_PRIVATE);
        id = getIntent().getStringExtra("id");
        LogUtil.d(PushApplication.context, "跳转后的故事专辑ID："+ id);
        title = preferencesA.getString("title", "");
        Intent intent = getIntent();
            id1 = intent.getStringExtra("id");
            title1 = intent.getStringExtra("title");
        // Runs last because it reads title1, title and id, which are set above.
        init();

    }


    /**
     * 数据的初始化
     */
    private void init() {
        mSelectAll = (LinearLayout)findViewById(R.id.select_all); //全选按钮
        story_title_btn = (Button)findViewById(R.id.story_title_btn);  //整理和完成
        bottom_relative = (LinearLayout)findViewById(R.id.bottom_relative);  //底下的云和下载
        tou_relative = (LinearLayout)findViewById(R.id.tou_relative); //头上的选择范围
        // Both bars start at height 0, so only the list shows until multi-select mode opens;
        // AnimTools later moves them between 0 and 160.
        ViewGroup.LayoutParams params = bottom_relative.getLayoutParams();
        params.height = 0;
        bottom_relative.setLayoutParams(params);
        ViewGroup.LayoutParams params2 = tou_relative.getLayoutParams();
        params2.height = 0;
        tou_relative.setLayoutParams(params2);
        title_back_relativelayout =(RelativeLayout)findViewById(R.id.title_back_relativelayout); //返回
        download_relative =(RelativeLayout) findViewById(R.id.download_relative);

        story_title_txt = (TextView)findViewById(R.id.story_title_txt);  //title
        num_txt =(TextView) findViewById(R.id.num_txt); //未选择或者是 选择的数量
        oval_iconfont_title =(CheckBox) findViewById(R.id.oval_iconfont_title);  //全选之后的选择
        cloud_relative = (RelativeLayout)findViewById(R.id.cloud_relative); //右下角的收藏按钮
        //故事专辑title赋值
        if (title1!=null ){
            story_title_txt.setText(title1);
        }else{
            story_title_txt.setText(title);//设置title
        }

        HashMap<String, Object> hashMap =new HashMap<>();
        if (id1!=null) {
            hashMap.put("albumId", id);

        }else{
            hashMap.put("albumId", id);
        }

        // The StoryTitleInterFace callbacks dismiss this dialog, except on the 401 branch, which
        // finishes the activities instead.
        MakeLoadingDialog.ShowDialog(this, "正在加载，请稍等...");
        // Storytype "0" loads from SEARCHSTORYTITLE with albumId as a parameter; any other value
        // appends the id to STORY_CICYCLE_INFO.
        if(storytype.equals("0")){
            new StoryTitleInterFace().sendHttpUtilsGet3(PushApplication.context, URLData.SEARCHSTORYTITLE, "albumId", id, new HashMap<>());}
        else{
            new StoryTitleInterFace().sendHttpUtilsGet3(PushApplication.context, URLData.STORY_CICYCLE_INFO + id, "albumId", id, new HashMap<>());}
        // Listeners are attached before the response arrives. The 多选 button checks for an empty
        // mLists, so a tap before loading shows a notice.
        setOnClick();

        //全选按钮的点击事件
        oval_iconfont_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               // A CheckBox toggles itself before onClick is called, so isChecked already holds
               // the new state.
               boolean isselect = oval_iconfont_title.isChecked();
                isSelect(isselect);
                // Select all marks every story and rebuilds mapHash from scratch, so the shown
                // count equals mLists.size(). For example, 5 stories give "5" and five keys.
                if (isselect){
                    num_txt.setText(mLists.size()+"");
                    if (mapHash.size()>0) {
                        mapHash.clear();
                    }
                    listview.setClickable(false);
                    for (int i =0;i<mLists.size();i++){
                            StoryTitleData data = mLists.get(i);
                            data.setIschange(true);
                            mapHash.put(data.getId() + "id", data.getId());
                    }
                    } else{
                        // Deselect all clears every mark and the map, and resets the count to 0.
                        for (int i =0;i<mLists.size();i++){
                            StoryTitleData data = mLists.get(i);
                            data.setIschange(false);
                        }
                    if (mapHash.size()>0) {
                        mapHash.clear();
                    }
                    num_txt.setText(0+"");
                    listview.setClickable(true);

                }

            }
        });

        // Echoes the new state back to the checkbox. setChecked returns early when the value is
        // unchanged, so this does not recurse.
        oval_iconfont_title.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                oval_iconfont_title.setChecked(isChecked);
            }
        });


    }

    /**
     * 点击事件设置
     */
    private void setOnClick() {
        // All four views share this activity's onClick, which switches on the view id.
        story_title_btn.setOnClickListener(this);
        title_back_relativelayout.setOnClickListener(this);
        download_relative.setOnClickListener(this);
        cloud_relative.setOnClickListener(this);
    }

    /**
     *  second show the content 再次点击这个完成按钮
     */
    private void SecondShow() {
        // This uses the same empty guard as the button handler. With items present, it toggles
        // between closed (button "多选") and open (button "完成").
        if (mLists.size()==0){
            MakeLoadingDialogFail makeLoadingDialogFail =new MakeLoadingDialogFail(this);
            makeLoadingDialogFail.show("该故事集还没有故事！");
            makeLoadingDialogFail.dismiss(2000);

        } else
        if (isOpen){
            AnimTools.anim(tou_relative, 160, 0, 200);
            AnimTools.anim(bottom_relative, 160, 0, 200);
            ViewGroup.LayoutParams params =tou_relative.getLayoutParams();
            params.height =0;
            tou_relative.setLayoutParams(params);
            ViewGroup.LayoutParams params2 =bottom_relative.getLayoutParams();
            params2.height =0;
            bottom_relative.setLayoutParams(params2);
            RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) listview.getLayoutParams(); //取控件当前的布局参数
            linearParams.setMargins(0, 0, 0, 0);
            listview.setLayoutParams(linearParams); //使设置好的布局参数应用到控件中
            story_title_btn.setText("多选");
            isOpen = false;
            isSelect(false);
            for (int i =0;i<mLists.size();i++){
                StoryTitleData data =mLists.get(i);
                data.setIschange(false);
            }
            oval_iconfont_title.setChecked(false);
            num_txt.setText("0");
            if (mapHash.size()>0){
                mapHash.clear();

            }
            LogUtil.d(PushApplication.context, "map集合的长度------：" + mapHash.size());

        }

        else{
            // Opening path: expands both bars, pushes the list down with a top margin of 100 and
            // starts with an empty mapHash. It leaves adapter checkbox visibility alone; callers
            // switch that through isShow first.
            AnimTools.anim(tou_relative, 0, 160, 200);
            AnimTools.anim(bottom_relative, 0, 160, 200);
            RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) listview.getLayoutParams(); //取控件当前的布局参数
            linearParams.setMargins(0, 100, 0, 0);

            listview.setLayoutParams(linearParams); //使设置好的布局参数应用到控件中
            story_title_btn.setText("完成");
            isOpen =true;
            if (mapHash.size()>0){
                mapHash.clear();
            }

        }

    }

    /**
     * click to call this function
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_relativelayout:  //返回
                finish();// 销毁当前界面
                break;

            case R.id.story_title_btn://整理和完成
                // Guards both directions of the toggle. With no stories nothing opens, and isShow,
                // which needs the adapter, is not reached.
                if (mLists.size()==0){
                    MakeLoadingDialogFail makeLoadingDialogFail =new MakeLoadingDialogFail(this);
                    makeLoadingDialogFail.show("该故事集还没有故事！");
                    makeLoadingDialogFail.dismiss(2000);

                } else {
                // Flips the adapter's checkbox visibility first, then the branch below moves the
                // bars to match. Both start hidden, with isOpen false, so they stay in step.
                isShow();
                // Closing leaves no story selected, with the same reset that SecondShow performs.
                if (isOpen) {
                    AnimTools.anim(tou_relative, 160, 0, 200);
                    AnimTools.anim(bottom_relative, 160, 0, 200);
                    RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) listview.getLayoutParams(); //取控件当前的布局参数
                    linearParams.setMargins(0, 0, 0, 0);
                    listview.setLayoutParams(linearParams); //使设置好的布局参数应用到控件中
                    story_title_btn.setText("多选");
                    oval_iconfont_title.setChecked(false);
                    isOpen = false;
                    isSelect(false);
                    for (int i = 0; i < mLists.size(); i++) {
                        StoryTitleData data = mLists.get(i);
                        data.setIschange(false);
                    }
                    num_txt.setText("0");
                    if (mapHash.size() > 0) {
                        mapHash.clear();
                    }

                }

                else {
                    AnimTools.anim(tou_relative, 0, 160, 200);
                    AnimTools.anim(bottom_relative, 0, 160, 200);
                    RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) listview.getLayoutParams(); //取控件当前的布局参数
                    linearParams.setMargins(0, 100, 0, 0);

                    listview.setLayoutParams(linearParams); //使设置好的布局参数应用到控件中
                    story_title_btn.setText("完成");
                    isOpen = true;
                    if (mapHash.size() > 0) {
                        mapHash.clear();
                    }

                }

            }
                break;
            case R.id.download_relative: //下载到咪豆
                // A download needs at least one selected story. The target devices come from the
                // cached user JSON under datas.deviceList.
                if (mapHash.size()>0) {
                    List<CloudActivity.DeviceBean> list = new ArrayList<>();
                    List<String> dtype = new ArrayList<>(); //新建一个list集合
                    List<String> dname = new ArrayList<>();

                    CloudActivity.DeviceBean deviceBean = null;
                    try {
                        // Any exception while reading or parsing this JSON is caught below and
                        // printed, and no dialog appears for it.
                        String userinfo = SharedPreUtil.getString(PushApplication.context, CommonUtil.MY_JSON, null);
                        JSONObject jsob = new JSONObject(userinfo);
                        JSONObject datas = jsob.getJSONObject("datas");
                        JSONArray deviceList = datas.getJSONArray("deviceList");
                        for (int i =0;i<deviceList.length();i++){
                            JSONObject deviceListJSONObject = deviceList.getJSONObject(i);
                            // Only entries with buildDevice 1 are kept. dtype and dname stay
                            // index-aligned, so row i in the chooser maps to device id i.
                            int buildDevice = deviceListJSONObject.getInt("buildDevice");
                            if (buildDevice==1){
                                String deviceId = deviceListJSONObject.getString("deviceId");
                                String  deviceNamr = deviceListJSONObject.getString("nickName");
                                deviceBean = new CloudActivity.DeviceBean();
                                deviceBean.setId(deviceId);
                                deviceBean.setType(buildDevice);
                                dtype.add(deviceId);
                                dname.add(deviceNamr);
                                list.add(deviceBean);
                            }

                        }
                        // These branches count the raw deviceList, not the filtered one. For
                        // example, a single entry with buildDevice 0 reaches the single-device
                        // branch, finds the filtered list empty and shows the no-device notice.
                        if (deviceList.length()==0){

                            MakeLoadingDialogFail makeLoadingDialogFail =new MakeLoadingDialogFail(this);
                            makeLoadingDialogFail.show("您当前没有绑定咪豆设备！");
                            makeLoadingDialogFail.dismiss(2000);

                        }
                        else if(deviceList.length()==1){

                            CloudActivity.DeviceBean bean = list.isEmpty() ? null : list.get(0);
                            if (bean != null && bean.getType()==1){

                                DownMidou(mapHash, bean.getId());
                            }else{
                                MakeLoadingDialogFail makeLoadingDialogFail =new MakeLoadingDialogFail(this);
                                makeLoadingDialogFail.show("您当前没有绑定咪豆设备！");
                                makeLoadingDialogFail.dismiss(2000);

                            }

                        }else if  (deviceList.length()>1){

                            if (dname.size()>0) {
                                // Converts the names to a String[] for setItems. objects holds the
                                // matching device ids in the same order.
                                final String[] strs = Arrays.asList(dname.toArray()).toArray(new String[0]);
                                final Object[] objects = dtype.toArray();

                            AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
                            builder.setTitle("选择一个频道");
                            builder.setItems(strs, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    MakeLoadingDialog.ShowDialog(StoryTitleActivityShare.this, "正在下载，请稍等...");
                                    // which is the tapped row index and reads the ids array
                                    // directly. The id is trimmed before the request.
                                    String deviceId = (String) objects[which];
                                    DownMidou(mapHash,deviceId.trim());
                                }
                            });
                            builder.show();
                            }else{
                                MakeLoadingDialogFail makeLoadingDialogFail =new MakeLoadingDialogFail(this);
                                makeLoadingDialogFail.show("您当前没有绑定咪豆设备！");
                                makeLoadingDialogFail.dismiss(2000);

                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }else{
                    MakeLoadingDialogFail makeLoadingDialogFail =new MakeLoadingDialogFail(this);
                    makeLoadingDialogFail.show("您还没有选择要下载的故事！");
                    makeLoadingDialogFail.dismiss(2000);

                }
                break;
            case R.id.cloud_relative:  //收藏到云
                // The cloud request sends the whole mapHash under id, with storytype as type;
                // CloudCollection reports the result.
                if (mapHash.size()==0){
                    MakeLoadingDialogFail makeLoadingDialogFail =new MakeLoadingDialogFail(this);
                    makeLoadingDialogFail.show("请选择要收藏的故事");
                    makeLoadingDialogFail.dismiss(2000);

                }else {
               HashMap<String, Object> itme1 =new HashMap<>();
                itme1.put("id",mapHash);
                itme1.put("type",storytype);
                   new CloudCollection().sendHttpUtilsPost(PushApplication.context, URLData.COLLECTION,itme1);

                }
                break;
            default:
                break;
        }

    }


    /**
     *
     * @param maps 集合
     * @param deviceId 选择的咪豆
     */
     public void DownMidou(final Map<String, Object> maps , String deviceId){

             // DownStory dismisses this dialog on both success and failure.
             MakeLoadingDialog.ShowDialog(this, "正在下载故事...");
             HashMap<String, Object> map = new HashMap<>();
             // The selection map goes in as-is under storyIds. type comes from the downLoadType
             // preference and is null if that key was never stored.
             map.put("storyIds", maps);
             map.put("deviceId", deviceId.trim());
           String downType=SharedPreUtil.getString(PushApplication.context,"downLoadType",null);
             map.put("type",downType);
             if (map.size()>0) {
                 new DownStory().sendHttpUtilsPost(PushApplication.context, URLData.STORY_DOWNLOAD_MIDOU, map);
             }

             else{
                 MakeLoadingDialogFail makeLoadingDialogFail =new MakeLoadingDialogFail(this);
                 makeLoadingDialogFail.show("您还没有选择要下载的故事！");
                 makeLoadingDialogFail.dismiss(2000);

             }
    }
    /**
     * 控制checkbox是否显示   用于点击整理之后是否需要的
     */
    private void isShow() {
        // Toggles the adapter's checkbox column and redraws. The adapter must already exist, which
        // holds only after a successful list load.
        if (adapter.isShow()) {
            adapter.setShow(false);
        } else {
            adapter.setShow(true);
        }
        adapter.notifyDataSetChanged();
    }



    /**
     * 全选按钮的实现方法
     */
    private void isSelect(boolean isSelect) {



        // Passes the select-all state to the adapter and redraws, so the visible rows show it at
        // once.
        adapter.setSelect(isSelect);
        adapter.notifyDataSetChanged();

    }



    /**
     * 故事的点击接口监听
     */
    class StroyInfoInterface extends HttpManager2 {
        /**
         * Handles the detail request fired by a row tap while multi-select is closed: this failure
         * callback only closes the loading dialog.
         */
        @Override
        public void handlerUrlFailse(Context context) {
            MakeLoadingDialog.dismisDialog(context);
        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            LogUtil.d(PushApplication.context, "收藏故事详情的返回："+jsonObject );
            MakeLoadingDialog.dismisDialog(context);
            try {
                int code =jsonObject.getInt("code");
                // On code 0 the story's fields are forwarded to VoiceBroadCastActivity4Share. The
                // story id travels as the extra "num", and Storytype is passed on unchanged.
                if (code==0) {
                    JSONObject  object = jsonObject.getJSONObject("datas");


                    String id =object.getString("id");
                    String cover =object.getString("cover");
                    String address =object.getString("address");
                    String description = object.getString("description");
                    String name =object.getString("name");

                    Intent intent = new Intent(StoryTitleActivityShare.this, VoiceBroadCastActivity4Share.class);
                    intent.putExtra("cover", cover);
                    intent.putExtra("address", address);
                    intent.putExtra("description", description);
                    intent.putExtra("name", name);
                    intent.putExtra("num", id);
                    intent.putExtra("Storytype", storytype+"");
                    startActivity(intent);
                }
                else{
                    // Any other code shows the server's msg text for 2000.
                    MakeLoadingDialogFail mLodingDialogFail= new MakeLoadingDialogFail(StoryTitleActivityShare.this);
                    mLodingDialogFail.show(jsonObject.getString("msg"));
                    mLodingDialogFail.dismiss(2000);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     *  故事 下载
     */
    class DownStory extends HttpManager2{

        /**
         * Callback for the request built in DownMidou.
         */
        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            LogUtil.d(PushApplication.context, "咪豆下载故事的返回："+jsonObject );
            MakeLoadingDialog.dismisDialog(context);
            try {
                String code =jsonObject.getString("code");
                // code arrives here as text and is parsed. A value that is not a number throws
                // NumberFormatException, which the catch prints.
                if (Integer.valueOf(code)==0) {

                    MyDialog myDialog = new MyDialog(StoryTitleActivityShare.this);
                    myDialog.show("推送至咪豆成功！");
                    myDialog.dismiss(2000);
                    // With multi-select open, isShow hides the row checkboxes. SecondShow, seeing
                    // isOpen true, then collapses the bars and clears mapHash, which returns the
                    // screen to the plain list.
                    isShow();
                    SecondShow();

                }else {
                    MakeLoadingDialogFail mLodingDialogFail= new MakeLoadingDialogFail(StoryTitleActivityShare.this);
                    mLodingDialogFail.show(jsonObject.getString("msg"));
                    mLodingDialogFail.dismiss(2000);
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
     * 故事收藏到云的接口监听
     */
    class CloudCollection extends  HttpManager2{

        /**
         * A failed cloud request changes nothing on screen and shows no message.
         */
        @Override
        public void handlerUrlFailse(Context context) {

        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            LogUtil.d(PushApplication.context, "云收藏的返回："+jsonObject );
            try {
                int code =jsonObject.getInt("code");
                // Success leaves multi-select the same way as after a download: checkboxes first,
                // then the bars and selection.
                if (code==0){
                    MyDialog myDialog =new MyDialog(StoryTitleActivityShare.this);
                    myDialog.show("已收藏！");
                    myDialog.dismiss(2000);
                    isShow();
                    SecondShow();

                } else{
                    MakeLoadingDialogFail mLodingDialogFail= new MakeLoadingDialogFail(StoryTitleActivityShare.this);
                    mLodingDialogFail.show(jsonObject.getString("msg"));
                    mLodingDialogFail.dismiss(2000);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * 故事的标题接口监听
     */
    class StoryTitleInterFace extends HttpManager2 {

        /**
         *  获取数据的异常情况监听
         *  @param context
         */
        @Override
        public void handlerUrlFailse(Context context) {
            // Closes the loading dialog opened in init and shows a network notice. mLists stays
            // empty and no adapter is created.
            MakeLoadingDialog.dismisDialog(StoryTitleActivityShare.this);
            MakeLoadingDialogFail makeLoadingDialogFail =new MakeLoadingDialogFail(StoryTitleActivityShare.this);
            makeLoadingDialogFail.show("请检查网络是否可用！");
            makeLoadingDialogFail.dismiss(2000);
        }

        /**
         * 获取数据成功
         *
         * @param context
         * @param jsonObject
         */

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            Log.d("故事分享:",jsonObject+"");
            LogUtil.d(PushApplication.context, "故事分享："+jsonObject );
            try {
                int code =jsonObject.getInt("code");
                if (code==0){
                    // The search endpoint returns datas as an array of stories, while the circle
                    // endpoint nests them under datas.data. Both copy id, cover and name into
                    // StoryTitleData and append to mLists.
                    if (storytype.equals("0")){
                    JSONArray datas = jsonObject.getJSONArray("datas");
                    StoryTitleData data = null;
                    for (int i =0;i<datas.length();i++){
                        JSONObject j = datas.getJSONObject(i);
                        data = new StoryTitleData();
                        String id = j.getString("id");
                        data.setId(id);
                        String cover = j.getString("cover");
                        data.setCover(cover);
                        String name = j.getString("name");
                        data.setName(name);
                        mLists.add(data);

                   }
                    }else{
                        JSONObject datas =jsonObject.getJSONObject("datas");
                        JSONArray data = datas.getJSONArray("data");
                        StoryTitleData shareStoryTitleData = null;
                        for (int j = 0; j < data.length(); j++) {
                            JSONObject cloud = data.getJSONObject(j);
                            shareStoryTitleData = new StoryTitleData();
                            String id = cloud.getString("id");
                            shareStoryTitleData.setId(id);
                            String cover = cloud.getString("cover");
                            shareStoryTitleData.setCover(cover);
                            String name = cloud.getString("name");
                            shareStoryTitleData.setName(name);
                            mLists.add(shareStoryTitleData);
                        }

                    }
                    // The listener reads the button text to tell the modes apart. "多选" means
                    // multi-select is closed, so a tap opens story details; "完成" means it is open,
                    // so a tap toggles that row's selection.
                    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            String shu = story_title_btn.getText().toString();
                            if (shu.equals("多选")) {
                                long currentTime = System.currentTimeMillis();
                                // Debounce: with lastTime starting at 0, taps at 1000 ms and 1400
                                // ms fire once, since 400 is not over 600. A third tap at 1700 ms
                                // fires again.
                                if (currentTime - lastTime > 600) {
                                    lastTime = currentTime;
                                    MakeLoadingDialog.ShowDialog(StoryTitleActivityShare.this, "");
                                    // position indexes mLists directly, which holds because the
                                    // adapter is built on the same list.
                                    String id1 = mLists.get(position).getId();
                                    HashMap<String, String> hash3 = new HashMap<>();
                                    hash3.put("id", id1);
                                    if (storytype.equals("0")) {

                                        // Search stories and circle stories use different detail
                                        // URLs, each with the id appended; StroyInfoInterface
                                        // handles both answers.
                                        new StroyInfoInterface().sendHttpUtilsGet(PushApplication.context, URLData.SEARCHSTORY_INFO + id1, new HashMap<>());
                                    }
                                    else{
                                        new StroyInfoInterface().sendHttpUtilsGet(PushApplication.context, URLData.STORY_CIRCLE_STORY_INFO + id1, new HashMap<>());
                                    }
                                }
                                if (NoDoubleClickUtils.isDoubleClick()) {
                                }

                            } else {


                                // The row's own checkbox holds the selection state. It is flipped
                                // here, and the count text, mLists mark and mapHash follow it.
                                CheckBox iconhf = (CheckBox) view.findViewById(R.id.oval_iconfont);
                                iconhf.setChecked(!iconhf.isChecked());
                                if (iconhf.isChecked()) {
                                    iconhf.setChecked(true);
                                    mapHash.put(mLists.get(position).id + "id", mLists.get(position).id);
                                    String num = num_txt.getText().toString().trim();
                                    // The count lives only in num_txt and is parsed back each
                                    // time; "2" becomes "3" on a new selection.
                                    int nuim = Integer.valueOf(num);
                                    nuim = nuim + 1;
                                    num_txt.setText(nuim + "");
                                    mLists.get(position).setIschange(true);

                                    // Once the selection covers every story, the select-all box is
                                    // checked too, for example at 3 of 3.
                                    if (mapHash.size() == mLists.size()) {
                                        oval_iconfont_title.setChecked(true);
                                    }

                                } else {
                                    mLists.get(position).setIschange(false);
                                    iconhf.setChecked(false);
                                    String s2 = num_txt.getText().toString();
                                    int i2 = Integer.valueOf(s2);
                                    i2 = i2 - 1;
                                    num_txt.setText(i2 + "");
                                    //取出所有的key
                                    Set<String> keySet = mapHash.keySet();
                                    //遍历所有的key，判断key是否相等于当前key，若相等，则移除key
                                    for (Iterator<String> iterator = keySet.iterator(); iterator.hasNext(); ) {
                                        String key = iterator.next();

                                        // Removal goes through the iterator, because removing from
                                        // the map directly during this loop throws
                                        // ConcurrentModificationException.
                                        if (key.equals(mLists.get(position).id + "id"))

                                            iterator.remove();


                                    }

                                    // Any deselection means the list is no longer fully selected,
                                    // so the select-all box is cleared.
                                    oval_iconfont_title.setChecked(false);

                                }


                            }


                        }
                    });

                    // The adapter is created only here, after mLists is filled, and it shares that
                    // list with the click handlers above.
                    adapter = new StoryTitleAdapterShare(StoryTitleActivityShare.this, StoryTitleActivityShare.this, mLists, storytype, listview);

                    listview.setAdapter(adapter);
                    MakeLoadingDialog.dismisDialog(StoryTitleActivityShare.this);
                    adapter.notifyDataSetChanged();
                }else if(code==401){

                    // A 401 code flags nologin and clears the stored user id and token. When
                    // LoginActivity.mActivity is null it also opens the login screen by its action
                    // string. It then calls ActivityUtils.finishAllActivity, with which this
                    // activity registered in onCreate.
                    SharedPreUtil.putString(PushApplication.context,"nologin","24");
                    SharedPreUtil.removeString(PushApplication.context,CommonUtil.USER_ID);
                    SharedPreUtil.removeString(PushApplication.context,CommonUtil.TOKEN);
                    new LoginActivity();
                    if (LoginActivity.mActivity==null) {
                        Intent intent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
                        startActivity(intent);
                        CommonUtil.CHECK=false;
                        CommonUtil.isout=true;
                    }
                    ActivityUtils.finishAllActivity();
                }else{
                    // Any other code closes the loading dialog and shows the server's msg.
                    MakeLoadingDialog.dismisDialog(StoryTitleActivityShare.this);
                    MakeLoadingDialogFail mLodingDialogFail= new MakeLoadingDialogFail(StoryTitleActivityShare.this);
                    mLodingDialogFail.show(jsonObject.getString("msg"));
                    mLodingDialogFail.dismiss(2000);
                }
            } catch (JSONException e) {
                // A body missing the expected fields closes the loading dialog and shows a generic
                // failure notice.
                e.printStackTrace();
                MakeLoadingDialog.dismisDialog(StoryTitleActivityShare.this);
                MakeLoadingDialogFail makeLoadingDialogFail =new MakeLoadingDialogFail(StoryTitleActivityShare.this);
                makeLoadingDialogFail.show("加载失败！");
                makeLoadingDialogFail.dismiss(2000);
            }

        }

    }


}
