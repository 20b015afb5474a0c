/*
 * Turns the device's power-save mode on or off after a confirmation dialog and a server request.
 * The current mode comes from the "opensavePower" preference, read as on when unset, and is shown
 * by making one of two icons visible. A row tap stores the requested change in status and opens
 * the dialog. The response handler reads that same field, and only on code 0 does it switch the
 * icons and rewrite the preference.
 */
package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MyDialog;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class MidouPowerSaveActivity extends Activity {
    private RelativeLayout mSavePower;
    private ImageView mClose;
    private ImageView mOpen;
    private AlertDialog mMDlg;
    /**
     * Requested change: 0 asks to turn power-save off and 1 asks to turn it on. Each row tap sets
     * it, and the response handler reads it again when the reply arrives.
     */
    int status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_midou_power_save);
        ActivityUtils.addActivity(this);
        initView();
        // Defaults to true, so a device with no stored value starts with the "open" icon shown;
        // exactly one of the two icons is visible at a time.
        boolean opensavePower = SharedPreUtil.getBoolean(PushApplication.context, "opensavePower", true);
        if (opensavePower){
            mClose.setVisibility(View.GONE);
            mOpen.setVisibility(View.VISIBLE);
        }else {
            mClose.setVisibility(View.VISIBLE);
            mOpen.setVisibility(View.GONE);
        }
    }

    private void initView(){
        mSavePower = (RelativeLayout) findViewById(R.id.savePower);
        mClose = (ImageView) findViewById(R.id.channle_close);
        mOpen = (ImageView) findViewById(R.id.channle_open);
        RelativeLayout back = (RelativeLayout) findViewById(R.id.channle_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSavePower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the preference on each tap instead of checking the icons. For example,
                // a stored true gives status 0, and the dialog offers to turn the mode off.
                boolean savePower = SharedPreUtil.getBoolean(PushApplication.context, "opensavePower", true);
                if (savePower){
                    status = 0;
                    showExitGameAlert();
                    
                }else {
                    status = 1;
                    showExitGameAlert();
                }
            }
        });
    }

    /**
     * 省电模式切换确认提示
     */
    private void showExitGameAlert() {
        // A new dialog is built on each call and kept in mMDlg so the two button handlers can
        // cancel it.
        mMDlg = new AlertDialog.Builder(this).create();
        mMDlg.show();
        Window window = mMDlg.getWindow();
        //将布局设置给Window
        window.setContentView(R.layout.shrew_exit_dialog);
        Button ok = (Button) window.findViewById(R.id.btn_ok);
        TextView title = (TextView) window.findViewById(R.id.tv_title);
        TextView content = (TextView) window.findViewById(R.id.content);
        // The message follows status: 0 describes turning the mode off, and any other value
        // describes turning it on.
        if (status == 0){
            content.setText("省电模式关闭之后，咪豆将不会在每晚23:00自动关机，是否关闭？(省电模式将有效的降低损耗)");
        }else {
            content.setText("省电模式开启之后，咪豆将会在每晚23:00检查咪豆的使用情况，如果咪豆并未使用，将会自动关机。");
        }

        title.setText("咪豆省电模式");
        // btn_ok only closes the dialog; no request is sent and nothing changes.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMDlg.cancel();
            }
        });
        Button cancel = (Button) window.findViewById(R.id.btn_cancel);
        // btn_cancel is the control that commits the change. It posts status to
        // URLData.MODIF_SAVEPOWER plus the deviceId extra, shows a loading dialog and closes the
        // confirmation.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = getIntent().getStringExtra("deviceId");
                HashMap<String, Object> params = new HashMap<>();
                params.put("status",status);
                MakeLoadingDialog.ShowDialog(MidouPowerSaveActivity.this, "正在加载，请稍等...");
                new SavePower().sendHttpUtilsPost(PushApplication.context,URLData.MODIF_SAVEPOWER+id,params);
                mMDlg.cancel();
            }
        });

    }
    //修改省电模式接口
    class SavePower extends HttpManager2{

        @Override
        public void handlerUrlFailse(Context context) {
            // On failure only the loading dialog closes, so the icons and the preference keep
            // their old state.
            MakeLoadingDialog.dismisDialog(MidouPowerSaveActivity.this);
        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            MakeLoadingDialog.dismisDialog(MidouPowerSaveActivity.this);
            LogUtil.d(PushApplication.context,"省电模式的返回："+jsonObject);
            try {
                // getInt throws when "code" is missing or not an int, and the catch then leaves
                // everything unchanged. A non-zero code also changes nothing.
                int code = jsonObject.getInt("code");
                if (code == 0){
                    // Icons and preference change only here, after the server confirms, so the
                    // stored value follows the server rather than the tap.
                    if (status == 0){
                        //关闭省电模式成功
                        MyDialog myDialog1 =  new MyDialog(MidouPowerSaveActivity.this);
                        myDialog1.show("省电模式已关闭");
                        myDialog1.dismiss(2000);
                        mClose.setVisibility(View.VISIBLE);
                        mOpen.setVisibility(View.GONE);
                        SharedPreUtil.putBoolean(PushApplication.context, "opensavePower", false);

                    }else {
                        MyDialog myDialog1 =  new MyDialog(MidouPowerSaveActivity.this);
                        myDialog1.show("省电模式已开启");
                        myDialog1.dismiss(2000);
                        mClose.setVisibility(View.GONE);
                        mOpen.setVisibility(View.VISIBLE);
                        SharedPreUtil.putBoolean(PushApplication.context, "opensavePower", true);
                    }
                }
            } catch (Exception e) {
                e.getStackTrace();
            }

        }
    }
}
