/*
 * Shows one contact's profile, fetched from the server by phone number, and turns its single
 * button into either a chat entry or an add-friend request. onCreate takes the number from the
 * intent or from shared preferences, stores it under CommonUtil.FRIEND_PHONE, sends the GET
 * through FriendInfoInterface and looks up the views. The reply handler fills the fields that
 * onClick later reads (id, nick_name, avatar, remark, isFriend), writes the labels, and only then
 * attaches the click listeners. A 401 reply clears the stored login, opens the login screen and
 * closes the stacked activities.
 */
package com.alnevan.midou.MenuFunction.activity.myInfoActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.MenuFunction.activity.chatActivity.ContactsActivity;
import com.alnevan.midou.MenuFunction.activity.chatActivity.SendChatActivity;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.BestFriendsVerifyActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.NewFriendsActivity;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 好友信息
 *
 * @ClassName: BestFriendsMessageActivity
 */
public class BestFriendsMessageActivity extends FragmentActivity implements View.OnClickListener {

    boolean isIn;
    String userId;

    String token;

    String idM;
    String nick_nameM;
    String avatarM;
    String noteM;


    RelativeLayout best_friends_message_back_relativelayout;
    ImageView best_friends_message_image;
    TextView best_friends_message_textview;
    TextView best_friends_message_address;
    TextView best_friends_message_phone;
    Button best_friends_message_btn;
    private String bf_id;
    private String bf_avatar;
    private String bf_nike_name;
    private String bf_area;
    private String bf_city;
    private int bf_nisFriend;
    private String bf_province;
    private String bf_remark;
    private String phone_number;
    private String nick_name;
    private String id;
    private String area;
    private String city;
    private String province;
    private String avatar;
    private String remark;
    private int isFriend;
    private String bf_phone_number;
    private String friendPhone;

    SharedPreferences preferencesL;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.best_friends_message_layout);
        //添加Activity到堆栈
        ActivityUtils.addActivity(this);
        Intent intent = getIntent();

        bf_phone_number = SharedPreUtil.getString(PushApplication.context, "bf_phone_number", null);//点击找出来的

        friendPhone = intent.getStringExtra("friendPhone");//点击好友出来的

        // Each number falls back to the other when it is null or empty, so friendPhone, which
        // builds the request URL, is filled whenever either source has a value.
        if (bf_phone_number == null || bf_phone_number.equals("")) {
            bf_phone_number = friendPhone;
            requestData();
        }
        if (friendPhone == null || friendPhone.equals("")) {
            friendPhone = bf_phone_number;
            requestData();
        }
        // Written to shared preferences, so the value stays there after this screen closes.
        SharedPreUtil.putString(PushApplication.context, CommonUtil.FRIEND_PHONE, friendPhone);
        LogUtil.d(PushApplication.context, "好友的电话是：" + friendPhone);

        requestData();
        init();
    }

    /**
     * The phone number travels in the URL path, so the parameter map stays empty. The dialog is
     * closed when the response arrives.
     */
    private void requestData() {
        //添加加载进度条
        MakeLoadingDialog.ShowDialog(this, "正在加载，请稍等...");
        HashMap<String, Object> parmars = new HashMap<>();
        LogUtil.d(PushApplication.context, URLData.FRIEND_INFO + friendPhone);
        new FriendInfoInterface().sendHttpUtilsGet(PushApplication.context, URLData.ADD_FRIEND_INFO + friendPhone, parmars);

    }


    /**
     * Only looks up the views; their listeners are attached by setOnClick once a profile reply has
     * been applied.
     */
    private void init() {
        best_friends_message_back_relativelayout = (RelativeLayout) findViewById(R.id.best_friends_message_back_relativelayout);
        best_friends_message_image = (ImageView) findViewById(R.id.best_friends_message_image);
        best_friends_message_textview = (TextView) findViewById(R.id.best_friends_message_textview);
        best_friends_message_address = (TextView) findViewById(R.id.best_friends_message_address);
        best_friends_message_phone = (TextView) findViewById(R.id.best_friends_message_phone);
        best_friends_message_btn = (Button) findViewById(R.id.best_friends_message_btn);

    }

    /**
     * Called only from the success handler, after the button text is set, so taps on the button or
     * the back area do nothing until a profile loads; the hardware back key in onKeyDown still
     * closes the screen.
     */
    private void setOnClick() {
        best_friends_message_back_relativelayout.setOnClickListener(this);
        best_friends_message_btn.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.best_friends_message_back_relativelayout:
                finish();
                break;
            case R.id.best_friends_message_btn:
                //isFriend 0 表示不是好友 1表示是好友
                if (isFriend == 1) {
                    //进行发送消息界面
                    Intent intent = new Intent(this, SendChatActivity.class);
                    // The chat screen gets the logged-in user's id from shared preferences as
                    // ownId, plus this profile's id, avatar and nick name; type is passed as the
                    // string "0".
                    intent.putExtra("ownId", SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));
                    intent.putExtra("userId", id);
                    intent.putExtra("avatar", avatar);
                    intent.putExtra("nickName", nick_name);
                    intent.putExtra("type", "0");
                    //结束以前的界面
                    new ContactsActivity();
                    // The contacts and new-friends screens are closed through their static
                    // instance fields when those are non-null, and this screen finishes too, so
                    // none of them sit behind the chat screen.
                    if (ContactsActivity.contactActivity != null) {
                        ContactsActivity.contactActivity.finish();
                    }
                    new NewFriendsActivity();
                    if (NewFriendsActivity.newfridendActivity != null) {
                        NewFriendsActivity.newfridendActivity.finish();
                    }
                    finish();
                    startActivity(intent);
                } else {

                    //跳转到加好友界面,发送验证信息
                    Intent intent = new Intent(this, BestFriendsVerifyActivity.class);
                    // The verify screen receives the id, nick name and remark taken from the last
                    // reply.
                    intent.putExtra("userId", id);
                    intent.putExtra("nickName", nick_name);
                    intent.putExtra("remark", remark);
                    startActivity(intent);
                    finish();
                }

                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first press event closes the screen and is consumed; repeats from a
                // held key go to the default handling.
                if (event.getRepeatCount() == 0) {
                    //退出当前页面
                    finish();
                    result = true;
                } else {
                    result = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }


    //获取好友信息
    private class FriendInfoInterface extends HttpManager2 {

        @Override
        public void handlerUrlFailse(Context context) {
            // Closes the progress dialog opened in requestData, then shows a network-check message
            // that is dismissed with dismiss(2000).
            MakeLoadingDialog.dismisDialog(context);
            MakeLoadingDialogFail makeLoadingDialog = new MakeLoadingDialogFail(BestFriendsMessageActivity.this);
            makeLoadingDialog.show("请检查网络是否可用");
            makeLoadingDialog.dismiss(2000);
        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject result) {
                LogUtil.d(PushApplication.context,"好友信息的返回："+result);
            //取消进度条
            MakeLoadingDialog.dismisDialog(BestFriendsMessageActivity.this);
            //解析数据，加载到页面上


            try {
                // code arrives as a string; a non-numeric value makes Integer.valueOf throw, the
                // catch below takes it, and the labels stay empty. A numeric non-zero code such as
                // "401" falls through to the string check.
                String code = result.getString("code");
                Integer intCode = Integer.valueOf(code);
                if (intCode == 0) {
                    // getString and getInt throw when a key is missing; the catch then skips the
                    // rest, leaving fields read so far set and the listeners unattached.
                    JSONObject datas = result.getJSONObject("datas");
                    nick_name = datas.getString("nick_name");
                    id = datas.getString("id");
                    area = datas.getString("area");
                    phone_number = datas.getString("phone_number");
                    remark = datas.getString("remark");
                    province = datas.getString("province");
                    avatar = datas.getString("avatar");
                    city = datas.getString("city");
                    String province1 = datas.getString("province");

                    isFriend = datas.getInt("isFriend");
                    if (isFriend == 1) {
                        best_friends_message_btn.setText("已是好友,开始聊天");
                    } else {
                        best_friends_message_btn.setText("添加好友");
                    }
                    setOnClick();

                    ImageLoader.getInstance().displayImage(avatar, best_friends_message_image);
                    best_friends_message_textview.setText(nick_name);
                    // The address is province and city joined by one space, e.g. province "A" and
                    // city "B" give "A B"; an empty province shows the not-filled text even when a
                    // city is set.
                    if (!(province1.equals(""))) {

                        best_friends_message_address.setText(province1 + " " + city);
                    } else {

                        best_friends_message_address.setText("暂未填写");
                    }
                    best_friends_message_phone.setText(phone_number);
                } else if (code.equals("401")) {
                    // An expired login: the "nologin" marker is stored and the user id and token
                    // are removed before the login screen is opened.
                    SharedPreUtil.putString(PushApplication.context, "nologin", "24");
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);
                    new LoginActivity();
                    // The login screen is started by its action name only when
                    // LoginActivity.mActivity is null.
                    if (LoginActivity.mActivity == null) {
                        Intent intent;
                        intent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
                        startActivity(intent);
                        CommonUtil.CHECK = false;
                        CommonUtil.isout = true;
                    }
                    // Runs whether or not the login screen was started here, closing the
                    // activities registered through ActivityUtils.addActivity, this one included.
                    ActivityUtils.finishAllActivity();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
