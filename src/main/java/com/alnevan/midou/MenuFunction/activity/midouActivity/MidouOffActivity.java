/*
 * Screen for sending a power-off command to the device named by the "deviceId" extra, and for
 * opening the power-save screen for that device. onClick finishes on back and forwards the id to
 * power save. send shows a loading dialog and issues a GET to the off endpoint with the id
 * appended. offDeviceInterface handles the reply: code 0 toasts and finishes, 401 clears the
 * stored login and goes to login, and other codes toast a failure.
 */
package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.midou.R;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * @描述 咪豆关机
 */
public class MidouOffActivity extends Activity implements View.OnClickListener {

    private RelativeLayout rl_midou_off_back;
    /**
     * Read once in init; if the extra is absent, the text null is appended to the URL.
     */
    private String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.midou_off);
        ActivityUtils.addActivity(this);
        init();
    }

    private void init() {
        deviceId = this.getIntent().getStringExtra("deviceId");
        rl_midou_off_back = (RelativeLayout) findViewById(R.id.rl_midou_off_back);
        rl_midou_off_back.setOnClickListener(this);
        // 省电模式的入口
        findViewById(R.id.rl_midou_power_save).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_midou_off_back:
                finish();
                break;
            case R.id.rl_midou_power_save:
                startActivity(new Intent(this, MidouPowerSaveActivity.class).putExtra("deviceId", deviceId));
                break;
        }
    }

    public void send(View v) {
        MakeLoadingDialog.ShowDialog(MidouOffActivity.this, "");
        // The parameter map is empty; the device id travels only in the path.
        new offDeviceInterface().sendHttpUtilsGet(PushApplication.context, URLData.MIDOU_OFF + deviceId, new HashMap<String, String>());
    }

    class offDeviceInterface
            extends HttpManager2 {
        @Override
        public void handlerUrlFailse(Context context) {
            MakeLoadingDialog.dismisDialog(context);
            MakeLoadingDialogFail loadingDialog = new MakeLoadingDialogFail(MidouOffActivity.this);
            loadingDialog.show("网络故障，请检查下网络");
            loadingDialog.dismiss(2500);
        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            LogUtil.d(PushApplication.context, "关机的返回：" + jsonObject);
            MakeLoadingDialog.dismisDialog(context);
            try {

                // getInt also accepts a numeric string; a missing or non-numeric code throws and
                // is only printed, so the user sees no message.
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    Toast.makeText(getApplicationContext(), "发送指令成功", Toast.LENGTH_LONG).show();
                    finish();
                } else if (code == 401) {
                    /*退出用户*/
                    SharedPreUtil.putString(PushApplication.context, "nologin", "24");
                    // Unlike the binding screen, login is started here with this activity's
                    // context and no NEW_TASK flag. CHECK and isout change only when login is
                    // started, and finishAllActivity runs afterwards.
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);

                    /*
                    * 退出登录后把check改为false，跳转到登录界面，退出聊天
                    * */
                    LoginActivity loginActivity = new LoginActivity();
                    if (loginActivity.mActivity == null) {
                        Intent intent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
                        startActivity( intent);
                        CommonUtil.CHECK = false;
                        CommonUtil.isout = true;
                    }


                    ActivityUtils.finishAllActivity();

                } else {
                    Toast.makeText(getApplicationContext(), "关机失败", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
