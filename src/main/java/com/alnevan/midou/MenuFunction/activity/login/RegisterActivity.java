/*
 * Registers a new account from a phone number, nickname, password and SMS verification code, then
 * signs the user straight into the main screen. onCreate calls init to bind the views, and onClick
 * routes each tap: the code button checks the number and calls RegisterCodeInterface, whose
 * success starts the TimeCount countdown, while the register button posts the form through
 * RegisterInterface. A successful registration stores the returned user id and token in shared
 * preferences, then GetUserInfo fetches the profile for that id, caches profile and device fields,
 * and inserts a chat Category row for each device not yet stored. The isselect flag keeps the
 * password field's visibility and the eye icon in step.
 */
package com.alnevan.midou.MenuFunction.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.midou.R;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.Custom.Public.MyDialog;
import com.alnevan.midou.MenuFunction.activity.MainActivity;
import com.alnevan.midou.MenuFunction.bean.myBean.UserInfoBean;
import com.alnevan.midou.db.LitePal.po.Category;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * One listener, this activity, serves every clickable view and tells them apart by view id in
 * onClick.
 */
public class RegisterActivity extends FragmentActivity implements View.OnClickListener{
    EditText register_phone_name,register_phone,register_phone_pass,register_phone_code;
    Button register_save_code_btn, register_btn;
    /**
     * Created once in init and shared by RegisterCodeInterface, which starts it, and onDestroy,
     * which cancels it.
     */
    private TimeCount time;
    RelativeLayout register_back;
    /**
     * False means the password is masked; init reads it to pick the first icon and the hint click
     * flips it.
     */
    private boolean isselect;
    private RelativeLayout hint;
    private ImageView mEyes;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_layout);
        ActivityUtils.addActivity(this);
        init();
    }

    @Override
    protected void onDestroy() {
        // A CountDownTimer keeps ticking after the activity is destroyed, so cancelling it stops
        // onTick and onFinish from touching the button afterwards.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }

    private void init(){
        // 60000 ms in total with a 1000 ms interval, so the button counts down about sixty
        // one-second steps before re-enabling.
        time = new TimeCount(60000, 1000);
        register_phone_name = (EditText) findViewById(R.id.register_phone_name);
        register_phone = (EditText) findViewById(R.id.register_phone);
        register_phone_pass = (EditText) findViewById(R.id.register_phone_pass);
        register_phone_code = (EditText) findViewById(R.id.register_phone_code);

        register_save_code_btn = (Button) findViewById(R.id.register_save_code_btn);
        register_btn = (Button) findViewById(R.id.register_btn);
        register_back = (RelativeLayout)findViewById(R.id.register_back);
        hint = (RelativeLayout) findViewById(R.id.hint);
        mEyes = (ImageView) findViewById(R.id.eyes);

        // On a fresh instance isselect is false, so the masked-password icon is the one shown
        // first.
        if(!isselect){
            mEyes.setImageResource(R.drawable.iconfont_yanjingbi);
        }else{
            mEyes.setImageResource(R.drawable.iconfont_eyex);
        }
        setOnClick();

    }

    public void setOnClick(){
        register_save_code_btn.setOnClickListener(this);
        register_btn.setOnClickListener(this);
        register_back.setOnClickListener(this);
        // The eye image itself gets no listener; taps are caught on the surrounding hint layout.
        hint.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.register_back:
                this.finish();
                break;
            case R.id.register_save_code_btn:
                String phone_no = register_phone.getText().toString().trim();
                // The trimmed number is checked against isMobileNO, so for example "123" or an
                // empty field never reaches the network.
                boolean confrim= isMobileNO(phone_no);

                if (phone_no==null|phone_no.equals("")|!confrim){
                    MyDialog myDialog = new MyDialog(RegisterActivity.this);
                    myDialog.show("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801");
                    myDialog.dismiss(2000);
                }else {
                    MakeLoadingDialog.ShowDialog(this,"\u6b63\u5728\u83b7\u53d6\u9a8c\u8bc1\u7801...");
                    // Sends a GET to REGISTERSMS with the number appended as a path segment and no
                    // parameters; the loading dialog opened just before is dismissed in either
                    // RegisterCodeInterface callback.
                    new RegisterCodeInterface().sendHttpUtilsGetLog(this,URLData.REGISTERSMS+"/"+register_phone.getText().toString(),new HashMap<String, Object>());
                }
                break;

            case R.id.register_btn:
                // All four fields must be non-empty; the text is compared untrimmed, so this check
                // only rejects fields with no characters at all.
                if ("".equals(register_phone.getText().toString()) || "".equals(register_phone_code.getText().toString())||"".equals(register_phone_name.getText().toString())||"".equals(register_phone_pass.getText().toString())) {
                    Toast.makeText(RegisterActivity.this, "\u586b\u5199\u7684\u4fe1\u606f\u4efb\u4f55\u4e00\u9879\u90fd\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_LONG).show();
                    MakeLoadingDialog.dismisDialog(this);
                } else if(register_phone_name.getText().toString().length()>10){
                    MakeLoadingDialogFail makeLoadingDialogFail = new MakeLoadingDialogFail(RegisterActivity.this);
                    makeLoadingDialogFail.show(CommonUtil.noCommit);
                    makeLoadingDialogFail.dismiss(2000);
                }
                else {
                    MakeLoadingDialog.ShowDialog(this,"\u6b63\u5728\u6ce8\u518c...");
                    HashMap<String,Object> map = new HashMap<String, Object>();
                        map.put("phoneNumber",register_phone.getText().toString());
                        map.put("verifyCode",register_phone_code.getText().toString());
                        map.put("nickName",register_phone_name.getText().toString());
                        // The typed password has CommonUtil.PASSWORD_SALT appended, and the
                        // resulting bytes are Base64-encoded before being sent, so the server
                        // receives encoded text rather than the raw input.
                        String pwdAfter = Base64Util.encode((register_phone_pass.getText().toString()+CommonUtil.PASSWORD_SALT).getBytes());
                        map.put("password",pwdAfter);
                        // The POST carries phoneNumber, verifyCode, nickName and the encoded
                        // password; RegisterInterface handles the reply.
                        new RegisterInterface().sendHttpUtilsPost(this,URLData.REGISTER,map);
                }
                break;
            case R.id.hint:
                String pass=register_phone_pass.getText().toString().trim();
                // The toggle only acts when the password field holds non-blank text; with an empty
                // field a tap leaves both the input type and the icon unchanged.
                if(pass!=null&&!pass.equals("")){
                    if(!isselect){
                        //选中
                        register_phone_pass.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        // The flag and icon are updated together with the input type so the same
                        // isselect-to-icon mapping used in init keeps holding.
                        isselect=true;
                        mEyes.setImageResource(R.drawable.iconfont_eyex);
                    }else{
                        //没有选中
                        register_phone_pass.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        isselect=false;
                        mEyes.setImageResource(R.drawable.iconfont_yanjingbi);
                    }
                }
                break;
        }
    }
    /**
     * Handles the SMS-code request: the failure callback reports a network problem, and the
     * success callback inspects the JSON code field.
     */
    class RegisterCodeInterface extends HttpManager2 {

        @Override
        public void handlerUrlFailse(Context context) {
            MakeLoadingDialog.dismisDialog(context);
            MakeLoadingDialogFail makeLoadingDialogFail = new MakeLoadingDialogFail(RegisterActivity.this);
            makeLoadingDialogFail.show("\u7f51\u7edc\u6545\u969c\uff0c\u8bf7\u68c0\u67e5\u4e0b\u7f51\u7edc");
            makeLoadingDialogFail.dismiss(2000);

        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            MakeLoadingDialog.dismisDialog(context);
            LogUtil.d(PushApplication.context,"\u83b7\u53d6\u9a8c\u8bc1\u7801\u8fd4\u56de\uff1a"+jsonObject);
            try {
                // The code arrives as a string and is parsed; a non-numeric value throws, is
                // caught below, and shows nothing beyond the already closed loading dialog.
                String code = jsonObject.getString("code");
                if(Integer.valueOf(code)==0){
                    // The countdown starts only on code 0, so after a server refusal the button
                    // stays usable for an immediate retry.
                    time.start();
                    MyDialog myDialog = new MyDialog(RegisterActivity.this);
                    myDialog.show(jsonObject.getString("msg"));
                    myDialog.dismiss(2000);
                }else {
                    MakeLoadingDialogFail makeLoadingDialogFail = new MakeLoadingDialogFail(RegisterActivity.this);
                    makeLoadingDialogFail.show(jsonObject.getString("msg"));
                    makeLoadingDialogFail.dismiss(2000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the registration reply; on code 0 it saves credentials, requests the profile and
     * moves to MainActivity.
     */
    class RegisterInterface extends HttpManager2 {

        @Override
        public void handlerUrlFailse(Context context) {
            MakeLoadingDialog.dismisDialog(context);
            MakeLoadingDialogFail makeLoadingDialogFail = new MakeLoadingDialogFail(RegisterActivity.this);
            makeLoadingDialogFail.show("\u7f51\u7edc\u6545\u969c\uff0c\u8bf7\u68c0\u67e5\u4e0b\u7f51\u7edc!");
            makeLoadingDialogFail.dismiss(2000);

        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            LogUtil.d(PushApplication.context,"\u6ce8\u518c\u8fd4\u56de\uff1a"+jsonObject.optString("code"));
            // The loading dialog is closed before parsing, so it disappears even when a missing
            // JSON key makes the try block throw.
            MakeLoadingDialog.dismisDialog(context);
            try {
                // A missing datas, userId or token key throws JSONException, which is caught
                // below, so the activity stays open with no message.
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    CommonUtil.CHECK = true;
                    CommonUtil.isout = false;
                    JSONObject jsonObject1 = jsonObject.getJSONObject("datas");
                    String userId = jsonObject1.getString("userId");
                    String token = jsonObject1.getString("token");
                    SharedPreUtil.putString(PushApplication.context,CommonUtil.USER_ID,userId);
                    SharedPreUtil.putString(PushApplication.context,CommonUtil.TOKEN,token);
                    ToastUtil.showToast(PushApplication.context, "\u6ce8\u518c\u6210\u529f");
                    // The profile request is sent with the application context before this
                    // activity finishes, and its callback later runs through GetUserInfo.
                    new GetUserInfo().sendHttpUtilsGet(RegisterActivity.this.getApplicationContext(), URLData.GETINFO +  SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID,null), new HashMap<String, Object>());
                    LoginActivity loginActivity = new LoginActivity();
                    Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                    RegisterActivity.this.startActivity(intent);
                    RegisterActivity.this.finish();
                    loginActivity.loginActivity.finish();


                }else {
                    MakeLoadingDialogFail makeLoadingDialogFail = new MakeLoadingDialogFail(RegisterActivity.this);
                    makeLoadingDialogFail.show(jsonObject.getString("msg"));
                    makeLoadingDialogFail.dismiss(2000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * While counting, onTick keeps the code button disabled and shows the seconds left; onFinish
     * restores the clickable state and normal background.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // After the last tick the button becomes clickable again with its rectangle
            // background, allowing a new code request.
            register_save_code_btn.setText("\u91cd\u65b0\u53d1\u9001");
            register_save_code_btn.setClickable(true);
            register_save_code_btn.setBackgroundResource(R.drawable.rectangle);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            register_save_code_btn.setClickable(false);
            // Integer division floors the remaining time, e.g. 45300 ms left shows 45.
            register_save_code_btn.setText(millisUntilFinished / 1000 + "s\u540e\u83b7\u53d6");
            register_save_code_btn.setBackgroundResource(R.color.background_timer);
        }
    }

    /**
     * Fetches and caches the new user's profile; a failed request is ignored, so registration
     * still counts as done.
     */
    class GetUserInfo extends HttpManager2{
        @Override
        public void handlerUrlFailse(Context context) {

        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            LogUtil.d(PushApplication.context,"\u7528\u6237\u4fe1\u606f\u7684\u8fd4\u56de\uff1a"+jsonObject.optString("code"));

            try {
                String code = jsonObject.getString("code");
                String msg = jsonObject.getString("msg");
                if(Integer.valueOf(code)==0) {
                    // The whole response is cached under MY_JSON before any field is read, so this
                    // copy exists even if a later lookup throws.
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.MY_JSON,jsonObject+"");
                    JSONObject datas = jsonObject.getJSONObject("datas");

                    // Every field is read with getString, so one missing key throws and skips
                    // every preference write that follows in this block.
                    String deviceToken = datas.getString("deviceToken");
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



                    SharedPreUtil.putString(PushApplication.context, CommonUtil.REMARK,remark);
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.PROVINCE,province);
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.AVATAR,avatar);
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.CITY,city);
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.NICKNAME,nick_name);
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.PHONE_NUMBER,phone_number);
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.ID,id);
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.ADDRESS,address);
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.DEVICETOKEN,deviceToken);

                    JSONArray jsonArray = datas.getJSONArray("deviceList");
                    List<UserInfoBean.DeviceList>  mLists = new ArrayList<>();
                    // Each device in deviceList is handled in turn; an exception inside any
                    // iteration leaves the rest of the devices unprocessed.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        UserInfoBean.DeviceList  deviceList = new UserInfoBean.DeviceList();
                        String custodyType = jsonArray.getJSONObject(i).getString("custodyType");
                        String birthday = jsonArray.getJSONObject(i).getString("birthday");
                        String channelInfoId = jsonArray.getJSONObject(i).getString("channelInfoId");
                        String versionTitle = jsonArray.getJSONObject(i).getString("versionTitle");
                        String nickName = jsonArray.getJSONObject(i).getString("nickName");
                        String deviceType = jsonArray.getJSONObject(i).getString("deviceType");
                        String deviceVersion = jsonArray.getJSONObject(i).getString("deviceVersion");
                        String powerSaving = jsonArray.getJSONObject(i).getString("powerSaving");
                        String buildDevice = jsonArray.getJSONObject(i).getString("buildDevice");
                        String deviceAvatar = jsonArray.getJSONObject(i).getString("deviceAvatar");
                        String deviceId = jsonArray.getJSONObject(i).getString("deviceId");


//-----------------------------设备信息存入数据库---------------------------------------------------------//
                        String OwnId = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
                        // Looks for an existing type-2 Category row for this owner and
                        // channelInfoId; a row is inserted only when none is found, so repeated
                        // profile fetches do not duplicate it.
                        List<Category> cv= DataSupport.where("ownId = ? and messageType = ? and  userId =?",OwnId, "2",channelInfoId).find(Category.class);
                        if(cv.size()==0){
                            Category category=new Category();
                            category.setUserName(nickName);
                            category.setOwnId(SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID,null));
                            // The message time is stored in whole seconds, e.g. 12345678 ms
                            // becomes "12345".
                            category.setMessageTime(""+System.currentTimeMillis()/1000);
                            category.setMessageType(2);
                            category.setMessageContent("\u53ef\u4ee5\u5f00\u59cb\u804a\u5929\u4e86");
                            category.setUserId(channelInfoId);
                            category.setType(0);
                            category.setHeadImageUrl(deviceAvatar);
                            category.setUnreadMessageCount(1);
                            category.setIsfamly("1");
                            category.setPlaceAtTheTop(1);
                            // saveThrows raises an exception on a failed save, which the outer
                            // catch swallows, ending the loop early.
                            category.saveThrows();
                        }



                        // These keys are the same on every iteration, so after the loop they hold
                        // the values of the last device in the list.
                        SharedPreUtil.putString(PushApplication.context, CommonUtil.BIRTHDAY,birthday);
                        SharedPreUtil.putString(PushApplication.context, CommonUtil.BUILDDEVICE,buildDevice);
                        SharedPreUtil.putString(PushApplication.context, CommonUtil.CHANNELINFOID,channelInfoId);
                        SharedPreUtil.putString(PushApplication.context, CommonUtil.CUSTODYTYPE,custodyType);
                        SharedPreUtil.putString(PushApplication.context, CommonUtil.DEVICEAVATAR,deviceAvatar);
                        SharedPreUtil.putString(PushApplication.context, CommonUtil.DEVICETYPE,deviceType);
                        SharedPreUtil.putString(PushApplication.context, CommonUtil.DEVICEVERSION,deviceVersion);
                        SharedPreUtil.putString(PushApplication.context, CommonUtil.VERSIONTITLE,versionTitle);
                        SharedPreUtil.putString(PushApplication.context, CommonUtil.DEVICEID,deviceId);

                        mLists.add(deviceList);

                    }



                }else if(Integer.valueOf(code)==401){
                    ToastUtil.showToast(PushApplication.context,msg);
                    Intent intent = new Intent(PushApplication.context,LoginActivity.class);
                    RegisterActivity.this.startActivity(intent);
                    RegisterActivity.this.finish();

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 验证手机格式
     */
    public static boolean isMobileNO(String mobiles) {
        // 11 digits starting with 13x, 14x, 15x (except 154), 17x or 18x
        String telRegex = "^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$";
        // A match needs exactly eleven digits because of the anchors and the eight trailing
        // digits, e.g. "13800000000" matches while "15400000000" and "138000000001" do not; a null
        // argument would make matcher throw, so callers pass non-null text.
        Pattern p = Pattern.compile(telRegex);
        Matcher m = p.matcher(mobiles);
        // matches() runs once for the console print and again for the return value, both on the
        // same input.
        System.out.println(m.matches()+"---");
        return m.matches();
    }
}
