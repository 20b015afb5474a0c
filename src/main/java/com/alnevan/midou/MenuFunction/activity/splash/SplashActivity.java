/*
 * Shows the launch screen, fades its root layout in, then sends the user to the guide screen, the
 * main screen or the login screen based on values kept in shared preferences. Before starting the
 * fade, onCreate writes default preference values. If the guide has been seen and a user id is
 * stored, it also fires two GET requests whose inner handler classes cache the profile, device
 * list and friend list into shared preferences. The static mActivity holds the latest instance so
 * that startNextActivity and the static checkVersion handler can show dialogs and start activities
 * from it. checkVersion reads an update response and shows non-cancelable dialogs whose confirm
 * button opens a web page.
 */
package com.alnevan.midou.MenuFunction.activity.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.RelativeLayout;

import com.example.midou.R;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.MenuFunction.SysApplication;
import com.alnevan.midou.MenuFunction.activity.MainActivity;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.MenuFunction.bean.myBean.UserInfoBean;
import com.alnevan.midou.http.HttpRequest.HttpManager;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.view.dialog.MaterialDialog;
import com.alnevan.midou.view.dialog.OnBtnClickL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.tablemanager.Connector;

/**
 * 启动页
 */
public class SplashActivity extends Activity {


    /**
     * Assigned only in the not-logged-in branch of startNextActivity; the logged-in branch builds
     * its own local Intent.
     */
    private Intent intent;




    /**
     * Static so the static nested checkVersion class, which has no outer instance, can reach an
     * Activity; it must have been set by onCreate before any checkVersion callback runs, or the
     * dialog constructors and startActivity calls get null.
     */
    private static Activity mActivity;
    /**
     * Calling Connector.getDatabase() in onCreate makes LitePal create its tables at launch; the
     * reference is not read again in this class.
     */
    private SQLiteDatabase database;

    /**
     * 得到当前系统版本号
     */

    public static int getAndroidSDKVersion() {
        // Build.VERSION.SDK is the API level as text, e.g. "19" parses to 19; a parse failure is
        // swallowed and leaves 0, so callers get 0 instead of an exception.
        int version = 0;
        try {
            version = Integer.valueOf(android.os.Build.VERSION.SDK);
        } catch (NumberFormatException e) {

        }
        return version;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        database = Connector.getDatabase();
        //加入APP管理
        SysApplication.getInstance().addActivity(this);
        // Recorded before any request below can complete, so the response handlers and
        // startNextActivity can use mActivity.
        mActivity = this;

        // 判断是否进入过引导页
        boolean isGuideShow = SharedPreUtil.getBoolean(getApplicationContext(), CommonUtil.ISGUIDESHOW, false);
        LogUtil.d(this, "是否进入过引导页：" + isGuideShow);
        // The prefetch runs only when the guide was already shown and a user id is stored; unlike
        // startNextActivity it does not check the token.
        if (isGuideShow == true) {

            String useID = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
            if (useID != null) {
                GetUserInfo getUserInfo = new GetUserInfo();
                // The user id is appended directly to the GETINFO address and no parameters are
                // sent; responses come back through the handler overrides in GetUserInfo and
                // GetFriendlist.
                getUserInfo.sentOkhttpGet(getApplicationContext(), URLData.GETINFO + SharedPreUtil.getString
                        (PushApplication.context, CommonUtil.USER_ID, null), new HashMap<String, String>());
                GetFriendlist friendlist = new GetFriendlist();
                friendlist.sentOkhttpGet(getApplicationContext(), URLData.FRIEND_LIST, new HashMap<String, String>());
            }

        }
        int version = getAndroidSDKVersion();
        LogUtil.d(PushApplication.context, "系统版本号为：" + version);
        // Stored under the key "version" for other screens to read.
        SharedPreUtil.putInt(PushApplication.context, "version", version);

        // NewTime is reset to "0" on every launch, whatever it held before.
        SharedPreUtil.putString(PushApplication.context, "NewTime", "0");
        //播放语音
        String playvoice = SharedPreUtil.getString(PushApplication.context, CommonUtil.PLAY_VOICE, null);
        String shock = SharedPreUtil.getString(PushApplication.context, CommonUtil.SHOCK, null);
        // Defaults are written only when both keys are absent; if either one exists, neither is
        // touched. Both are stored as the strings "true"/"false", not booleans.
        if (playvoice == null && shock == null) {
            SharedPreUtil.putString(PushApplication.context, CommonUtil.PLAY_VOICE, "true");
            SharedPreUtil.putString(PushApplication.context, CommonUtil.SHOCK, "false");
        }

        RelativeLayout rlRoot = (RelativeLayout) findViewById(R.id.splash_rl);
        // Fades from 0.8 to full opacity over 200 ms; fillAfter keeps the final opacity.
        // Navigation waits for this animation's end, so the splash shows for at least that long.
        AlphaAnimation animAlpha = new AlphaAnimation(0.8f, 1.0f);
        animAlpha.setDuration(200);
        animAlpha.setFillAfter(true);

        AnimationSet anim = new AnimationSet(false);
        anim.addAnimation(animAlpha);

        rlRoot.startAnimation(anim);


        // The animation begins only when the view is first drawn, after onCreate returns, so a
        // listener attached after startAnimation still receives onAnimationEnd.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The guide flag is read again here rather than reusing the value from onCreate.
                boolean isGuideShow = SharedPreUtil.getBoolean(getApplicationContext(), CommonUtil.ISGUIDESHOW, false);
                LogUtil.d(this, "是否进入过引导页：" + isGuideShow);
                if (!isGuideShow) {
                    // 如果是第一次启动，则先进入功能引导页
                    startActivity(new Intent(getApplicationContext(), GuidActivity.class));
                    // Finishing here keeps Back from returning to the splash screen.
                    finish();
                } else {
                    startNextActivity();
                }
            }
        });

    }


    /**
     * Returns the manifest versionName; on any exception it returns a fixed fallback text instead
     * of null, so callers always get a string.
     */
    public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "没有找到版本号";
        }


    }

    /**
     * 注释说明：自动登录跳转页面
     */
    private void startNextActivity() {
        String userid = SharedPreUtil.getString(getApplicationContext(), CommonUtil.USER_ID, null);
        String token = SharedPreUtil.getString(getApplicationContext(), CommonUtil.TOKEN, null);
        // Both values are needed for the main screen: a stored user id with no token, or a token
        // with no user id, goes to login.
        if (userid != null && token != null) {
            //已登录

            LogUtil.d(PushApplication.context, "调用接口了");
            // Saved under "appVersion" so later screens can read the installed version name.
            SharedPreUtil.putString(PushApplication.context, "appVersion", getVersion());
            String versioninfo = getVersion();

            // mActivity is this same instance at this point, set in onCreate.
            Intent intent = new Intent(mActivity, MainActivity.class);
            mActivity.startActivity(intent);
            mActivity.finish();
        } else {
            //未登录
            intent = new Intent(SplashActivity.this, LoginActivity.class);
            startActivity(intent);
            mActivity.finish();
        }

    }

    /**
     * 注释说明：获取用户信息
     */
    class GetUserInfo extends HttpManager2 {
        @Override
        public void handlerUrlFailse(Context context) {
            LogUtil.d(PushApplication.context, "获取用户信息失败   超时");
        }

        /**
         * Runs when the profile request succeeds; on a code-0 response it caches the raw JSON,
         * then the profile fields, then per-device values.
         */
        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {

            LogUtil.d(PushApplication.context, "用户信息的返回：" + jsonObject);
            List<String> idList = new ArrayList<>();
            try {

                // code is read as a string and parsed; a non-numeric value throws, is caught at
                // the end, and nothing is stored.
                String code = jsonObject.getString("code");
                String msg = jsonObject.getString("msg");
                if (Integer.valueOf(code) == 0) {
                    // The whole response is cached before any field is read, so it survives even
                    // if a later getString throws on a missing key.
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.MY_JSON, jsonObject + "");
                    // All twelve profile fields are read before any of them is written, so a
                    // missing key aborts before any of these preference writes.
                    JSONObject msgObject = jsonObject.getJSONObject("datas");
                    String deviceToken = msgObject.getString("deviceToken");
                    String capacity = msgObject.getString("capacity");
                    String backgroup = msgObject.getString("backgroup");
                    String avatar = msgObject.getString("avatar");
                    String address = msgObject.getString("address");
                    String phone_number = msgObject.getString("phone_number");
                    String city = msgObject.getString("city");
                    String province = msgObject.getString("province");
                    String nick_name = msgObject.getString("nick_name");
                    String id = msgObject.getString("id");
                    String area = msgObject.getString("area");
                    String remark = msgObject.getString("remark");

                    SharedPreUtil.putString(PushApplication.context, CommonUtil.REMARK, remark);
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.PROVINCE, province);
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.AVATAR, avatar);
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.CITY, city);
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.NICKNAME, nick_name);
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.PHONE_NUMBER, phone_number);
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.ID, id);
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.ADDRESS, address);
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.DEVICETOKEN, deviceToken);

                    //设备列表
                    JSONArray deviceList = msgObject.getJSONArray("deviceList");
                    List<UserInfoBean.DeviceList> mLists = new ArrayList<>();
                    // Each device's values go to the same fixed keys, so after the loop they hold
                    // the last device's data: with devices A then B, DEVICEID ends as B's id. An
                    // empty list leaves these keys untouched and idList empty.
                    for (int i = 0; i < deviceList.length(); i++) {
                        UserInfoBean.DeviceList deviceList1 = new UserInfoBean.DeviceList();
                        String custodyType = deviceList.getJSONObject(i).getString("custodyType");
                        String birthday = deviceList.getJSONObject(i).getString("birthday");
                        String channelInfoId = deviceList.getJSONObject(i).getString("channelInfoId");
                        String versionTitle = deviceList.getJSONObject(i).getString("versionTitle");
                        String nickName = deviceList.getJSONObject(i).getString("nickName");
                        String deviceType = deviceList.getJSONObject(i).getString("deviceType");
                        String deviceVersion = deviceList.getJSONObject(i).getString("deviceVersion");
                        String powerSaving = deviceList.getJSONObject(i).getString("powerSaving");
                        String buildDevice = deviceList.getJSONObject(i).getString("buildDevice");
                        String deviceAvatar = deviceList.getJSONObject(i).getString("deviceAvatar");
                        String deviceId = deviceList.getJSONObject(i).getString("deviceId");
                        idList.add(deviceId);
                        //将当前设备的是否有回执按id存到sp中

                        String ownID = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
                        // The key joins user id, channel id and "isSend" with no separator; for
                        // user "12" and channel "7" it is "127isSend".
                        SharedPreUtil.putString(PushApplication.context, ownID + channelInfoId +
                                "isSend", buildDevice);

                        SharedPreUtil.putString(PushApplication.context, CommonUtil.BIRTHDAY, birthday);
                        SharedPreUtil.putString(PushApplication.context, CommonUtil.BUILDDEVICE, buildDevice);
                        SharedPreUtil.putString(PushApplication.context, CommonUtil.CHANNELINFOID, channelInfoId);
                        SharedPreUtil.putString(PushApplication.context, CommonUtil.CUSTODYTYPE, custodyType);
                        SharedPreUtil.putString(PushApplication.context, CommonUtil.DEVICEAVATAR, deviceAvatar);
                        SharedPreUtil.putString(PushApplication.context, CommonUtil.DEVICETYPE, deviceType);
                        SharedPreUtil.putString(PushApplication.context, CommonUtil.DEVICEVERSION, deviceVersion);
                        SharedPreUtil.putString(PushApplication.context, CommonUtil.VERSIONTITLE, versionTitle);
                        SharedPreUtil.putString(PushApplication.context, CommonUtil.DEVICEID, deviceId);
                        mLists.add(deviceList1);
                    }
                    // Clears the stored selected device unless its id is among the ids just
                    // returned; when nothing was stored, contains(null) is false and the remove
                    // runs on an absent key.
                    String ownID = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
                    String historyMidouId = SharedPreUtil.getString(PushApplication.context, ownID + "SELECT_MIDOU_ID", null);
                    if (idList.contains(historyMidouId)) {

                    } else {
                        LogUtil.d(PushApplication.context, "删除咪豆的标志了-----------------------");
                        SharedPreUtil.removeString(PushApplication.context, ownID + "SELECT_MIDOU_ID");
                    }


                } else if (Integer.valueOf(code) == 401) {
                    Intent intent = new Intent(PushApplication.context, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }


            } catch (Exception e) {
                // Any JSON or number-format error ends processing; preference values written
                // before the error stay stored.
                e.printStackTrace();
            }
        }

    }
    /**
     * 注释说明：获取好友列表
     */
    class GetFriendlist extends HttpManager2 {
        /**
         * A failed friend-list request is ignored; the previously cached list stays in place.
         */
        @Override
        public void handlerUrlFailse(Context context) {


        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {

            LogUtil.d(PushApplication.context, "好友列表返回的结果：" + jsonObject);
            try {

                //返回的信息
                int code = jsonObject.getInt("code");

                // Only code 0 replaces the cached friend list; any other code keeps the previous
                // cache.
                if (code == 0) {

                    SharedPreUtil.putString(PushApplication.context, CommonUtil.FRIEND_LIST_INFO, "" + jsonObject);


                }

            } catch (Exception e) {
                // getStackTrace only returns the trace, so parse errors are dropped without any
                // output.
                e.getStackTrace();
            }


        }
    }

    /**
     * 注释说明：接口检查版本更新
     */
    public static class checkVersion extends HttpManager {


        /**
         * No network and request failure both do nothing, so no dialog appears.
         */
        @Override
        public void noNet(Context context) {

        }

        @Override
        public void handlerUrlFailse(Context context) {

        }

        /**
         * This handler receives the raw body as a string and parses it itself; a body that is not
         * JSON throws and ends up in the catch below.
         */
        @Override
        public void handlerUrlSuccess(Context context, String result) {

            try {
                final JSONObject jsonObject = new JSONObject(result);
                LogUtil.d(PushApplication.context, "检查版本更新的返回：" + jsonObject);
                int code = jsonObject.getInt("code");

                if (code == 0) {


                    // This dialog appears only when status is 1. With isUpdate 1 and confirm 0,
                    // three dialogs stack up.
                    if (jsonObject.getJSONObject("datas").getInt("status") == 1) {
                    // Dialogs are built on the static mActivity and made non-cancelable, so only
                    // their buttons can act on them.
                    final MaterialDialog dialog2 = new MaterialDialog(mActivity);
                    dialog2.setCanceledOnTouchOutside(false);//点击屏幕不消失
                    dialog2.setCancelable(false);//点击屏幕或物理返回键，dialog不消失
                    // btnNum(1) gives a single button, and a single listener is attached to it.
                    dialog2.btnNum(1).title("升级").content("升级").btnText("确定").show();

                    dialog2.setOnBtnClickL(

                            new OnBtnClickL() {
                                @Override
                                public void onBtnClick() {


                                    Uri uri = Uri.parse("http://www.vendor.example/app/");
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    mActivity.startActivity(intent);
                                }
                            });
                    }
                    // datas is fetched again here; title, description, isUpdate and confirm are
                    // needed only when status is 1. For status 1, isUpdate 0 and confirm 1, only
                    // the dialog above is shown.
                    JSONObject msg = jsonObject.getJSONObject("datas");
                    int status = msg.getInt("status");
                    if (status == 1) {
                        String title = msg.getString("title");
                        String description = msg.getString("description");
                        int IsUpdate = msg.getInt("isUpdate");
                        int confirm = msg.getInt("confirm");
                        // isUpdate 1 adds a single-button dialog showing the server's title and
                        // description.
                        if (IsUpdate == 1) {
                            final MaterialDialog dialog = new MaterialDialog(mActivity);
                            dialog.setCanceledOnTouchOutside(false);//点击屏幕不消失
                            dialog.setCancelable(false);//点击屏幕或物理返回键，dialog不消失
                            dialog.btnNum(1).title(title).content(description).btnText("确定").show();

                            dialog.setOnBtnClickL(

                                    new OnBtnClickL() {
                                        @Override
                                        public void onBtnClick() {
                                            // The listener opens the page in a browser without
                                            // dismissing the dialog, so it is still shown when the
                                            // user returns.
                                            Uri uri = Uri.parse("http://www.vendor.example/app/");
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            mActivity.startActivity(intent);
                                        }

                                    });
                        }
                        // confirm 0 adds a two-button dialog. The listeners are passed in the same
                        // order as the button texts: the first only dismisses, the second opens
                        // the page.
                        if (confirm == 0) {
                            final MaterialDialog dialog = new MaterialDialog(mActivity);
                            dialog.setCanceledOnTouchOutside(false);//点击屏幕不消失
                            dialog.setCancelable(false);//点击屏幕或物理返回键，dialog不消失
                            dialog.title(title).content(description).btnText("取消", "确定").show();

                            dialog.setOnBtnClickL(
                                    new OnBtnClickL() {
                                        @Override
                                        public void onBtnClick() {
                                            dialog.dismiss();
                                        }
                                    },
                                    new OnBtnClickL() {
                                        @Override
                                        public void onBtnClick() {
                                            Uri uri = Uri.parse("http://www.vendor.example/app/");
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            mActivity.startActivity(intent);
                                        }
                                    }
                            );
                        }

                    }
                } else if (code == 401) {
                    //返回登陆页面
                    SharedPreUtil.putString(PushApplication.context, "nologin", "24");
                    // With user id and token removed, the next startNextActivity call routes to
                    // login.
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);
                    // A fresh LoginActivity instance is created only to read its mActivity; the
                    // login screen is launched only when that value is null.
                    LoginActivity loginActivity = new LoginActivity();

                    if (loginActivity.mActivity == null) {

                        // The login screen is launched by an action string, not by class.
                        Intent intent = new Intent(
                                "com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
                        mActivity.startActivity(intent);
                        CommonUtil.CHECK = false;
                        CommonUtil.isout = true;
                    }
                    // Runs whether or not the login screen was just launched.
                    ActivityUtils.finishAllActivity();
                }

            } catch (Exception e) {
                // Errors are logged only; nothing is shown and nothing else is undone.
                LogUtil.d(PushApplication.context, "版本更新的异常：" + e.toString());
            }
        }

    }

}
