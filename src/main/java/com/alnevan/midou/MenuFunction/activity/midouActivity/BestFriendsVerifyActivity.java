/*
 * Sends a friend request: the user writes a short introduction and a remark, and both are POSTed
 * to the verification endpoint. The friend's id and the starting remark come from the "userId" and
 * "remark" extras, and the introduction starts as "我叫" plus the nickname stored under
 * CommonUtil.NICKNAME. Send checks that both fields have at most 10 characters, shows a loading
 * dialog and calls BestFriendsVerifyInterface. Both callbacks close that dialog. On code 0, the
 * callback closes the open friend-info and new-friends screens, opens a new NewFriendsActivity and
 * finishes itself.
 */
package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.example.midou.R;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.Custom.Public.MyDialog;
import com.alnevan.midou.MenuFunction.activity.chatActivity.FriendInfoForsendActivity;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.untils.ToastUtil;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class BestFriendsVerifyActivity extends FragmentActivity implements
        View.OnClickListener {

    RelativeLayout best_friends_verify_back_relativelayout;
    EditText best_friends_message_user_name, best_friends_message_friend_name;
    /**
     * friend_id is the person the request goes to. It is sent as "userId" in the request body.
     */
    String userId, token, nickName,friend_id,nick_name;
    private String nickName1;
    int other;
    private String remark;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.best_friends_verify_layout);
        ActivityUtils.addActivity(this);
        SharedPreferences preferencesL = this.getSharedPreferences("loginUI",
                MODE_PRIVATE);
        userId = preferencesL.getString("userId", "");
        token = preferencesL.getString("token", "");
        nickName = preferencesL.getString("nickName", "");
		SharedPreferences preferences = this.getSharedPreferences("NewFriendsUI",
		        MODE_PRIVATE);
        nick_name = preferences.getString("nick_name", "");
        Intent intent = getIntent();
        friend_id = intent.getStringExtra("userId");
        nickName1=intent.getStringExtra("nickName");
        remark = intent.getStringExtra("remark");
        init();

    }

    private void init() {
        best_friends_message_btn = (Button) findViewById(R.id.best_friends_message_btn);
        best_friends_verify_back_relativelayout = (RelativeLayout) findViewById(R.id.best_friends_verify_back_relativelayout);
        best_friends_message_user_name = (EditText) findViewById(R.id.best_friends_message_user_name);
        SharedPreUtil.getString(PushApplication.context,
        		CommonUtil.NICKNAME, null); 
        best_friends_message_friend_name = (EditText) findViewById(R.id.best_friends_message_friend_name);
        RelativeLayout fanHui = (RelativeLayout) findViewById(R.id.best_friends_verify_back_relativelayout);
        // setOnClick() later replaces this listener with the activity itself. Both paths call
        // finish().
        fanHui.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                BestFriendsVerifyActivity.this.finish();
            }
        });
        setOnClick();
        assign();
    }

    public void assign() {
        // The starting text is "我叫" plus the stored nickname, so a nickname of 9 characters makes
        // an 11-character introduction. It fails the length check until the user shortens it.
        best_friends_message_user_name.setText("我叫" + SharedPreUtil.getString(PushApplication.context,
        		CommonUtil.NICKNAME, null));
        // The remark field starts from the "remark" extra and is sent back as typed.
        best_friends_message_friend_name.setText(remark);

    }

    Button best_friends_message_btn;

    private void setOnClick() {
        best_friends_message_btn.setOnClickListener(this);
        best_friends_verify_back_relativelayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.best_friends_message_btn:
                String userName = best_friends_message_user_name.getText().toString().trim();
                String remarks = best_friends_message_friend_name.getText().toString().trim();
                // The limit applies to each trimmed field on its own. A 10-character introduction
                // with a 10-character remark passes, but an 11-character field in either stops the
                // send.
                if (userName.length() > 10 || remarks.length() > 10) {
        			MakeLoadingDialogFail dialog = new MakeLoadingDialogFail(this);
        			dialog.show(CommonUtil.noCommit);
        			dialog.dismiss(2000);
        			return;
                }
                // This dialog stays open until one of the callbacks calls
                // MakeLoadingDialog.dismisDialog.
                MakeLoadingDialog.ShowDialog(this, "正在发送,请稍等...");//正在加载
        		HashMap<String, Object> tempMap = new HashMap<String, Object>();
        		tempMap.put("userId", friend_id);
        		tempMap.put("note", best_friends_message_user_name.getText().toString().trim());
        		// The remark sent is the trimmed text of the second field.
        		tempMap.put("remark", remarks);
        		BestFriendsVerifyInterface mUserIntrface =new BestFriendsVerifyInterface();
        		mUserIntrface.sendHttpUtilsPost(PushApplication.context, URLData.VERIFYASKFOR, tempMap);
                break;
            case R.id.best_friends_verify_back_relativelayout:
                finish();
                break;
            default:
                break;

        }
    }

	/**
	 * Handles the friend-request response. The loading dialog is closed first, so it goes away
	 * whatever the outcome, including when the JSON cannot be parsed.
	 */
	class BestFriendsVerifyInterface extends HttpManager2 {

		@Override
		public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
			LogUtil.d(PushApplication.context, "添加好友的返回：" + jsonObject);
			MakeLoadingDialog.dismisDialog(BestFriendsVerifyActivity.this);
			try {
				String code = jsonObject.getString("code");
				LogUtil.d(PushApplication.context, "code 为：" + code);   
				if (Integer.valueOf(code) == 0) {
					new FriendInfoForsendActivity();
					// The static references to the friend-info and new-friends screens are
					// finished only when they are set. The new NewFriendsActivity opened below
					// then shows the updated list.
					if (FriendInfoForsendActivity.friendInfoActivity != null) {
						FriendInfoForsendActivity.friendInfoActivity.finish();
					}
					new NewFriendsActivity();
					if (NewFriendsActivity.newfridendActivity != null) {
						NewFriendsActivity.newfridendActivity.finish();
					}
					ToastUtil
							.showToast(PushApplication.context,
									jsonObject.getString("msg"));
					// Opened from the application context, then this screen finishes. The user
					// lands on the refreshed new-friends list.
					Intent intent = new Intent(PushApplication.context,
							NewFriendsActivity.class);
					startActivity(intent);
					BestFriendsVerifyActivity.this.finish();
				} else {// 走这儿等于失败
					// Any code other than 0 shows the server's "msg" in MyDialog, dismissed after
					// 2500. The screen stays open so the user can edit and send again.
					MyDialog myDialog = new MyDialog(BestFriendsVerifyActivity.this);
					myDialog.show(jsonObject.getString("msg"));
					myDialog.dismiss(2500);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void handlerUrlFailse(Context context) {
			MakeLoadingDialog.dismisDialog(BestFriendsVerifyActivity.this);
		}
	}
}
