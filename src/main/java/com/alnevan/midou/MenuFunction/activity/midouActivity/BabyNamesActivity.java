/*
 * Lets the user rename the baby's device, check the name, send it to the server and then refresh
 * the cached profile. The current name and device id arrive as the "babyname" and "deviceId"
 * extras, and the name fills the text field. Save checks the trimmed text, sends a local
 * "babyname_change" broadcast and POSTs "nickName" to the update URL with the device id on the
 * end. When that request answers with code 0, PhoneInterface fetches the user's profile with
 * GetUserInfo and closes the screen. GetUserInfo stores the profile fields in SharedPreUtil,
 * creates or updates one chat Category row per device, and sends broadcasts so other screens
 * reload.
 */
package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.midou.R;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.MenuFunction.bean.myBean.UserInfoBean;
import com.alnevan.midou.db.LitePal.po.Category;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class BabyNamesActivity extends Activity implements View.OnClickListener {
    private TextView tv_baby_cancel;
    private TextView tv_baby_save;
    private EditText et_babyname_name;
    /**
     * Filled from the "babyname" extra and used only to fill in the text field.
     */
    private String mBabyname;
    /**
     * Filled from the "deviceId" extra and added straight onto the end of the update URL, so it
     * picks which device gets renamed.
     */
    private String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.midou_babynames);

        // Registering the activity lets ActivityUtils.finishAllActivity(), called on a 401 profile
        // response, close this screen too.
        ActivityUtils.addActivity(this);
        deviceId = getIntent().getStringExtra("deviceId");
        mBabyname = getIntent().getStringExtra("babyname");
        initView();
    }

    private void initView() {
        tv_baby_cancel = (TextView) findViewById(R.id.tv_baby_cancel);
        tv_baby_cancel.setOnClickListener(this);

        tv_baby_save = (TextView) findViewById(R.id.tv_baby_save);
        tv_baby_save.setOnClickListener(this);

        et_babyname_name = (EditText) findViewById(R.id.et_babyname_name);
        // Returning true for a KeyEvent with the Enter key code consumes it. Editor actions with
        // no KeyEvent (event is null) return false and keep their default handling.
        et_babyname_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 拦截回车键
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }

        });
        et_babyname_name.setText(mBabyname);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_baby_cancel:
                finish();
                break;
            case R.id.tv_baby_save:
                // Surrounding spaces are dropped before any check, so "  Mimi  " is checked and
                // sent as "Mimi", and text made only of spaces counts as empty.
                String mBabynickName = et_babyname_name.getText().toString().trim();
                if (TextUtils.isEmpty(mBabynickName)) {
                    Toast.makeText(getApplicationContext(), "宝宝名字不能为空", Toast.LENGTH_LONG).show();
                    return;
                } else if (mBabynickName.length() > 10){
                    MakeLoadingDialogFail dialog = new MakeLoadingDialogFail(this);
                    dialog.show(CommonUtil.noCommit);
                    dialog.dismiss(2000);
                    return;
                }

                // The broadcast goes out before the server answers, so its receivers get the new
                // name even if the update request fails.
                Intent intent = new Intent("android.intent.action.babyname_change");
                intent.putExtra("msg", mBabynickName);
                PushApplication.context.sendBroadcast(intent);

                // The body holds only "nickName". The device is chosen by the id on the end of the
                // URL.
                Map<String, Object> tempMap = new HashMap<String, Object>();
                tempMap.put("nickName", mBabynickName);
                PhoneInterface mPhoneinterFace = new PhoneInterface();
                mPhoneinterFace.sendHttpUtilsPost(this, URLData.updata_MIDOU_INFO + deviceId, tempMap);
                break;
            default:
                break;
        }
    }

    /**
     * Handles the rename response. Only code 0 moves the flow on. Any other code leaves the screen
     * open with no message, and a missing "code" throws and is caught.
     */
    class PhoneInterface extends HttpManager2 {

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            LogUtil.d(PushApplication.context, "上传宝宝名字的返回：" + jsonObject);
            try {
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    GetUserInfo mGetuserinfo = new GetUserInfo();
                    // Asks for the profile of the user whose id is stored under
                    // CommonUtil.USER_ID. finish() is called right after the request is sent, so
                    // this callback class writes through PushApplication.context rather than the
                    // activity.
                    mGetuserinfo.sendHttpUtilsGet(getApplicationContext(), URLData.GETINFO + SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null), new HashMap<String, Object>());
                    finish();
                }
            } catch (Exception e) {
                e.getStackTrace();
            }
        }

        @Override
        public void handlerUrlFailse(Context context) {
            Toast.makeText(BabyNamesActivity.this, "请求服务器失败", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Handles the profile response. It caches the fields, keeps one chat Category per device in
     * step with the server, and reacts to a 401 by logging the user out.
     */
    class GetUserInfo extends HttpManager2 {

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            LogUtil.d(PushApplication.context, "用户信息的返回：" + jsonObject);
            try {
                String code = jsonObject.getString("code");
                String msg = jsonObject.getString("msg");
                // "code" is read as a string and parsed. A value that is not a number throws
                // NumberFormatException, which the catch at the end swallows.
                if (Integer.valueOf(code) == 0) {
                    // The whole raw response is stored under MY_JSON first, so it stays cached
                    // even if a later field lookup throws and ends this branch early.
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.MY_JSON, jsonObject + "");
                    // getString throws when any of these keys is missing. That ends the branch,
                    // and none of the later preference writes or Category updates happen.
                    JSONObject data = jsonObject.getJSONObject("datas");
                    String avatar = data.getString("avatar");
                    String nick_name = data.getString("nick_name");
                    String province = data.getString("province");

                    String city = data.getString("city");
                    String capacity = data.getString("capacity");
                    String phone_number = data.getString("phone_number");
                    String address = data.getString("address");
                    String id = data.getString("id");
                    String area = data.getString("area");
                    String deviceToken = data.getString("deviceToken");
                    String backgroup = data.getString("backgroup");
                    String remark = data.getString("remark");
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.REMARK, remark);
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.PROVINCE, province);
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.AVATAR, avatar);
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.CITY, city);
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.NICKNAME, nick_name);
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.PHONE_NUMBER, phone_number);
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.ID, id);
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.ADDRESS, address);
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.DEVICETOKEN, deviceToken);
                    JSONArray deviceArry = data.getJSONArray("deviceList");
                    List<UserInfoBean.DeviceList> mLists = new ArrayList<>();
                    // Every device writes the same preference keys, so after the loop they hold
                    // the last device's values. With an empty "deviceList", none are written and
                    // only the Photo_change broadcast goes out.
                    for (int i = 0; i < deviceArry.length(); i++) {
                        UserInfoBean.DeviceList mDevicelist = new UserInfoBean.DeviceList();
                        String custodyType = deviceArry.getJSONObject(i).getString("custodyType");
                        String birthday = deviceArry.getJSONObject(i).getString("birthday");
                        String channelInfoId = deviceArry.getJSONObject(i).getString("channelInfoId");
                        String versionTitle = deviceArry.getJSONObject(i).getString("versionTitle");
                        String mBabyname = deviceArry.getJSONObject(i).getString("nickName");
                        String deviceType = deviceArry.getJSONObject(i).getString("deviceType");
                        String deviceVersion = deviceArry.getJSONObject(i).getString("deviceVersion");
                        String powerSaving = deviceArry.getJSONObject(i).getString("powerSaving");
                        String buildDevice = deviceArry.getJSONObject(i).getString("buildDevice");
                        String deviceAvatar = deviceArry.getJSONObject(i).getString("deviceAvatar");
                        String deviceId = deviceArry.getJSONObject(i).getString("deviceId");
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
                        // Looks up this user's chat entry for the device by owner id, message type
                        // 10 and channelInfoId as the userId. The type is passed as the string
                        // "10" because the placeholders take strings.
                        List<Category> categories = DataSupport.where("ownId = ? and messageType = ? and  userId =?", OwnId, 10 + "", channelInfoId)
                                .find(Category.class);
                        // No row yet, so a new entry is saved with the label "<nickName>-(监护人频道)",
                        // the device avatar, one unread message and the top-position flag.
                        if (categories.size() == 0) {
                            Category category = new Category();
                            category.setUserName(mBabyname + "-(监护人频道)");
                            category.setType(2);
                            category.setOwnId(SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));
                            // Stores the time in whole seconds: 1700000000123 ms becomes
                            // "1700000000".
                            category.setMessageTime("" + System.currentTimeMillis() / 1000);
                            category.setMessageType(10);
                            category.setMessageContent("可以开始聊天了");
                            category.setUserId(channelInfoId);
                            category.setType(0);
                            category.setHeadImageUrl(deviceAvatar);
                            category.setUnreadMessageCount(1);
                            category.setIsfamly("1");
                            category.setPlaceAtTheTop(1);
                            category.saveThrows();
                        } else {
                            ContentValues values = new ContentValues();
                            values.put("headImageUrl", deviceAvatar);
                            values.put("userName", mBabyname + "-(监护人频道)");

                            DataSupport.updateAll(Category.class, values, "ownId = ? and userId =? and messageType = ?", SharedPreUtil.getString(
                                    PushApplication.context, CommonUtil.USER_ID, null), channelInfoId, 10 + "");
                            Intent intent = new Intent("android.intent.action.MY_BROADCAST");
                            intent.putExtra("msg", "msg");
                            PushApplication.context.sendBroadcast(intent);
                        }
                        mLists.add(mDevicelist);
                    }

                    // Sent once after all devices are handled, so listeners reload once the cached
                    // fields and Category rows are written.
                    Intent intent = new Intent("android.intent.action.Photo_change");
                    intent.putExtra("msg", "msg");
                    PushApplication.context.sendBroadcast(intent);

                } else if (Integer.valueOf(code) == 401) {
                    SharedPreUtil.putString(PushApplication.context, "nologin", "24");
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);
                    LoginActivity mAct = new LoginActivity();
                    // The login screen is started by its action string only when
                    // LoginActivity.mActivity is null. Every registered activity is finished
                    // either way.
                    if (mAct.mActivity == null) {
                        Intent intent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
                        startActivity(intent);
                        CommonUtil.CHECK = false;
                        CommonUtil.isout = true;

                    }
                    ActivityUtils.finishAllActivity();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * A failed profile request does nothing. The rename may already be saved on the server,
         * and the screen has already closed.
         */
        @Override
        public void handlerUrlFailse(Context context) {
        }

    }
}
