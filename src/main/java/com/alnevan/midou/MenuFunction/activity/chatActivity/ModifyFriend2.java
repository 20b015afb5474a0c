/*
 * Lets the user set a remark name for the friend whose id comes in the "id" extra, using the same
 * rules as ModifyFriend. Save trims the text, refuses empty input with a toast and refuses more
 * than 10 characters with a failure dialog, and otherwise posts the remark through ModifyName. On
 * code 0 the remark goes back with result code 1 in an intent aimed at NameActivity, and the local
 * Category row is renamed. Code 400 reports that the person is not yet a friend, and other codes
 * do nothing.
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
import com.alnevan.midou.MenuFunction.activity.myInfoActivity.NameActivity;
import com.alnevan.midou.db.LitePal.po.Category;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.untils.ToastUtil;

import java.util.HashMap;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class ModifyFriend2 extends Activity {

    private EditText name;
    /**
     * Friend id taken from the intent; it is appended to the request URL, placed in the body and
     * matched as userId in the local update.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_friend2);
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
                // Because the text is trimmed before the checks, "   " counts as empty and " Amy "
                // is sent as "Amy".
                String result = name.getText().toString().trim();
                if (result.equals("")) {//为空
                    ToastUtil.showToast(PushApplication.context, "请输入备注名");
                } else if (result.length() > 10) {
                    final MakeLoadingDialogFail mDialog3 = new MakeLoadingDialogFail(ModifyFriend2.this);
                    mDialog3.show(CommonUtil.noCommit);
                    mDialog3.dismiss(2000L);
                } else {
                    HashMap<String, Object> modifyName = new HashMap<>();
                    modifyName.put("remark", result);
                    modifyName.put("id", id);
                    // The remark is passed to the handler's constructor so that the value saved on
                    // success is exactly the value that was sent.
                    new ModifyName(result).sendHttpUtilsPost(PushApplication.context, URLData.MODIFY_FRIEND_NAME + id, modifyName);
                }
            }
        });
    }

    /**
     * One instance per save click, holding the remark of that request.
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
                // A missing or non-integer code throws into the catch below, which only prints the
                // trace.
                int code = jsonurl.getInt("code");
                if (code == 0) {
                    ToastUtil.showToast(PushApplication.context, "修改成功");
                    Intent test = new Intent();
                    test.setClass(ModifyFriend2.this, NameActivity.class);
                    // The remark that was sent with the request is what gets returned and saved.
                    test.putExtra("name", remark);
                    // The caller reads result code 1 and the "name" extra; setResult must come
                    // before finish.
                    setResult(1, test);
                    //修改friend表数据库备注名
                    ContentValues values = new ContentValues();
                    values.put("userName", remark);
                    // Renames only rows where ownId is the logged-in user's saved id, messagetype
                    // is "0" and userId is this friend.
                    DataSupport.updateAll(Category.class, values, "ownId = ? and messagetype = ? and userId=?",
                            SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null), "0", id);
                    ModifyFriend2.this.finish();
                }else if (code == 400) {
                    ToastUtil.showToast(PushApplication.context, "还不是您的好友");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Network failures show nothing and leave the screen as it was.
         */
        @Override
        public void handlerUrlFailse(Context context) {

        }
    }
}
