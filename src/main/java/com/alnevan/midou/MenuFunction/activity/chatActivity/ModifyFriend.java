/*
 * Lets the user set a remark name for one friend, whose id arrives in the "id" extra. Save trims
 * the input and rejects it if it is empty or longer than 10 characters; otherwise the inner
 * ModifyName request posts it. On response code 0, the handler returns the remark to the caller
 * with result code 1, rewrites the cached contact name in the local Category table and closes the
 * screen.
 */
package com.alnevan.midou.MenuFunction.activity.chatActivity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.midou.R;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.db.LitePal.po.Category;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.untils.ToastUtil;

import java.util.HashMap;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class ModifyFriend extends Activity {

    private EditText name;
    /**
     * Friend id from the starting intent, or null when the extra is absent; it is used both in the
     * request URL and in the local database update.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_friend);
        ActivityUtils.addActivity(this);

        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        LogUtil.d(PushApplication.context, "好友的ID：" + id);
        name = (EditText) findViewById(R.id.name);
        TextView cancel = (TextView) findViewById(R.id.cancel);
        TextView save = (TextView) findViewById(R.id.save);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming first makes input of only spaces count as empty; for example "  Tom "
                // becomes "Tom", length 3, and is sent.
                String result = name.getText().toString().trim();
                if (result.equals("")) {//为空
                    ToastUtil.showToast(PushApplication.context, "请输入备注名");
                } else if (result.length() > 10) {
                    final MakeLoadingDialogFail mDialog3 = new MakeLoadingDialogFail(ModifyFriend.this);
                    mDialog3.show(CommonUtil.noCommit);
                    mDialog3.dismiss(2000L);
                } else {
                    HashMap<String, Object> modifyName = new HashMap<>();
                    modifyName.put("remark", result);
                    modifyName.put("id", id);
                    // The id goes into the URL path after MODIFY_FRIEND_NAME and also into the
                    // body map; the new ModifyName instance keeps the remark so the response
                    // handler can use it.
                    new ModifyName(result).sendHttpUtilsPost(PushApplication.context, URLData.MODIFY_FRIEND_NAME + id, modifyName);
                }
            }
        });
    }

    /**
     * Response handler for one remark change; each save click creates a new instance bound to the
     * remark it sent.
     */
    class ModifyName extends HttpManager2 {
        private final String remark;

        ModifyName(String remark) {
            this.remark = remark;
        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonurl) {
            LogUtil.d(PushApplication.context, "修改备注的返回：" + jsonurl);
            try {
                // A reply without an integer code throws here, and the catch only prints the
                // trace, so the screen stays open with no message.
                int code = jsonurl.getInt("code");
                if (code == 0) {
                    ToastUtil.showToast(PushApplication.context, "修改成功");
                    Intent test = new Intent();
                    test.setClass(ModifyFriend.this, RemoveFriend.class);
                    // The remark that was sent with the request is what gets returned and saved.
                    test.putExtra("name", remark);
                    // RemoveFriend.onActivityResult checks for result code 1 before showing the
                    // new name; the result has to be set before finish for the caller to receive
                    // it.
                    setResult(1, test);
                    //修改friend表数据库备注名
                    ContentValues values = new ContentValues();
                    values.put("userName", remark);
                    // Only rows owned by the saved USER_ID, with message type "0" and this
                    // friend's id, get the new userName.
                    DataSupport.updateAll(Category.class, values, "ownId = ? and messagetype = ? and userId=?",
                            SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null), "0", id);
                    finish();
                } else {
                    // Any nonzero code gives the failure toast and leaves the screen open so the
                    // user can retry.
                    ToastUtil.showToast(PushApplication.context, "修改失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Transport failures are ignored: no toast is shown and the screen stays open.
         */
        @Override
        public void handlerUrlFailse(Context context) {

        }
    }
}
