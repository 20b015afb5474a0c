/*
 * Account-security screen. init binds the password row, the back row and the logout button, and
 * setOnClick routes all three to onClick. The password row opens ModifyPasswordActivity and closes
 * this screen, and the back row simply closes it. The logout button opens a confirmation that
 * showExitGameAlert builds on a plain AlertDialog. CustomBaseDialog is a second confirmation,
 * built on BaseDialog, that clears the stored user id and token itself and returns to
 * LoginActivity.
 */
package com.alnevan.midou.MenuFunction.activity.myInfoActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.MenuFunction.activity.ModifyPasswordActivity;
import com.alnevan.midou.MenuFunction.activity.chatActivity.BaseDialog;
import com.alnevan.midou.MenuFunction.activity.chatActivity.Swing;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.CornerUtils;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.untils.ViewFindUtils;

import java.io.File;

/**
 * 账号安全界面
 */
public class AccountSafetyActivity extends FragmentActivity implements View.OnClickListener {
    RelativeLayout modify_relativelayout;
    RelativeLayout account_back_relativelayout;
    Button exit_btn;
    /**
     * Kept as a field so the button listeners created in showExitGameAlert can cancel the same
     * dialog.
     */
    private AlertDialog mDlg;
    File file  = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/isLogin.txt");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_safety_layout);
        ActivityUtils.addActivity(this);
        init();
    }
    public void init(){
        modify_relativelayout = (RelativeLayout)findViewById(R.id.modify_relativelayout);
        account_back_relativelayout = (RelativeLayout)findViewById(R.id.account_back_relativelayout);
        exit_btn = (Button) findViewById(R.id.exit_btn);
        setOnClick();
    }

    public void setOnClick(){
        modify_relativelayout.setOnClickListener(this);
        account_back_relativelayout.setOnClickListener(this);
        exit_btn.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.account_back_relativelayout://账号安全返回键
                finish();
                break;
            case R.id.modify_relativelayout://修改密码
                Intent intent = new Intent(AccountSafetyActivity.this,ModifyPasswordActivity.class);
                startActivity(intent);
                // Finishing after starting the password screen means Back from there does not
                // return here.
                finish();
                break;
            case R.id.exit_btn:
                showExitGameAlert(); //弹出退出提示
                break;
        }
    }

    private void showExitGameAlert() {
        // Each logout tap builds a new dialog and stores it in mDlg.
        mDlg = new AlertDialog.Builder(this).create();
        // show() comes before setContentView because AlertDialog installs its own layout when
        // first shown, which would replace a custom one set earlier.
        mDlg.show();
        Window window = mDlg.getWindow();
        window.setContentView(R.layout.shrew_exit_dialog);
        Button ok = (Button) window.findViewById(R.id.btn_ok);
        TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
        TextView content = (TextView) window.findViewById(R.id.content);
        tv_title.setText("退出登录");
        content.setText("退出登录，你将会退出到登录界面，确定退出？");
        // Only closes the dialog; the logout action is wired to btn_cancel below.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mDlg.cancel();
            }
        });
        Button cancel = (Button) window.findViewById(R.id.btn_cancel);
        // btn_cancel closes the dialog and broadcasts the "android.intent.action.close_tcp" action
        // with an empty "msg" extra through the application context. The main screen receives it
        // and logs out: user id and token removed, socket closed, the login screen opened.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDlg.cancel();
                //发广播关闭连接
                Intent intentclose = new Intent("android.intent.action.close_tcp");
                intentclose.putExtra("msg","");
                PushApplication.context.sendBroadcast(intentclose);

            }
        });
    }

    /**
     * The content is built in onCreateView and the buttons are wired in setUiBeforShow. tv_cancel
     * and tv_exit are assigned only in onCreateView, so setUiBeforShow relies on that having run
     * first.
     */
    public class CustomBaseDialog extends BaseDialog<CustomBaseDialog> {
        private TextView tv_cancel;
        private TextView tv_exit;

        public CustomBaseDialog(Context context) {
            super(context);
        }

        @Override
        public View onCreateView() {
            widthScale(0.85f);
            showAnim(new Swing());
            // Inflated with a null parent, so the root element's layout params are not applied;
            // width comes from widthScale instead.
            View inflate = View.inflate(context, R.layout.dialog_custom_base, null);
            tv_cancel = ViewFindUtils.find(inflate, R.id.tv_cancel);
            tv_exit = ViewFindUtils.find(inflate, R.id.tv_exit);
            TextView text = ViewFindUtils.find(inflate, R.id.text);
            text.setText("退出登录后将会进入登录页面重新登录");
            // White background with 5 dp corners; dp2px converts them to pixels so the rounding
            // looks the same at any screen density.
            inflate.setBackgroundDrawable(
                    CornerUtils.cornerDrawable(Color.parseColor("#ffffff"), dp2px(5)));
            return inflate;
        }

        @Override
        public void setUiBeforShow() {
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only dismisses the dialog; nothing is cleared.
                    dismiss();
                }
            });
            tv_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //移除casheKey和userid
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);

                    // With the stored user id and token removed, the login screen is started
                    // first. ActivityUtils.finishAllActivity() then closes the registered
                    // activities, and finish() and dismiss() close this screen and the dialog.
                    Intent intent = new Intent(PushApplication.context, LoginActivity.class);
                    startActivity(intent);
                    ActivityUtils.finishAllActivity();
                    finish();
                    dismiss();
                }
            });
        }
    }


}
