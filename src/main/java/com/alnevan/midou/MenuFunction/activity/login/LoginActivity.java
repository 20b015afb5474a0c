/*
 * Handles phone-and-password sign-in and the chain of requests that runs before the main screen
 * opens. A login tap posts the phone number and a salted, Base64-encoded password through
 * LoginSend. A zero code stores the token, user id and nickname in shared preferences, then a
 * background thread fetches the profile with GetUserInfo. That handler requests the friend list,
 * saves profile fields, and for each bound device seeds a local conversation and fetches its
 * channel info through chanlInfo. GetFriendlist stores the friend list, starts MainActivity and
 * finishes this screen through the static mActivity, which onCreate sets and onDestroy clears.
 */
package com.alnevan.midou.MenuFunction.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.google.gson.Gson;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.MenuFunction.activity.MainActivity;
import com.alnevan.midou.MenuFunction.activity.chatActivity.BaseAnimatorSet;
import com.alnevan.midou.MenuFunction.bean.myBean.UserInfoBean;
import com.alnevan.midou.db.LitePal.po.Category;
import com.alnevan.midou.db.LitePal.po.MessagePo;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.base.Base64Util;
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
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class LoginActivity extends Activity {
    /**
     * Fetches one channel's details and caches the raw JSON response under a preference key built
     * from CommonUtil.CHANNEL_JSON plus the channel id, so each channel gets its own entry.
     */
    public static class chanlInfo extends HttpManager2 {
        private int channelId_temo;
        private Category category;

        /**
         * The channel id passed here becomes the key suffix. For example, id 31 stores the
         * response under CHANNEL_JSON + "31".
         */
        public chanlInfo(Category category, int channelId_temo) {
            this.category = category;
            this.channelId_temo = channelId_temo;
        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            LogUtil.d(PushApplication.context, "频道返回信息：" + jsonObject);
            try {
                String code = jsonObject.getString("code");
                // The code arrives as a string. A non-numeric value makes Integer.valueOf throw,
                // and the catch below swallows it, so nothing is cached. Any non-zero code also
                // leaves the cache untouched.
                if (Integer.valueOf(code) == 0) {
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.CHANNEL_JSON + channelId_temo, jsonObject + "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void handlerUrlFailse(Context context) {
            // The only failure handling is closing any loading dialog tied to the given context.
            MakeLoadingDialog.dismisDialog(context);
        }
    }

    EditText login_phone, login_phone_pass;
    Button login_btn;
    TextView forget_pass_text;
    TextView rl_log;
    ImageView skip_btn;
    /**
     * A single Gson instance shared through the class rather than created per request.
     */
    public static Gson gson = new Gson();

    // 请求超时时间
    int timeout = 0;

    // 获取好友列表
    static class GetFriendlist extends HttpManager2 {

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            LogUtil.d(PushApplication.context, "好友列表返回的结果：" + jsonObject);
            // The loading dialog is closed for every response. A non-zero code therefore leaves
            // the user on the login screen with no message.
            MakeLoadingDialog.dismisDialog(context);
            try {
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    // On code 0 it opens the main screen, saves the full friend-list JSON for
                    // later reads, then finishes the login screen so Back does not return to it.
                    Intent intent = new Intent(mActivity, MainActivity.class);
                    mActivity.startActivity(intent);
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.FRIEND_LIST_INFO, jsonObject + "");
                    mActivity.finish();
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

    // 网络请求数据
    class LoginSend extends HttpManager2 {

        @Override
        public void handlerUrlFailse(Context context) {
            MakeLoadingDialog.dismisDialog(LoginActivity.this);
            MakeLoadingDialog.dismisDialog(context);
            // The failure dialog is built inside CommonUtil.runOnUIThread, so it is created on the
            // UI thread whichever thread delivers the failure.
            CommonUtil.runOnUIThread(new Runnable() {

                @Override
                public void run() {
                    MakeLoadingDialogFail dialogFail = new MakeLoadingDialogFail(LoginActivity.this);
                    dialogFail.show("网络故障，请检查下网络");
                    dialogFail.dismiss(2000);
                }
            });
        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            // 返回中含有登录令牌，只记录返回码
            LogUtil.d(PushApplication.context, "登录返回：" + jsonObject.optString("code"));

            MakeLoadingDialog.dismisDialog(LoginActivity.this);
            //删除标记
            SharedPreUtil.removeString(LoginActivity.this, "nologin");
            try {
                String code = jsonObject.getString("code");
                String msg = jsonObject.getString("msg");
                // Codes are compared after Integer.valueOf. Code 0 continues the chain, 400 and
                // 402 show msg in a two-second failure dialog, 401 shows msg as a toast, and any
                // other code shows a generic failure dialog.
                if (Integer.valueOf(code) == 0) {
                    CommonUtil.CHECK = true;
                    CommonUtil.isout = false;
                    MakeLoadingDialog.dismisDialog(context);
                    ToastUtil.showToast(LoginActivity.this, "登录成功！");
                    JSONObject datas = jsonObject.getJSONObject("datas");
                    String token = datas.getString("token");
                    String userId = datas.getString("userId");
                    String nickName = datas.getString("nickName");
                    // These three values must be written before the thread below starts, because
                    // it reads USER_ID back from preferences to build the profile URL.
                    SharedPreUtil.putString(LoginActivity.this.getApplicationContext(), CommonUtil.TOKEN, token);
                    SharedPreUtil.putString(LoginActivity.this.getApplicationContext(), CommonUtil.USER_ID, userId);
                    SharedPreUtil.putString(LoginActivity.this.getApplicationContext(), CommonUtil.NICKNAME, nickName);
                    // The profile request is started from a new thread. The URL is URLData.GETINFO
                    // followed by the stored user id, for example GETINFO + "7" for user 7, and
                    // the parameter map is empty.
                    new Thread() {
                        @Override
                        public void run() {
                            GetUserInfo getUserInfo = new GetUserInfo();
                            Map<String, Object> mainmap = new HashMap<String, Object>();
                            getUserInfo.sendHttpUtilsGet(LoginActivity.this.getApplicationContext(), URLData.GETINFO + SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null), mainmap);
                        }
                    }.start();
                } else if (Integer.valueOf(code) == 400) {
                    MakeLoadingDialog.dismisDialog(LoginActivity.this);
                    MakeLoadingDialogFail dialogFail = new MakeLoadingDialogFail(LoginActivity.this);
                    dialogFail.show(msg);
                    dialogFail.dismiss(2000);
                } else if (Integer.valueOf(code) == 401) {
                    MakeLoadingDialog.dismisDialog(LoginActivity.this);
                    ToastUtil.showToast(LoginActivity.this, msg);
                } else if (Integer.valueOf(code) == 402) {
                    MakeLoadingDialog.dismisDialog(LoginActivity.this);
                    MakeLoadingDialogFail dialogFail = new MakeLoadingDialogFail(LoginActivity.this);
                    dialogFail.show(msg);
                    dialogFail.dismiss(2000);
                } else {
                    MakeLoadingDialog.dismisDialog(LoginActivity.this);
                    MakeLoadingDialogFail dialogFail = new MakeLoadingDialogFail(LoginActivity.this);
                    dialogFail.show("登录失败");
                    dialogFail.dismiss(2000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 获取用户信息
    class GetUserInfo extends HttpManager2 {

        @Override
        public void handlerUrlFailse(Context context) {
        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            LogUtil.d(PushApplication.context, "用户信息的返回：" + jsonObject);
            try {
                String code = jsonObject.getString("code");
                String msg = jsonObject.getString("msg");
                String deviceToken;

                if (Integer.valueOf(code) == 0) {
                    // 获取好友列表
                    new GetFriendlist().sentOkhttpGet(PushApplication.context, URLData.FRIEND_LIST, new HashMap<String, Object>());

                    // The whole profile response is kept under MY_JSON as well as split into the
                    // separate keys below. Each getString throws if its field is absent, which
                    // abandons the rest of this handler.
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.MY_JSON, jsonObject + "");
                    JSONObject datas = jsonObject.getJSONObject("datas");
                    deviceToken = datas.getString("deviceToken");

                    String capacity = datas.getString("capacity");
                    String backgroup = datas.getString("backgroup");
                    String avatar = datas.getString("avatar");
                    String address = datas.getString("address");
                    String phone_number = datas.getString("phone_number");
                    String city = datas.getString("city");
                    String province = datas.getString("province");
                    String nick_name = datas.getString("nick_name");
                    String id = datas.getString("id");
                    String area = datas.getString("area");
                    String remark = datas.getString("remark");
                    // 用户签名
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.REMARK, remark);
                    //用户省份
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.PROVINCE, province);
                    // 用户的头像
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.AVATAR, avatar);
                    //用户的城市
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.CITY, city);
                    // 用户的昵称
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.NICKNAME, nick_name);
                    // 用户的手机号
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.PHONE_NUMBER, phone_number);
                    // 用户的id
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.ID, id);
                    // 用户的地址
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.ADDRESS, address);
                    // 用户的设备token
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.DEVICETOKEN, deviceToken);

                    // A missing deviceList throws, so no device data or conversations are written.
                    // An empty array simply skips the loop.
                    JSONArray deviceList = datas.getJSONArray("deviceList");

                    List<UserInfoBean.DeviceList> mLists = new ArrayList<UserInfoBean.DeviceList>();
                    String buildDevice;
                    for (int i = 0; i < deviceList.length(); i++) {

                        // Only the first device's id is stored, under the user id followed by
                        // "MIDOUID". For example, user "7" gets the key "7MIDOUID".
                        if (i == 0) {
                            String ownID = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
                            SharedPreUtil.putInt(PushApplication.context, ownID + "MIDOUID", deviceList.getJSONObject(i).getInt("deviceId"));
                        }
                        UserInfoBean.DeviceList deviceList2 = new UserInfoBean.DeviceList();
                        // 监护类型
                        String custodyType = deviceList.getJSONObject(i).getString("custodyType");
                        // 儿童生日
                        String birthday = deviceList.getJSONObject(i).getString("birthday");
                        // 儿童频道号
                        final String channelInfoId = deviceList.getJSONObject(i).getString("channelInfoId");
                        // 软件版本号
                        String versionTitle = deviceList.getJSONObject(i).getString("versionTitle");
                        // 儿童昵称
                        final String nickName = deviceList.getJSONObject(i).getString("nickName");
                        // 设备类型
                        String deviceType = deviceList.getJSONObject(i).getString("deviceType");
                        // 软件版本号
                        String deviceVersion = deviceList.getJSONObject(i).getString("deviceVersion");
                        // 省电模式
                        String powerSaving = deviceList.getJSONObject(i).getString("powerSaving");
                        // 建立状态
                        buildDevice = deviceList.getJSONObject(i).getString("buildDevice");
                        String ownID = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
                        // The bound state is stored per user and channel. User "7" with channel
                        // "31" writes buildDevice under "731isSend".
                        SharedPreUtil.putString(PushApplication.context, ownID + channelInfoId + "isSend", buildDevice);
                        // 儿童头像
                        final String deviceAvatar = deviceList.getJSONObject(i).getString("deviceAvatar");
                        //设备ID
                        final String deviceId = deviceList.getJSONObject(i).getString("deviceId");

                        String OwnId = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
                        // A LitePal lookup for an existing conversation row of message type 10
                        // owned by this user for this channel. One is created only when none
                        // exists, so logging in again does not add duplicates.
                        List<Category> categories = DataSupport.where("ownId = ? and messageType = ? and  userId =?", OwnId, "10", channelInfoId + "").find(Category.class);
                        if (categories.size() == 0) {
                            //当前设备是否配过网
                            MessagePo messagePo = new MessagePo();
                            // The creation time is in whole seconds since the epoch, narrowed to
                            // int.
                            int create_time = (int) (System.currentTimeMillis() / 1000);
                            messagePo.setCreate_time(create_time);
                            // buildDevice is read again as an int to choose the greeting: 1 gives
                            // the chat-ready text and any other value gives the other text. The
                            // same check is repeated for the conversation's preview content.
                            int buildDeviceint = deviceList.getJSONObject(i).getInt("buildDevice");
                            if (buildDeviceint == 1) {
                                messagePo.setMessage("现在我们可以开始聊天了");
                            } else {
                                messagePo.setMessage("你需要给我买个咪豆呦！");
                            }
                            messagePo.setMsg_type(0);
                            messagePo.setType(10);
                            // deviceId, the user id and channelInfoId go through Integer.valueOf.
                            // A non-numeric value throws into the outer catch and stops processing
                            // of this device and every later one.
                            messagePo.setFrom_id(Integer.valueOf(deviceId));
                            messagePo.setFrom_type(1);
                            messagePo.setOwn_id(Integer.valueOf(SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null)));
                            messagePo.setSend(false);
                            messagePo.setSystem_time(System.currentTimeMillis() + "");
                            messagePo.setMessage_state(0);
                            messagePo.setTo_id(Integer.valueOf(channelInfoId));
                            // saveThrows raises an exception instead of returning false when the
                            // insert fails, which also lands in the outer catch.
                            messagePo.saveThrows();
                            Category category = new Category();
                            //当前儿童名称
                            category.setUserName(nickName + "-(监护人频道)");
                            category.setType(2);
                            category.setOwnId(SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));
                            category.setMessageTime(System.currentTimeMillis() / 1000 + "");
                            category.setMessageType(10);
                            int buildDeviceint1 = deviceList.getJSONObject(i).getInt("buildDevice");
                            if (buildDeviceint1 == 1) {
                                category.setMessageContent("现在我们可以开始聊天了");
                            } else {
                                category.setMessageContent("你需要给我买个咪豆呦！");
                            }
                            category.setUserId(channelInfoId);
                            category.setType(0);
                            category.setHeadImageUrl(deviceAvatar);
                            // One unread message is recorded, matching the single seeded message
                            // saved above, and the conversation is marked to sit at the top.
                            category.setUnreadMessageCount(1);
                            category.setIsfamly("1");
                            category.setPlaceAtTheTop(1);
                            category.saveThrows();
                            Map<String, Object> handmap = new HashMap<String, Object>();
                            // Requests this channel's details only when the conversation is first
                            // created, so an existing channel's cached JSON is not refreshed here.
                            chanlInfo chanlInfo = new chanlInfo(category, Integer.valueOf(channelInfoId));
                            chanlInfo.sendHttpUtilsGet(PushApplication.context, URLData.CHANNEL_INFO + channelInfoId, handmap);
                        }
                        // These keys hold one value each and are overwritten on every pass, so
                        // after the loop they describe the last device in the list.
                        SharedPreUtil.putString(PushApplication.context, CommonUtil.BIRTHDAY, birthday);
                        SharedPreUtil.putString(PushApplication.context, CommonUtil.BUILDDEVICE, buildDevice);
                        SharedPreUtil.putString(PushApplication.context, CommonUtil.CHANNELINFOID, channelInfoId);
                        SharedPreUtil.putString(PushApplication.context, CommonUtil.CUSTODYTYPE, custodyType);
                        SharedPreUtil.putString(PushApplication.context, CommonUtil.DEVICEAVATAR, deviceAvatar);
                        SharedPreUtil.putString(PushApplication.context, CommonUtil.DEVICETYPE, deviceType);
                        SharedPreUtil.putString(PushApplication.context, CommonUtil.DEVICEVERSION, deviceVersion);
                        SharedPreUtil.putString(PushApplication.context, CommonUtil.VERSIONTITLE, versionTitle);
                        SharedPreUtil.putString(PushApplication.context, CommonUtil.DEVICEID, deviceId);


                        mLists.add(deviceList2);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mActivity = null;
        if (loginActivity == this) {
            loginActivity = null;
        }
    }

    private BaseAnimatorSet bas_in;
    private BaseAnimatorSet bas_out;

    /**
     * Static references to the current login screen. mActivity lets the static GetFriendlist start
     * MainActivity and finish this screen.
     */
    static Activity loginActivity;
    public static Activity mActivity;
    static String loginUserId;
    static String loginUserToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        // Assigned before any request can be sent, because GetFriendlist depends on it.
        mActivity = this;
        // Two markers read from preferences are each shown once and then removed. "nologin24"
        // produces a message only when it equals "24", while any non-null "nologin" produces the
        // expired message. If both are set, both dialogs are created.
        String nologin = SharedPreUtil.getString(PushApplication.context, "nologin", null);
        // 帐号已在其他地方登录的标记
        String nologin24 = SharedPreUtil.getString(PushApplication.context, "nologin24", null);
        if (nologin24 != null && nologin24.equals("24")) {
            MakeLoadingDialogFail dialogFail = new MakeLoadingDialogFail(this);
            dialogFail.show("该帐号已在其他地方登录！请重新登录");
            dialogFail.dismiss(3000);
            SharedPreUtil.removeString(PushApplication.context, "nologin24");
        }
        if (nologin != null) {
            MakeLoadingDialogFail dialogFail = new MakeLoadingDialogFail(this);
            dialogFail.show("您的登录已过期");
            dialogFail.dismiss(3000);
            SharedPreUtil.removeString(PushApplication.context, "nologin");
        }

        loginActivity = LoginActivity.this;

        login_phone = (EditText) findViewById(R.id.login_phone);
        login_phone_pass = (EditText) findViewById(R.id.login_phone_pass);
        login_btn = (Button) findViewById(R.id.login_btn);
        forget_pass_text = (TextView) findViewById(R.id.forget_pass_text);

        rl_log = (TextView) findViewById(R.id.rl_log);
        login_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The loading dialog opens before validation, so the empty-input branch must close
                // it again.
                MakeLoadingDialog.ShowDialog(LoginActivity.this, "正在登录...");

                // Only exact empty strings are rejected. Input made only of spaces passes and is
                // sent unchanged.
                if ("".equals(login_phone.getText().toString()) || "".equals(login_phone_pass.getText().toString())) {
                    MakeLoadingDialog.dismisDialog(LoginActivity.this);
                    MakeLoadingDialogFail dialogFail = new MakeLoadingDialogFail(LoginActivity.this);
                    dialogFail.show("手机号和密码不能为空");
                    dialogFail.dismiss(2000);
                } else {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("phoneNumber", login_phone.getText().toString());
                    // The password has CommonUtil.PASSWORD_SALT appended, is turned into bytes
                    // with the platform default charset, and is Base64-encoded before being put in
                    // the form as "password".
                    String pass_base = login_phone_pass.getText().toString() + CommonUtil.PASSWORD_SALT;
                    byte[] datas = pass_base.getBytes();
                    String encode = Base64Util.encode(datas);
                    map.put("password", encode);
                    LoginSend loginSend = new LoginSend();
                    // The POST goes through the application context, while the dialogs in
                    // LoginSend use the activity itself.
                    loginSend.sendOkHttpPost(PushApplication.context, URLData.LOGIN, map);
                }

            }
        });
        SharedPreUtil.putString(LoginActivity.this, CommonUtil.LOGIN_PHONE, login_phone.getText().toString());
        SharedPreUtil.putString(LoginActivity.this, CommonUtil.LOGIN_PHONE_PASS, login_phone_pass.getText().toString());
        // 注册
        rl_log.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                LoginActivity.this.startActivity(intent);
            }
        });
        // 忘记密码
        forget_pass_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                LoginActivity.this.startActivity(intent);

            }
        });

        //密码可见性
        RelativeLayout hint = (RelativeLayout) findViewById(R.id.hint);
        final ImageView eyes = (ImageView) findViewById(R.id.eyes);
        // isselect starts false, so the field begins masked with the closed-eye icon.
        if (isselect == false) {
            eyes.setImageResource(R.drawable.iconfont_yanjingbi);
        } else {
            eyes.setImageResource(R.drawable.iconfont_eyex);
        }
        hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the eye area does nothing while the trimmed password is empty. Otherwise
                // each tap flips between a visible-password and a masked input type and swaps the
                // icon to match.
                String pw = login_phone_pass.getText().toString().trim();
                if (pw == null || pw.equals("")) {
                    return;
                } else {
                    if (isselect == false) {
                        login_phone_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        isselect = true;
                        eyes.setImageResource(R.drawable.iconfont_eyex);
                    } else {
                        login_phone_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        isselect = false;
                        eyes.setImageResource(R.drawable.iconfont_yanjingbi);
                    }
                }
            }
        });
    }

    /**
     * Holds the password visibility state across taps. It is not saved, so a recreated activity
     * starts masked again.
     */
    private boolean isselect;
    // 第一次点击返回键的时间
    long lasttime = System.currentTimeMillis();
    // 连续点击的次数
    int clicknum = 0;

    /**
     * 再次点击返回键退出当前程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Two Back presses no more than 2000 ms apart close the screen. lasttime starts at
        // construction time, and each press sets clicknum to 1 unless it is the second press
        // inside the window. For example, a press at 10,000 ms shows the toast, and a press at
        // 11,500 ms raises clicknum to 2 and finishes. A second press at 12,500 ms would instead
        // show the toast again and restart the window.
        long currenttime = System.currentTimeMillis();
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            System.out.println("-KEYCODE_BACK---");
            // 小于2s连续点击
            if (currenttime - lasttime <= 2000) {
                clicknum++;
                // 点击退出
                if (clicknum == 2) {
                    this.finish();
                    return result;
                } else {
                    clicknum = 1;
                    ToastUtil.showToast(getApplicationContext(), "再点一次退出程序");
                }
            } else {
                clicknum = 1;
                // 两次点击时间大于2s
                ToastUtil.showToast(getApplicationContext(), "再点一次退出程序");
            }
            lasttime = System.currentTimeMillis();
        } else {
            // Any key other than Back gets the default Activity handling and its result.
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
