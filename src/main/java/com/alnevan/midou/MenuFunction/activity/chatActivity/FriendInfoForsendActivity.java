/*
 * Shows a user's profile card (avatar, remark, nickname, region, phone) for the id passed in the
 * intent extras. When that id equals the stored own user id, every value comes from shared
 * preferences and the action button is hidden. Otherwise a loading dialog is shown, and the inner
 * Friendinfo callback handles the GET to the info endpoint and fills the same views. That callback
 * also wires the button to open either the friend-verification screen or a chat, depending on the
 * isFriend flag it stores in a field. A 401 code clears the stored login and closes all tracked
 * activities.
 */
package com.alnevan.midou.MenuFunction.activity.chatActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.BestFriendsVerifyActivity;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class FriendInfoForsendActivity extends Activity {
    private String id,type;
    //绑定UI
    private Button sendMessg;
    private ImageView pic;
    private RelativeLayout back;
    private TextView name,rem,adress,phone;
    /**
     * Relationship flag from the server, where 0 means not yet a friend; it is set in the response
     * handler and read again when the button is clicked.
     */
    private int isFriend;
    public static Activity friendInfoActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_info_forsend);
        // Exposes the live instance through a static field so it can be reached from outside this
        // class.
        friendInfoActivity=this;
        ActivityUtils.addActivity(this);
        Intent intent=getIntent();
        id=intent.getStringExtra("id");
        type=intent.getStringExtra("type");
        initView();
        //自己的信息从本地读取，好友信息从服务器获取
        if(id.equals(SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null))){
            sendMessg.setVisibility(View.GONE);
            String headPicture = SharedPreUtil.getString(PushApplication.context, CommonUtil.AVATAR, null);
            ImageLoader.getInstance().displayImage(headPicture, pic);
            rem.setText(SharedPreUtil.getString(PushApplication.context, CommonUtil.REMARK,null));
            name.setText(SharedPreUtil.getString(PushApplication.context, CommonUtil.NICKNAME,null));
            phone.setText(SharedPreUtil.getString(PushApplication.context, CommonUtil.PHONE_NUMBER, null));
            // Province decides the address: if it was never stored the label shows 未知 (unknown);
            // city defaults to an empty string, so a province with no city prints just the
            // province and a full-width space.
            String provice=SharedPreUtil.getString(PushApplication.context, CommonUtil.PROVINCE, null);
            String city=SharedPreUtil.getString(PushApplication.context, CommonUtil.CITY, "");
            if(provice==null){
                adress.setText("未知");
            }else{
                adress.setText(provice + "　"+ city);
            }
        }else{
            // The dialog opened here is closed by both callbacks, at the top of handlerUrlSuccess
            // and at the end of handlerUrlFailse.
            MakeLoadingDialog.ShowDialog(FriendInfoForsendActivity.this, "正在加载，请稍等...");
            // The user id is appended directly to the info URL, and the request carries no
            // parameters.
            new Friendinfo().sendHttpUtilsGet(PushApplication.context, URLData.GETINFO+id, new HashMap<String, Object>());
        }
    }
    private void initView() {
        pic=(ImageView) findViewById(R.id.best_friends_message_image);
        back=(RelativeLayout) findViewById(R.id.best_friends_message_back_relativelayout);
        rem=(TextView) findViewById(R.id.best_friends_message_textview);
        name=(TextView) findViewById(R.id.name);
        adress=(TextView) findViewById(R.id.best_friends_message_address);
        phone=(TextView) findViewById(R.id.best_friends_message_phone);
        sendMessg=(Button)findViewById(R.id.best_friends_message_btn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Response handler for the profile request; it receives the parsed JSON object on success, and
     * handlerUrlFailse runs when the request fails.
     */
    class Friendinfo extends HttpManager2{
        @Override
        public void handlerUrlSuccess(Context mContext, JSONObject jsonObj) {
           MakeLoadingDialog.dismisDialog(mContext);//关闭加载框
            LogUtil.d(PushApplication.context, "好友信息的返回：" + jsonObj);
            try {
                // Code 0 carries the profile in datas and 401 signals a lost session; any other
                // code leaves the views unchanged, with only the dialog closed.
                int code = jsonObj.getInt("code");

                if (code == 0){
                    JSONObject json1 = jsonObj.getJSONObject("datas");
                    final String phone_number= json1.getString("phone_number");//联系电话
                    final String remark = json1.getString("remark");
                    String city = json1.getString("city");
                    final String nick_name = json1.getString("nick_name");
                    final String avatar = json1.getString("avatar");
                    // Shadows the activity's id field; the button handler below uses this
                    // server-returned id.
                    final String id = json1.getString("id");
                    isFriend=json1.getInt("isFriend");
                    if(isFriend==0){
                        sendMessg.setText("添加好友");
                    }else{
                        sendMessg.setText("发送消息");
                    }
                    String province = json1.getString("province");//省份
                   sendMessg.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           // isFriend is read at click time rather than captured, so it reflects
                           // the most recent successful load.
                           if(isFriend==0){
                               Intent intent=new Intent(FriendInfoForsendActivity.this,BestFriendsVerifyActivity.class);
                               intent.putExtra("userId",id);
                               intent.putExtra("nickName",nick_name);
                               intent.putExtra("remark",remark);
                               startActivity(intent);
                           }else{
                               //打开聊天
                               new SendChatActivity();
                               new ChannleInfo();
                               Intent intent=new Intent(FriendInfoForsendActivity.this,SendChatActivity.class);
                               intent.putExtra("avatar",avatar);
                               intent.putExtra("nickName",nick_name);
                               intent.putExtra("ownId", SharedPreUtil.getString(PushApplication.context,CommonUtil.USER_ID,null));
                               intent.putExtra("userId",id);
                               intent.putExtra("type","0");
                               // Any chat or channel-info screen already open is finished before
                               // the new chat starts, leaving a single chat screen; this profile
                               // is then closed as well.
                               if (SendChatActivity.sendActivity != null) {
                                   SendChatActivity.sendActivity.finish();
                               }
                               if (ChannleInfo.channleInfo != null) {
                                   ChannleInfo.channleInfo.finish();
                               }
                               startActivity(intent);
                               finish();
                           }

                       }
                   });
                    //给前台赋值
                    ImageLoader.getInstance().displayImage(avatar, pic);
                    rem.setText(remark);
                    name.setText(nick_name);
                    // Unlike the local branch, this tests for an empty string, because getString
                    // throws when the key is absent and that case lands in the catch block
                    // instead.
                    if(province.isEmpty()){
                        adress.setText("未知");
                    }else{
                        adress.setText(province + " "+ city);
                    }
                    phone.setText(phone_number);
                }else if (code == 401){
                    // On 401 a marker is written and the stored identity and token are removed
                    // before the login screen is opened.
                    SharedPreUtil.putString(PushApplication.context, "nologin", "24");
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);
                    LoginActivity login = new LoginActivity();
                    // The login screen is started by its action string only when LoginActivity's
                    // mActivity is null.
                    if (login.mActivity == null) {
                        Intent intent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
                        startActivity(intent);
                        CommonUtil.CHECK = false;
                        CommonUtil.isout= true;
                    }
                    //退出所有活动
                    ActivityUtils.finishAllActivity();

                }
            } catch (Exception e) {
                // A missing or mistyped field stops the rest of the update. The button is hidden
                // and a load error is shown.
                e.printStackTrace();
                sendMessg.setVisibility(View.GONE);
                MakeLoadingDialogFail fail = new MakeLoadingDialogFail(FriendInfoForsendActivity.this);
                fail.show("加载失败，请稍后再试");
                fail.dismiss(2000);
            }
        }

        @Override
        public void handlerUrlFailse(Context mContext) {
            // A failed request shows a two-second network error notice and then closes the loading
            // dialog.
            MakeLoadingDialogFail fail = new MakeLoadingDialogFail(FriendInfoForsendActivity.this);
            fail.show("网络故障，请检查下网络");
            fail.dismiss(2000);
            MakeLoadingDialog.dismisDialog(mContext);
        }

    }
}
