/*
 * Shows the user's device screen. OpenMyjson reads the cached profile JSON from shared preferences
 * and picks one entry of its deviceList. It copies that entry's fields into this activity and
 * chooses which grid and adapter to show. Grid taps start sub-screens with the chosen deviceId as
 * a string extra. Tapping the header image runs a pick, crop and upload chain through
 * onActivityResult and Uppic; on success GetUserInfo refetches the profile, rewrites the cached
 * JSON and conversation rows, and broadcasts Photo_change. MidouReceiver gets that broadcast, or a
 * device-switch one, and calls OpenMyjson again, so deviceId, midouId and the device fields are
 * state shared between these paths.
 */
package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.midou.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.MenuFunction.activity.MiDOuGuidPagerActiviy;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.MenuFunction.activity.myInfoActivity.ImageDialog;
import com.alnevan.midou.MenuFunction.bean.myBean.UserInfoBean;
import com.alnevan.midou.db.LitePal.po.Category;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.base.Base64Util;
import com.alnevan.midou.thirdparty.chatmessage.AlbumHelper;
import com.alnevan.midou.MenuFunction.activity.selectPic.ImageBucket;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class MiDouActivity extends Activity implements OnClickListener {
    /**
     * Filled on a background thread by initAlbumData; because it is static, the last scan result
     * is kept across instances of this activity.
     */
    private static List<ImageBucket> albumList = null;

    private static final int PHOTO_WITH_DATA = 18;    // 相册

    private static final int PHOTO_WITH_CAMERA = 37;  // 拍摄照片

    /**
     * Shared by the click handlers below; each one builds a new Intent into it right before
     * startActivity, so no handler depends on a value left by another.
     */
    private Intent intent;

    private GridView gv_midou_item, gv_midou_item1;

    /**
     * Parallel to icon and desc: ApplicationAdapter reads all three at the same position, so they
     * must keep the same length. Their order must match the cases of the gv_midou_item click
     * listener: 0 opens MidouListenerBabyActivity, 1 MidouMyVoiceActivity, 2
     * MidouOffLineStoryActivity.
     */
    String[] names = { "聆听宝贝", "宝贝留声", "咪豆离线故事" };

    /**
     * Six labels parallel to icon1, desc1 and icongone; position n is handled by case n of the
     * gv_midou_item1 click listener, so reordering one array without the others and the switch
     * sends taps to a different screen than the label shows.
     */
    String[] names1 = { "咪豆添加好友", "咪豆关机", "配置网络", "宝贝信息", "解除绑定", "监护权限" };

    int[] icon = { R.drawable.qqqqqq, R.drawable.midou_listener, R.drawable.midou_story };

    int[] icon1 = { R.drawable.midou_addfriends, R.drawable.midou_off, R.drawable.midou_settingnetwork, R.drawable.midou_babyinfo,
                   R.drawable.midou_unbind, R.drawable.midou_permissions };

    /**
     * The same first four icons as icon1, paired with names2 and desc2 for the four-item settings
     * list; because they are a prefix, positions 0 to 3 still reach the same click cases as in the
     * six-item list.
     */
    int[] icon2 = { R.drawable.midou_addfriends, R.drawable.midou_off, R.drawable.midou_settingnetwork, R.drawable.midou_babyinfo };

    String[] names2 = { "咪豆添加好友", "咪豆关机", "配置网络", "宝贝信息" };

    /**
     * Used by UnbindAdapter instead of icon1, with the same names1 and desc1 text, so it must also
     * hold six entries.
     */
    int[] icongone = { R.drawable.gone_one, R.drawable.gone_two, R.drawable.gone_three, R.drawable.gone_four, R.drawable.gone_five,
                      R.drawable.gone_six };

    String[] desc = { "查看咪豆聊天内容", "宝贝萌语,保存感动", "精彩故事,一键推送" };

    String[] desc1 = { "管理咪豆频道好友", "咪豆远程关机", "配置新的WiFi", "查看更改宝贝信息", "解除咪豆硬件绑定", "更改咪豆控制权限" };

    String[] desc2 = { "管理咪豆频道好友", "咪豆远程关机", "配置新的WiFi", "查看更改宝贝信息" };

    /**
     * title shows the device nickname, or a fixed label when deviceList is empty; mNext_midou
     * opens network setup.
     */
    private TextView title, mNext_midou;

    /**
     * Static handle to the most recently created instance, assigned in onCreate.
     */
    public static Activity midou;

    private ImageView iv_midou_head;

    /**
     * deviceAvatar, nickName, birthday and deviceVersion are copied from the chosen deviceList
     * entry by OpenMyjson and passed on as extras to MidouBabyInfoActivity.
     */
    private String deviceAvatar;

    private String nickName;

    /**
     * Built once in onCreate and reused for every header-image load in OpenMyjson.
     */
    private DisplayImageOptions fadein_options;

    private String deviceVersion, birthday;

    /**
     * Id of the device on screen; set by OpenMyjson or MidouReceiver, sent as a string extra to
     * the sub-screens, and used both as the id field and as the URL suffix of the avatar upload.
     */
    private int deviceId;

    /**
     * Device-switch entry; OpenMyjson makes it visible only when deviceList has more than one
     * entry.
     */
    private LinearLayout tv_midou_shift;

    /**
     * Read from the chosen device entry; OpenMyjson shows SettingsAdapter in gv_midou_item1 when
     * it is 1 and UnbindAdapter in midouGone for any other value.
     */
    private int buildDevice;

    private int custodyType;

    /**
     * Device type from the chosen entry; together with buildDevice it decides whether
     * SettingsAdapter lists four or six items.
     */
    private int mDeviceType;

    /**
     * Grid shown in place of gv_midou_item1 for an unbound device; each OpenMyjson branch that
     * fills one of the two grids hides the other.
     */
    private GridView midouGone;

    private ImageView iv_keepmoving_addphoto, iv_keepmoving_delete;

    private TextView tv_keepmoving_addfont;

    /**
     * String id from the last device-switch broadcast; null until MidouReceiver receives one and
     * not cleared afterwards, so every later OpenMyjson pass looks for this device first.
     */
    private String midouId;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private MidouReceiver receiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * OpenMyjson runs last because it writes into the views, grids and fields that are found and
     * prepared here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.midou);
        midou = MiDouActivity.this;
        // Registers this activity with ActivityUtils, so ActivityUtils.finishAllActivity, called
        // on a 401 reply in GetUserInfo, also closes it.
        ActivityUtils.addActivity(this);
        initAlbumData();
        receiver = new MidouReceiver();
        IntentFilter filter = new IntentFilter();
        // The same action GetUserInfo broadcasts after refreshing the cached profile; a
        // device-switch message must also use it to reach MidouReceiver.
        filter.addAction("android.intent.action.Photo_change");
        // From API 33 a runtime receiver can be flagged as not exported; with
        // RECEIVER_NOT_EXPORTED only broadcasts from this app, such as the one GetUserInfo sends,
        // are delivered. Older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            registerReceiver(receiver, filter);
        }
        RelativeLayout mRlTitle = (RelativeLayout) findViewById(R.id.rl_title);
        // An empty listener makes the title bar clickable, so taps on it are consumed instead of
        // reaching views beneath it.
        mRlTitle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)

            {
            }
        });
        // Alpha 200 of 255 leaves the bar background about 78 percent opaque.
        mRlTitle.getBackground().setAlpha(200);
        LinearLayout layout = (LinearLayout) findViewById(R.id.button_bind);
        // Falls back to midou_photo when the avatar URL is empty or loading fails; RGB_565 stores
        // 2 bytes per pixel, half of ARGB_8888, which matters for an image as wide as the screen.
        fadein_options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.midou_photo)
                                                          .showImageOnFail(R.drawable.midou_photo).cacheInMemory(true).cacheOnDisk(true)
                                                          .bitmapConfig(Bitmap.Config.RGB_565).build();
        tv_midou_shift = (LinearLayout) findViewById(R.id.tv_midou_shift);
        title = (TextView) findViewById(R.id.baby_name);
        iv_midou_head = (ImageView) findViewById(R.id.iv_midou_head);
        DisplayMetrics metric = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int widthPixels = metric.widthPixels; // 屏幕宽度（像素）
        // Makes the header image a square as wide as the screen; for example, a width of 1080 px
        // gives a 1080 x 1080 image.
        android.view.ViewGroup.LayoutParams params = iv_midou_head.getLayoutParams();
        params.height = widthPixels;
        params.width = widthPixels;
        iv_midou_head.setLayoutParams(params);
        iv_midou_head.setOnClickListener(MiDouActivity.this);
        midouGone = (GridView) findViewById(R.id.gv_midou_gone);
        mNext_midou = (TextView) findViewById(R.id.next_midou);
        mNext_midou.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)

            {
                // Opens network setup directly, without setting the config flag that grid item 2
                // sets.
                Intent intent = new Intent(MiDouActivity.this, MidouSettingNetWorkActivity.class);
                startActivity(intent);
            }
        });
        gv_midou_item1 = (GridView) findViewById(R.id.gv_midou_item1);
        gv_midou_item1.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Each case matches the same index in names1 and icon1; every case except 2 passes
                // deviceId as a string extra.
                switch (position) {
                    case 0:

                        intent = new Intent(getApplicationContext(), MidouAddFriendsActivity.class);
                        intent.putExtra("nickName", nickName);
                        // deviceId + "" turns the int into the string extra the sub-screens
                        // receive; for example, 12 becomes "12".
                        intent.putExtra("deviceId", deviceId + "");
                        startActivity(intent);
                        break;
                    case 1:

                        intent = new Intent(getApplicationContext(), MidouOffActivity.class);
                        intent.putExtra("deviceId", deviceId + "");
                        startActivity(intent);
                        break;
                    case 2:

                        intent = new Intent(getApplicationContext(), MidouSettingNetWorkActivity.class);
                        // Sets the shared config flag to "true" before opening network setup;
                        // onResume puts it back to "false" when the user returns here.
                        SharedPreUtil.putString(PushApplication.context, "config", "true");
                        startActivity(intent);
                        break;
                    case 3:

                        // Passes the device values OpenMyjson copied; before any device is read
                        // they are still null, and deviceId is still 0.
                        intent = new Intent(getApplicationContext(), MidouBabyInfoActivity.class);
                        intent.putExtra("birthday", birthday);
                        intent.putExtra("deviceAvatar", deviceAvatar);
                        intent.putExtra("nickName", nickName);
                        intent.putExtra("deviceId", deviceId + "");
                        intent.putExtra("deviceVersion", deviceVersion);
                        startActivity(intent);
                        break;
                    case 4:

                        intent = new Intent(getApplicationContext(), MidouUnbindActivity.class);
                        intent.putExtra("deviceId", deviceId + "");
                        startActivity(intent);
                        break;
                    case 5:

                        intent = new Intent(getApplicationContext(), MidouPermissions.class);
                        intent.putExtra("deviceId", deviceId + "");
                        startActivity(intent);
                        break;

                    default:
                        break;
                }
            }
        });
        gv_midou_item = (GridView) findViewById(R.id.gv_midou_item);
        gv_midou_item.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Cases follow the order of names and icon; cases 0 and 2 send deviceId under the
                // key midouId, and case 1 sends no extra.
                switch (position) {
                    case 0:

                        intent = new Intent(getApplicationContext(), MidouListenerBabyActivity.class);
                        intent.putExtra("midouId", deviceId + "");
                        startActivity(intent);
                        break;
                    case 1:

                        intent = new Intent(getApplicationContext(), MidouMyVoiceActivity.class);
                        startActivity(intent);
                        break;
                    case 2:

                        intent = new Intent(getApplicationContext(), MidouOffLineStoryActivity.class);
                        intent.putExtra("midouId", deviceId + "");
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });
        // Only the function grid gets its fixed adapter here; the settings and unbound grids are
        // filled by OpenMyjson once the device is known.
        ApplicationAdapter adapter = new ApplicationAdapter();
        gv_midou_item.setAdapter(adapter);
        tv_midou_shift.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                intent = new Intent(getApplicationContext(), MidouShiftActivity.class);
                intent.putExtra("deviceId", deviceId + "");
                startActivity(intent);
            }
        });
        OpenMyjson();
    }

    /**
     * Rebuilds the screen from the cached profile JSON under CommonUtil.MY_JSON, branching on the
     * size of datas.deviceList. Zero shows the empty layout. One shows that device unless a
     * switched-to id matches it. More than one tries the switched-to id, then the stored
     * selection, then the first entry. Unparsable JSON or a missing key throws and is caught at
     * the end, and fields assigned before the throw keep their new values.
     */
    private void OpenMyjson() {

        ScrollView have_scrollview = (ScrollView) findViewById(R.id.have_scrollview);
        RelativeLayout no_midou = (RelativeLayout) findViewById(R.id.no_midou);
        String myjson = SharedPreUtil.getString(PushApplication.context, CommonUtil.MY_JSON, null);
        try {
            JSONObject jsonObject = new JSONObject(myjson);
            JSONObject datas = jsonObject.getJSONObject("datas");
            JSONArray deviceList = datas.getJSONArray("deviceList");
            LogUtil.d(PushApplication.context, "devicelist 是：" + deviceList);
            // 没有设备情况
            if (deviceList.length() == 0) {
                // No device: hide the switch entry and the scroll content, then show the empty
                // layout and a fixed title; the device fields keep any earlier values.
                tv_midou_shift.setVisibility(View.GONE);
                have_scrollview.setVisibility(View.GONE);
                no_midou.setVisibility(View.VISIBLE);
                title.setText("咪豆");
            }
            // 设备列表有一个设备情况
            else if (deviceList.length() == 1) {
                // The guide screen is shown once per user: the flag key is the user id plus
                // "midouFirst", and it is set to true before the guide starts.
                String ownId = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
                boolean isFirst = SharedPreUtil.getBoolean(PushApplication.context, ownId + "midouFirst", false);
                if (!isFirst) {
                    SharedPreUtil.putBoolean(PushApplication.context, ownId + "midouFirst", true);
                    Intent guidintent = new Intent(this, MiDOuGuidPagerActiviy.class);
                    startActivity(guidintent);
                    // getParent() is the activity hosting this one; zero animation resources make
                    // the guide appear without a transition.
                    getParent().overridePendingTransition(0, 0);

                }
                have_scrollview.setVisibility(View.VISIBLE);
                no_midou.setVisibility(View.GONE);
                tv_midou_shift.setVisibility(View.GONE);
                JSONObject firstDevice = deviceList.getJSONObject(0);
                // midouId is set only by MidouReceiver on a device-switch broadcast, which has
                // already set deviceId. On a match the loop stops and the grid setup below runs.
                // Without a match the only device in the list is read and shown instead.
                if (midouId != null && Integer.parseInt(midouId) == firstDevice.getInt("deviceId")) {
                    // Example: midouId "12" and a single entry with deviceId 12 match at index 0.
                    // With midouId "7", the else branch below shows device 12 and makes 12 the
                    // current deviceId.
                    int midouIdValue = Integer.parseInt(midouId);
                    for (int i = 0; i < deviceList.length(); i++) {
                        JSONObject device = deviceList.getJSONObject(i);
                        if (device.getInt("deviceId") == midouIdValue) {
                            birthday = device.getString("birthday");
                            deviceAvatar = device.getString("deviceAvatar");
                            deviceVersion = device.getString("versionTitle");
                            nickName = device.getString("nickName");
                            buildDevice = device.getInt("buildDevice");
                            custodyType = device.getInt("custodyType");
                            mDeviceType = device.getInt("deviceType");
                            ImageLoader.getInstance().displayImage(deviceAvatar, iv_midou_head, fadein_options);
                            title.setText(nickName);
                            break;
                        }
                    }
                }
                else {
                    birthday = firstDevice.getString("birthday");
                    String channelInfoId = firstDevice.getString("channelInfoId");
                    deviceAvatar = firstDevice.getString("deviceAvatar");
                    deviceVersion = firstDevice.getString("versionTitle");
                    nickName = firstDevice.getString("nickName");
                    // The shown device becomes the current one, and its id is stored under the
                    // user id plus "MIDOUID", the same key MidouReceiver writes.
                    deviceId = firstDevice.getInt("deviceId");
                    buildDevice = firstDevice.getInt("buildDevice");
                    custodyType = firstDevice.getInt("custodyType");
                    mDeviceType = firstDevice.getInt("deviceType");
                    String ownID = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
                    SharedPreUtil.putInt(PushApplication.context, ownID + "MIDOUID", deviceId);

                }
                // Runs after either branch, so the header shows the selected device's avatar and
                // name in both cases.
                ImageLoader.getInstance().displayImage(deviceAvatar, iv_midou_head, fadein_options);
                title.setText(nickName);
                // buildDevice==0表示未绑定 1已绑定
                if (buildDevice == 1) {
                    gv_midou_item1.setVisibility(View.VISIBLE);
                    midouGone.setVisibility(View.GONE);
                    // buildDevice is 1 here, so SettingsAdapter lists four items when mDeviceType
                    // is 1 and six otherwise.
                    SettingsAdapter settingsAdapter = new SettingsAdapter(buildDevice, mDeviceType);
                    gv_midou_item1.setAdapter(settingsAdapter);
                }
                else {
                    gv_midou_item1.setVisibility(View.GONE);
                    midouGone.setVisibility(View.VISIBLE);
                    // Unbound device: midouGone replaces the settings grid and shows six greyed
                    // items with the icongone icons.
                    UnbindAdapter unbindAdapter = new UnbindAdapter();
                    midouGone.setAdapter(unbindAdapter);
                }
            }
            // 大于一个设备
            else if (deviceList.length() > 1) {
                // The same once-per-user guide check as in the single-device branch.
                String ownId = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
                boolean isFirst = SharedPreUtil.getBoolean(PushApplication.context, ownId + "midouFirst", false);
                if (!isFirst) {
                    SharedPreUtil.putBoolean(PushApplication.context, ownId + "midouFirst", true);
                    Intent guidintent = new Intent(this, MiDOuGuidPagerActiviy.class);
                    startActivity(guidintent);
                    getParent().overridePendingTransition(0, 0);

                }
                tv_midou_shift.setVisibility(View.VISIBLE);
                LogUtil.d(PushApplication.context, "设备列表大于一------------------------");
                have_scrollview.setVisibility(View.VISIBLE);
                no_midou.setVisibility(View.GONE);
                // Entry 0 is the fallback when neither a switched-to id nor a stored selection is
                // present.
                JSONObject firstDevice = deviceList.getJSONObject(0);
                // Same lookup as the single-device case; on a match the grid is rebuilt and the
                // method returns.
                if (midouId != null) {
                    // Example: midouId "5" and entries with ids 3 and 5 match at index 1; the grid
                    // is built and the method returns. With no match the loop ends, and the shared
                    // tail below runs with the field values from the previous pass.
                    int midouIdValue = Integer.parseInt(midouId);
                    for (int i = 0; i < deviceList.length(); i++) {
                        JSONObject device = deviceList.getJSONObject(i);
                        if (device.getInt("deviceId") == midouIdValue) {
                            birthday = device.getString("birthday");
                            deviceAvatar = device.getString("deviceAvatar");
                            deviceVersion = device.getString("versionTitle");
                            nickName = device.getString("nickName");
                            buildDevice = device.getInt("buildDevice");
                            custodyType = device.getInt("custodyType");
                            mDeviceType = device.getInt("deviceType");
                            ImageLoader.getInstance().displayImage(deviceAvatar, iv_midou_head, fadein_options);
                            title.setText(nickName);
                            if (buildDevice == 1) {
                                gv_midou_item1.setVisibility(View.VISIBLE);
                                midouGone.setVisibility(View.GONE);
                                SettingsAdapter settingsAdapter = new SettingsAdapter(buildDevice, mDeviceType);
                                gv_midou_item1.setAdapter(settingsAdapter);
                            }
                            else {
                                gv_midou_item1.setVisibility(View.GONE);
                                midouGone.setVisibility(View.VISIBLE);
                                UnbindAdapter unbindAdapter = new UnbindAdapter();
                                midouGone.setAdapter(unbindAdapter);
                            }
                            // Returning skips the shared tail, whose steps were just done inline
                            // for the matched device.
                            return;
                        }
                    }

                }
                else {
                    // No switch yet: use the selection stored per user under the user id plus
                    // "SELECT_MIDOU_ID". The loop has no break, so with duplicate ids the last
                    // match wins; with no match the fields keep their earlier values.
                    String id = SharedPreUtil.getString(PushApplication.context, ownId + "SELECT_MIDOU_ID", null);
                    int id1;
                    if (id != null) {
                        LogUtil.d(PushApplication.context, "已选择咪豆的ＩＤ------------------------：" + id);
                        for (int i = 0; i < deviceList.length(); i++) {
                            JSONObject object = deviceList.getJSONObject(i);
                            id1 = object.getInt("deviceId");
                            LogUtil.d(PushApplication.context, "Integer.valueOf(id):" + Integer.valueOf(id));
                            LogUtil.d(PushApplication.context, "id1------:" + id1);

                            // Comparing an Integer with an int unboxes it, so this is a numeric
                            // comparison; a non-numeric stored id throws NumberFormatException,
                            // which is caught at the end of the method.
                            if (Integer.valueOf(id) == id1) {
                                birthday = object.getString("birthday");
                                String channelInfoId = object.getString("channelInfoId");
                                deviceAvatar = object.getString("deviceAvatar");
                                deviceVersion = object.getString("versionTitle");
                                nickName = object.getString("nickName");
                                deviceId = id1;
                                String ownID = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
                                SharedPreUtil.putInt(PushApplication.context, ownID + "MIDOUID", deviceId);
                                buildDevice = object.getInt("buildDevice");
                                custodyType = object.getInt("custodyType");
                                mDeviceType = object.getInt("deviceType");

                            }
                        }

                    }
                    else {
                        // Nothing stored: fall back to the first entry and make it the current
                        // device.
                        birthday = firstDevice.getString("birthday");
                        String channelInfoId = firstDevice.getString("channelInfoId");
                        deviceAvatar = firstDevice.getString("deviceAvatar");
                        deviceVersion = firstDevice.getString("versionTitle");
                        nickName = firstDevice.getString("nickName");
                        deviceId = firstDevice.getInt("deviceId");
                        String ownID = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
                        SharedPreUtil.putInt(PushApplication.context, ownID + "MIDOUID", deviceId);
                        buildDevice = firstDevice.getInt("buildDevice");
                        custodyType = firstDevice.getInt("custodyType");
                        mDeviceType = firstDevice.getInt("deviceType");

                    }
                }
                // Shared tail for the stored-selection and first-entry paths, and for a
                // switched-to id that matched nothing; a matched switch returned before reaching
                // it.
                ImageLoader.getInstance().displayImage(deviceAvatar, iv_midou_head, fadein_options);
                title.setText(nickName);
                if (buildDevice == 1) {
                    gv_midou_item1.setVisibility(View.VISIBLE);
                    midouGone.setVisibility(View.GONE);
                    SettingsAdapter settingsAdapter = new SettingsAdapter(buildDevice, mDeviceType);
                    gv_midou_item1.setAdapter(settingsAdapter);
                }
                else {
                    gv_midou_item1.setVisibility(View.GONE);
                    midouGone.setVisibility(View.VISIBLE);
                    UnbindAdapter unbindAdapter = new UnbindAdapter();
                    midouGone.setAdapter(unbindAdapter);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Clears the config flag that grid item 2 sets to "true" before opening network setup; it
        // also runs on the first resume after onCreate.
        SharedPreUtil.putString(PushApplication.context, "config", "false");
    }

    /**
     * Row views of item_midou_application, stored as the row's tag so a recycled row skips
     * findViewById.
     */
    static class ViewHolder {

        public ImageView iv_icons;

        public TextView tv_names;

        public TextView tv_desc;
    }

    /**
     * Holds the views of item_midou_settings rows; UnbindAdapter and SettingsAdapter both use it
     * with the same view ids.
     */
    static class ViewHolder1 {

        public ImageView iv_icons1;

        public TextView tv_names1;

        public TextView tv_desc1;
    }

    /**
     * Adapter for the unbound-device grid: it always has six rows, built from names1 and desc1
     * with icongone icons; getItem and getItemId return placeholders.
     */
    private class UnbindAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return names1.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            ViewHolder1 holder1;
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.item_midou_settings, null);
                holder1 = new ViewHolder1();
                holder1.iv_icons1 = (ImageView) convertView.findViewById(R.id.iv_home_icons1);
                holder1.tv_names1 = (TextView) convertView.findViewById(R.id.tv_midou_names1);
                holder1.tv_desc1 = (TextView) convertView.findViewById(R.id.tv_midou_desc1);
                convertView.setTag(holder1);
            }
            else {
                holder1 = (ViewHolder1) convertView.getTag();
            }
            holder1.iv_icons1.setImageResource(icongone[position]);
            holder1.tv_names1.setText(names1[position]);
            holder1.tv_desc1.setText(desc1[position]);
            // 0x55000000 is black at alpha 85 of 255, about one third opaque, so the names look
            // greyed out.
            holder1.tv_names1.setTextColor(0x55000000);
            return convertView;
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

    }

    /**
     * Settings grid for a device; the two flags fixed at construction choose the row count and
     * which parallel arrays each row reads.
     */
    private class SettingsAdapter extends BaseAdapter {

        private int mBuildDevice;

        private int mDeviceType;

        private SettingsAdapter(int buildDevice, int deviceType) {

            mBuildDevice = buildDevice;
            mDeviceType = deviceType;
        }

        @Override
        public int getCount() {

            // Count rule: buildDevice 0 gives 4, buildDevice 1 with deviceType 1 gives 4, and any
            // other pair gives 6. For example, (1, 0) gives 6 rows and (1, 1) gives 4.
            return mBuildDevice == 0 ? names2.length : mBuildDevice == 1 && mDeviceType == 1 ? names2.length : names1.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            ViewHolder1 holder1;
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.item_midou_settings, null);
                holder1 = new ViewHolder1();
                holder1.iv_icons1 = (ImageView) convertView.findViewById(R.id.iv_home_icons1);
                holder1.tv_names1 = (TextView) convertView.findViewById(R.id.tv_midou_names1);
                holder1.tv_desc1 = (TextView) convertView.findViewById(R.id.tv_midou_desc1);
                convertView.setTag(holder1);
            }
            else {
                holder1 = (ViewHolder1) convertView.getTag();
            }
            // Row source: (0, 0) and (1, 1) read the four-entry arrays, and every other pair reads
            // the six-entry ones. For (0, 2), getCount returns 4, so only indexes 0 to 3 of the
            // longer arrays are read.
            if (mBuildDevice == 0 && mDeviceType == 0) {
                holder1.iv_icons1.setImageResource(icon2[position]);
                holder1.tv_names1.setText(names2[position]);
                holder1.tv_desc1.setText(desc2[position]);
            }
            else if (mBuildDevice == 1 && mDeviceType == 1) {
                holder1.iv_icons1.setImageResource(icon2[position]);
                holder1.tv_names1.setText(names2[position]);
                holder1.tv_desc1.setText(desc2[position]);
            }
            else {
                holder1.iv_icons1.setImageResource(icon1[position]);
                holder1.tv_names1.setText(names1[position]);
                holder1.tv_desc1.setText(desc1[position]);

            }
            return convertView;
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

    }

    /**
     * Fixed three-row grid of functions, built once in onCreate from names, icon and desc.
     */
    private class ApplicationAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return names.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.item_midou_application, null);
                holder = new ViewHolder();
                holder.iv_icons = (ImageView) convertView.findViewById(R.id.iv_home_icons);
                holder.tv_names = (TextView) convertView.findViewById(R.id.tv_midou_names);
                holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_midou_desc);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.iv_icons.setImageResource(icon[position]);
            holder.tv_names.setText(names[position]);
            holder.tv_desc.setText(desc[position]);
            return convertView;
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

    }

    @Override
    public void onClick(View view) {

        // Only the header image routes here; every other clickable view has its own anonymous
        // listener.
        switch (view.getId()) {
        // 更改宝贝头像
            case R.id.iv_midou_head:
                // The picker's results come back to onActivityResult as CAMERA, GALLERY and CROP.
                ImageDialog.showImagePickDialog(MiDouActivity.this);
                break;

            default:
                break;
        }

    }

    /**
     * Last decoded crop result; set in the CROP case and read there for the upload.
     */
    private Bitmap photo;

    /**
     * Handles the three ImageDialog request codes in order: CAMERA and GALLERY both lead to a 900
     * x 900 crop of ImageDialog's current URI, and CROP decodes, shows and uploads the result. A
     * canceled result at any step ends the chain without an upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ImageDialog.CAMERA:
                if (resultCode != RESULT_CANCELED) {
                    ImageDialog.cropImageUri(this, ImageDialog.getCurrentUri(), 900, 900);
                }
                break;

            case ImageDialog.GALLERY:
                if (resultCode != RESULT_CANCELED) {
                    // The picked content URI is copied to ImageDialog's current URI first, so the
                    // crop works on the same URI as in the CAMERA case.
                    Uri imageUri = data.getData();
                    ImageDialog.copyImageUri(this, imageUri);
                    ImageDialog.cropImageUri(this, ImageDialog.getCurrentUri(), 900, 900);
                }
                break;

            case ImageDialog.CROP:
                if (resultCode != RESULT_CANCELED) {
                    // The crop output is read from ImageDialog's current URI, not from the
                    // returned Intent.
                    final Uri imageUri = ImageDialog.getCurrentUri();
                    if (imageUri != null) {
                        LogUtil.d(this, "本地头像图片保存URI：" + imageUri.toString());
                        if (imageUri != null) {
                            // 更新本地头像
                            photo = BitmapFactory
                                    .decodeFile(imageUri.getPath());

                            // The header shows the decodeFile result, which is null when
                            // imageUri.getPath() cannot be decoded as a file; the reread below
                            // only replaces the bitmap that is uploaded, not the one shown.
                            iv_midou_head.setImageBitmap(photo);
                            if (data != null) {
                                ContentResolver resolver = getContentResolver();
                                // Reads the same URI through the ContentResolver into bytes and
                                // decodes them; a successful decode replaces photo, and any read
                                // or decode error leaves the decodeFile result in place.
                                try {

                                    Bitmap reread = getPicFromBytes(readStream(resolver.openInputStream(Uri.parse(imageUri.toString()))), null);
                                    if (reread != null) {
                                        photo = reread;
                                    }
                                } catch (Exception e) {
                                    e.getMessage();
                                }

                            }
                            // Neither decode produced a bitmap, so nothing is uploaded.
                            if (photo == null) {
                                break;
                            }

                            ByteArrayOutputStream outPutstream = new ByteArrayOutputStream();
                            // Encodes as JPEG at quality 100 and then as Base64, so the sent
                            // string is about four thirds the size of the JPEG bytes.
                            photo.compress(Bitmap.CompressFormat.JPEG, 100, outPutstream);
                            byte[] byteArray = outPutstream.toByteArray();
                            String smallBitmapAfter = Base64Util.encode(byteArray);

                            // The id field carries the device id and avatar carries the encoded
                            // image; deviceId also ends the URL, so device 12 posts to
                            // MODIFY_BABY_PIC + "12".
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("id", deviceId);
                            map.put("avatar", smallBitmapAfter);
                            map.put("extension", "jpg");
                            new Uppic().sendHttpUtilsPost(PushApplication.context, URLData.MODIFY_BABY_PIC + deviceId, map);

                        }

                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Decodes the bytes with or without options, and returns null when bytes is null or
     * BitmapFactory cannot decode them. The else belongs to the inner if, so null bytes skip both
     * decodes and reach the final return.
     */
    public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {

        if (bytes != null) if (opts != null) {
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
        }
        else {
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }

        return null;

    }

    /*
     * 读取输入流的全部字节
     */
    public static byte[] readStream(InputStream inStream) throws Exception {

        // Copies the stream in 1024-byte chunks until read returns -1, then closes both streams.
        // An empty stream gives an empty array, which getPicFromBytes decodes to null.
        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        byte[] data = outStream.toByteArray();
        outStream.close();
        inStream.close();
        return data;

    }

    /**
     * Upload callback: a reply with code 0 triggers a profile refetch, which refreshes the cached
     * JSON this screen is drawn from.
     */
    class Uppic extends HttpManager2 {

        @Override
        public void handlerUrlFailse(Context context) {

        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {

            LogUtil.d(PushApplication.context, "上传头像的返回：" + jsonObject);
            try {
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    JSONObject jsonDatas = jsonObject.getJSONObject("datas");
                    String headImage = jsonDatas.getString("avatar");
                    // The profile URL ends with the stored user id, for example GETINFO + "42",
                    // and the request sends no parameters; GetUserInfo handles the reply.
                    new GetUserInfo().sendHttpUtilsGet(getApplicationContext(), URLData.GETINFO + SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null), new HashMap<String, Object>());

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Profile refresh: on code 0 it rewrites the cache, preferences and conversation rows, then
     * broadcasts Photo_change so MidouReceiver redraws this screen; on code 401 it logs the user
     * out.
     */
    class GetUserInfo extends HttpManager2 {

        @Override
        public void handlerUrlFailse(Context context) {

        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {

            LogUtil.d(PushApplication.context, "用户信息的返回：" + jsonObject.optString("code"));
            try {
                String code = jsonObject.getString("code");
                jsonObject.getString("msg");
                // code arrives as a string and is parsed here; a non-numeric value throws and is
                // caught below before anything is stored.
                if (Integer.valueOf(code) == 0) {
                    // Stores the whole reply as the cache OpenMyjson parses; it has to be written
                    // before the Photo_change broadcast at the end, or the redraw would read the
                    // old data.
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.MY_JSON, jsonObject + "");
                    JSONObject dataObject = jsonObject.getJSONObject("datas");

                    String deviceToken = dataObject.getString("deviceToken");
                    String capacity = dataObject.getString("capacity");
                    String backgroup = dataObject.getString("backgroup");
                    String avatar = dataObject.getString("avatar");
                    String address = dataObject.getString("address");
                    String phone_number = dataObject.getString("phone_number");
                    String city = dataObject.getString("city");
                    String province = dataObject.getString("province");
                    String nick_name = dataObject.getString("nick_name");
                    String id = dataObject.getString("id");
                    String area = dataObject.getString("area");
                    String remark = dataObject.getString("remark");
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.REMARK, remark);
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.PROVINCE, province);
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.AVATAR, avatar);
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.CITY, city);
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.NICKNAME, nick_name);
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.PHONE_NUMBER, phone_number);
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.ID, id);
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.ADDRESS, address);
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.DEVICETOKEN, deviceToken);

                    // Per-device values go to single preference keys, so after the loop those keys
                    // hold the last device's values; with two devices, they hold the second one's.
                    JSONArray array = dataObject.getJSONArray("deviceList");
                    List<UserInfoBean.DeviceList> mLists = new ArrayList<UserInfoBean.DeviceList>();
                    for (int i = 0; i < array.length(); i++) {
                        UserInfoBean.DeviceList deviceList = new UserInfoBean.DeviceList();
                        String custodyType = array.getJSONObject(i).getString("custodyType");
                        String birthday = array.getJSONObject(i).getString("birthday");
                        String channelInfoId = array.getJSONObject(i).getString("channelInfoId");
                        String versionTitle = array.getJSONObject(i).getString("versionTitle");
                        String nickName = array.getJSONObject(i).getString("nickName");
                        String deviceType = array.getJSONObject(i).getString("deviceType");
                        String deviceVersion = array.getJSONObject(i).getString("deviceVersion");
                        String deviceStatus = array.getJSONObject(i).getString("powerSaving");
                        String buildDevice = array.getJSONObject(i).getString("buildDevice");
                        String deviceAvatar = array.getJSONObject(i).getString("deviceAvatar");
                        String deviceId = array.getJSONObject(i).getString("deviceId");
                        SharedPreUtil.putString(PushApplication.context, CommonUtil.BIRTHDAY, birthday);
                        SharedPreUtil.putString(PushApplication.context, CommonUtil.BUILDDEVICE, buildDevice);
                        SharedPreUtil.putString(PushApplication.context, CommonUtil.CHANNELINFOID, channelInfoId);
                        SharedPreUtil.putString(PushApplication.context, CommonUtil.CUSTODYTYPE, custodyType);
                        SharedPreUtil.putString(PushApplication.context, CommonUtil.DEVICEAVATAR, deviceAvatar);
                        SharedPreUtil.putString(PushApplication.context, CommonUtil.DEVICETYPE, deviceType);
                        SharedPreUtil.putString(PushApplication.context, CommonUtil.DEVICEVERSION, deviceVersion);
                        SharedPreUtil.putString(PushApplication.context, CommonUtil.VERSIONTITLE, versionTitle);
                        SharedPreUtil.putString(PushApplication.context, CommonUtil.DEVICEID, deviceId);
                        String OwnId = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
                        // Looks up the device's conversation row by owner id, messageType 10, and
                        // the channel id stored as userId; a new row is created only when none
                        // exists.
                        List<Category> categories = DataSupport.where("ownId = ? and messageType = ? and  userId =?", OwnId, "10", channelInfoId).find(Category.class);
                        if (categories.size() == 0) {
                            Category conversation = new Category();
                            conversation.setUserName(nickName + "-(监护人频道)");
                            conversation.setType(2);
                            conversation.setOwnId(SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));
                            // Message time in whole seconds: 12,345 ms becomes "12".
                            conversation.setMessageTime("" + System.currentTimeMillis() / 1000);
                            conversation.setMessageType(10);
                            conversation.setMessageContent("可以开始聊天了");
                            conversation.setUserId(channelInfoId);
                            conversation.setType(0);
                            conversation.setHeadImageUrl(deviceAvatar);
                            conversation.setUnreadMessageCount(1);
                            conversation.setIsfamly("1");
                            conversation.setPlaceAtTheTop(1);
                            // saveThrows throws when saving fails; the outer catch then ends the
                            // loop, so later devices and the Photo_change broadcast are skipped.
                            conversation.saveThrows();
                        }
                        else {
                            ContentValues values = new ContentValues();
                            values.put("headImageUrl", deviceAvatar);
                            values.put("userName", nickName + "-(监护人频道)");
                            // Existing rows get the new avatar and name, and MY_BROADCAST is sent
                            // once for each updated device.
                            DataSupport.updateAll(Category.class, values, "ownId = ? and userId=? and messageType = ?",
                                    SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null), channelInfoId, "10");
                            Intent intent = new Intent("android.intent.action.MY_BROADCAST");
                            intent.putExtra("msg", "msg");
                            PushApplication.context.sendBroadcast(intent);
                        }
                        mLists.add(deviceList);

                    }
                    // Sent after every device is processed; MidouReceiver sees msg "msg", not the
                    // switch value, and only reruns OpenMyjson.
                    Intent i = new Intent("android.intent.action.Photo_change");
                    i.putExtra("msg", "msg");
                    PushApplication.context.sendBroadcast(i);
                }
                else if (Integer.valueOf(code) == 401) {
                    // 401 logs the user out: the user id and token are removed, then every
                    // activity registered with ActivityUtils, this one included, is finished.
                    SharedPreUtil.putString(PushApplication.context, "nologin", "24");
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);
                    LoginActivity loginActivity = new LoginActivity();
                    // The login screen is started by its action string only when mActivity, read
                    // through a new LoginActivity instance, is null.
                    if (loginActivity.mActivity == null) {
                        Intent it = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
                        startActivity(it);
                        CommonUtil.CHECK = false;
                        CommonUtil.isout = true;
                    }
                    ActivityUtils.finishAllActivity();

                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Registered in onCreate without a handler, so onReceive runs on the main thread and
     * OpenMyjson can update views directly.
     */
    class MidouReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                // A switch message carries the new id as a string. It is kept in midouId, stored
                // per user as MIDOUID, and parsed into deviceId before the redraw, so OpenMyjson
                // finds this device first; for example, "9" makes deviceId 9.
                if ("咪豆切换".equals(intent.getStringExtra("msg"))) {
                    midouId = intent.getStringExtra("midouId");
                    String ownID = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
                    SharedPreUtil.putInt(PushApplication.context, ownID + "MIDOUID", Integer.valueOf(midouId));
                    deviceId = Integer.parseInt(midouId);
                    OpenMyjson();
                }
                else {
                    // Any other message, such as "msg" from GetUserInfo, redraws with the current
                    // midouId.
                    OpenMyjson();
                }
            }

        }
    }

    /**
     * Scans albums off the main thread through AlbumHelper; albumHelper and the static albumList
     * are assigned only when the scan finishes, so both are null until then.
     */
    private void initAlbumData() {

        new Thread(new Runnable() {

            @Override
            public void run() {

                albumHelper = AlbumHelper.getHelper(getApplicationContext());
                MiDouActivity.albumList = albumHelper.getImagesBucketList(false);
            }
        }).start();

    }

    int isFirst = 0;

    long lasttime = System.currentTimeMillis();

    int clicknum = 0;

    private AlbumHelper albumHelper = null;

    /**
     * Back does not finish this activity: it sends the task to the background and opens the home
     * screen, so the activity and its state are kept, and returning true consumes the key. Other
     * keys get default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = true;

        if (KeyEvent.KEYCODE_BACK == keyCode) {
            moveTaskToBack(false);
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);

        }
        else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;

    }

}
