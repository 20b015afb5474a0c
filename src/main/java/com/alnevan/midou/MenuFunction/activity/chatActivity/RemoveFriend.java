/*
 * Settings screen for one contact, from which the user can rename or delete it. The title starts
 * from the "name" extra and changes when ModifyFriend returns result code 1. Leaving by back or by
 * the title arrow returns the title with result code 2 and broadcasts it as "android.intent.
 * Modify_title". Deleting goes through a confirmation dialog and a GET to DELETE_FRIEND plus the
 * contact id. On success it removes local contact rows and messages, broadcasts REMOVE_FRIEND and
 * closes this screen and the chat screens. A 401 reply clears the login and sends the user to log
 * in.
 */
package com.alnevan.midou.MenuFunction.activity.chatActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.db.LitePal.po.Category;
import com.alnevan.midou.db.LitePal.po.MessagePo;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.CornerUtils;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.untils.ToastUtil;
import com.alnevan.midou.untils.ViewFindUtils;

import java.util.HashMap;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class RemoveFriend extends Activity {

    private AlertDialog mMDlg;
    /**
     * Contact id from the "userId" extra; it is used in the delete URL and in both local delete
     * queries.
     */
    private String userId;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives as long as the activity.
     */
    private ChatMessageActivity.RemoveFriendBR receiver;
    private TextView ivTitleName;
    /**
     * Contact message type from the "type" extra; it is matched against messageType in Category
     * and type in MessagePo when deleting.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_friend);
        ActivityUtils.addActivity(this);

        /*广播-移除好友*/
        receiver = new ChatMessageActivity.RemoveFriendBR();
        IntentFilter filter = new IntentFilter();
        // The action, including its space, must equal the string broadcast after a successful
        // delete for this receiver to fire.
        filter.addAction("android.intent. REMOVE_FRIEND");
        registerReceiver(receiver, filter);

        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        userId = intent.getStringExtra("userId");
        type = intent.getStringExtra("type");

        Button delete_friend = (Button) findViewById(R.id.delete_friend);
        RelativeLayout modify_person_name = (RelativeLayout) findViewById(R.id.modify_person_name);
        RelativeLayout cht_back = (RelativeLayout) findViewById(R.id.cht_back);
        RelativeLayout ivTitleBtnRight = (RelativeLayout) findViewById(R.id.ivTitleBtnRight);
        ivTitleName = (TextView) findViewById(R.id.ivTitleName);
        ivTitleBtnRight.setVisibility(View.GONE);
        ivTitleName.setText(name);

        modify_person_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1 = new Intent(PushApplication.context,ModifyFriend.class);
                intent1.putExtra("id",userId);
                // Request code 1 is not checked on return; onActivityResult goes by the result
                // code only.
                startActivityForResult(intent1,1);
            }
        });
        delete_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitGameAlert();//提示框
            }
        });
        /*点击左上角返回键*/
        cht_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent5 = new Intent();
                intent5.setClass(RemoveFriend.this, BestFriendInfo.class);
                intent5.putExtra("name",ivTitleName.getText().toString().trim());
                // Result code 2 sends the current title back to the caller; the title may be a
                // remark changed on this screen.
                setResult(2, intent5);
                //发送广播！！！（修改chatmessageActivity里面联系人备注名）
                Intent intent2 = new Intent("android.intent. Modify_title");
                intent2.putExtra("title",ivTitleName.getText().toString().trim());
                sendBroadcast(intent2);
                LogUtil.d(PushApplication.context,"向聊天页面发送修改title的广播");
                finish();
            }
        });
    }
    /*接收修好友备注名*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled ModifyFriend returns no intent, so the title is kept; only result code 1,
        // sent after a successful save, replaces it.
        if (data != null) {
            if (resultCode == 1) {
                String name = data.getStringExtra("name");
                ivTitleName.setText(name);//显示备注名
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*监听返回键*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns the same result and sends the same broadcast as the title arrow before the
        // default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            Intent intent5 = new Intent();
            intent5.setClass(RemoveFriend.this, BestFriendInfo.class);
            intent5.putExtra("name", ivTitleName.getText().toString().trim());

            setResult(2, intent5);

            //发送广播！！！（修改chatmessageActivity里面联系人备注名）
            Intent intent2 = new Intent("android.intent. Modify_title");
            intent2.putExtra("title", ivTitleName.getText().toString().trim());
            sendBroadcast(intent2);
            LogUtil.d(PushApplication.context, "向聊天页面发送修改title的广播");

            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(receiver);//移除广播
    }

    //提示框
    private void showExitGameAlert(){
        // The dialog is shown before its window gets the custom layout, because AlertDialog sets
        // up its own content when first shown.
        mMDlg = new AlertDialog.Builder(RemoveFriend.this).create();
        mMDlg.show();
        Window window = mMDlg.getWindow();
        window.setContentView(R.layout.shrew_exit_dialog);// 为确认框设置内容
        //“取消”按钮
        Button ok = (Button) window.findViewById(R.id.btn_ok);
        TextView title = (TextView) window.findViewById(R.id.tv_title);
        TextView content = (TextView) window.findViewById(R.id.content);
        title.setText("删除好友");
        content.setText("是否删除好友？");
        // btn_ok only closes the dialog; the delete request is attached to btn_cancel below.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMDlg.cancel();
            }
        });
        //“确定”按钮
        Button cancel = (Button) window.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mMDlg.cancel();

                // The dialog closes first, then the request is posted through
                // CommonUtil.runOnUIThread; the body map is empty, so the contact id travels only
                // in the URL.
                CommonUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        //删除好友
                        HashMap<String, Object> removeFriend = new HashMap<>();
                        new DeleteFriend().sendHttpUtilsGet(PushApplication.context, URLData.DELETE_FRIEND + userId, removeFriend);
                    }
                });

            }
        });
    }

    /*自定义对话框-移除好友*/
    public class CustomBaseDialog extends BaseDialog<CustomBaseDialog> {
        /**
         * Both labels are assigned in onCreateView, and setUiBeforShow uses them, so it depends on
         * onCreateView having run.
         */
        private TextView tv_cancel;
        private TextView tv_exit;

        public CustomBaseDialog(Context context) {
            super(context);
        }

        @Override
        public View onCreateView() {
            widthScale(0.85f);
            showAnim(new Swing());
            //设置内容布局
            View inflate = View.inflate(context, R.layout.dialog_custom_base, null);
            tv_cancel = (TextView) ViewFindUtils.find(inflate, R.id.tv_cancel);
            tv_exit = (TextView) ViewFindUtils.find(inflate, R.id.tv_exit);
            TextView text = (TextView) ViewFindUtils.find(inflate, R.id.text);
            // The dialog layout's text is set to ask whether to delete the friend, and the layout
            // gets a white background with rounded corners of 5 dp.
            text.setText("是否删除好友?");
            //设置背景以及圆角
            inflate.setBackgroundDrawable(
                    CornerUtils.cornerDrawable(Color.parseColor("#ffffff"), dp2px(5.0f)));
            return inflate;
        }

        @Override
        public void setUiBeforShow() {
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomBaseDialog.this.dismiss();
                }
            });
            // Confirm closes this dialog and then sends the same DELETE_FRIEND GET as the alert
            // dialog.
            tv_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    CustomBaseDialog.this.dismiss();

                    CommonUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            //删除好友
                            HashMap<String, Object> removeFriend = new HashMap<>();
                            new DeleteFriend().sendHttpUtilsGet(PushApplication.context,URLData.DELETE_FRIEND + userId, removeFriend);
                        }
                    });

                }
            });
        }
    }


    //删除好友
    class DeleteFriend extends HttpManager2 {

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonurl) {
            LogUtil.d(PushApplication.context, "删除好友的返回：" + jsonurl);

            // Logged-in user's id, matched as own_id when deleting messages.
            String userId2 = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);//用户ID
            try {
                //得到Code
                String code = jsonurl.getString("code");
                // A non-numeric code throws NumberFormatException, which the catch below prints
                // without any further effect.
                int code2 = Integer.valueOf(code);

                if (code2 == 0) {
                    ToastUtil.showToast(PushApplication.context, "好友已删除");
                    //删除friend表当前类型的联系人
                    int frined = DataSupport.deleteAll(Category.class, " messageType=? and userId=? and ownId = ?",
                            type, userId, SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));
                    LogUtil.d(PushApplication.context, "已经删除了" + frined + "个好友----------");

                    //删除chatMessage表当前联系人的所有消息
                    int message = DataSupport.deleteAll(MessagePo.class, "from_id=? and own_id=? and type =?", userId, userId2, type);
                    LogUtil.d(PushApplication.context, "已经删除了" + message + "条聊天记录----------");

                    //删除完毕后发送广播--------通讯录页面
                    Intent removeFriendIntent = new Intent("android.intent. REMOVE_FRIEND");
                    PushApplication.context.sendBroadcast(removeFriendIntent);
                    //关闭好友详情页面，和聊天页面
                    BestFriendInfo bestFriendInfo = new BestFriendInfo();
                    SendChatActivity sendChatActivity = new SendChatActivity();
                    // Closes the friend detail and chat screens through the activity references
                    // held in bestFriendInfoActivity and sendActivity.
                    bestFriendInfo.bestFriendInfoActivity.finish();
                    sendChatActivity.sendActivity.finish();
                    //最后再关闭本页面
                    RemoveFriend.this.finish();

                } else if (code.equals("401")) {
                    // Marks the session as logged out and removes the saved user id and token.
                    SharedPreUtil.putString(PushApplication.context, "nologin", "24");//保存登录状态
                    //删除sharedPreferences
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);//userID
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);//token
                    new LoginActivity();
                    // Login is started only while LoginActivity.mActivity is null, so a second
                    // login screen is not opened; all activities tracked by ActivityUtils are
                    // finished in either case.
                    if (LoginActivity.mActivity == null) {//防止重复启动loginActivity
                        Intent intent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
                        RemoveFriend.this.startActivity(intent);
                        CommonUtil.CHECK = false;//在聊天页面的标记
                        CommonUtil.isout = true;//是通讯录和发现页面的标记
                    }
                    ActivityUtils.finishAllActivity();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Network failures are ignored, and the screen stays as it was.
         */
        @Override
        public void handlerUrlFailse(Context context) {

        }
    }
}
