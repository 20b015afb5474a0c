/*
 * About screen. onCreate registers the activity with ActivityUtils, then initView binds the
 * clickable rows, writes the version label and calls setOnClick, which sends each row's taps to
 * onClick. onClick maps each row id either to finish() or to starting another activity in this
 * package, reusing the intent field for most targets. The version label comes from getVersion,
 * which reads versionName from the PackageManager. The static getVersionCode and getPackageInfo
 * read the same package record for any Context passed in.
 */
package com.alnevan.midou.MenuFunction.activity.myInfoActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.alnevan.midou.Custom.Public.ActivityUtils;

/**
 * 关于midou的页面
 */
public class AboutMidouActivity extends Activity implements View.OnClickListener {
    private RelativeLayout rl_aboutmidou_back,rl_about_grade,rl_about_introduce,rl_about_version,rl_about_help,rl_about_contact,rl_about_feedback;
    private Intent intent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutmidou);
        //添加到Activity栈
        ActivityUtils.addActivity(this);
        initView();
    }
    private void initView() {
        rl_aboutmidou_back = (RelativeLayout) findViewById(R.id.rl_aboutmidou_back);
        rl_about_grade = (RelativeLayout) findViewById(R.id.rl_about_grade);
        rl_about_introduce = (RelativeLayout) findViewById(R.id.rl_about_introduce);
        rl_about_version = (RelativeLayout) findViewById(R.id.rl_about_version);
        rl_about_help = (RelativeLayout) findViewById(R.id.rl_about_help);
        rl_about_contact = (RelativeLayout) findViewById(R.id.rl_about_contact);
        rl_about_feedback = (RelativeLayout) findViewById(R.id.rl_about_feedback);
        //获取版本号
        TextView tv_version = (TextView) findViewById(R.id.tv_version);
        //设置版本号
        tv_version.setText("MIDOU(咪豆) "+getVersion());

        setOnClick();
    }

    private void setOnClick() {
        rl_aboutmidou_back.setOnClickListener(this);
        rl_about_grade.setOnClickListener(this);
        rl_about_introduce.setOnClickListener(this);
        rl_about_version.setOnClickListener(this);
        rl_about_help.setOnClickListener(this);
        rl_about_contact.setOnClickListener(this);
        rl_about_feedback.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_aboutmidou_back:  //返回按钮
                finish();
                break;
            case R.id.rl_about_introduce: //介绍咪豆
                intent = new Intent(AboutMidouActivity.this, AboutMidouDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_about_grade: //为mdidou评级
                // This row uses a local Intent rather than the shared field; either way, each tap
                // builds a fresh Intent.
                Intent intent2 = new Intent(AboutMidouActivity.this, MidouVersionInfoActivity.class);
                startActivity(intent2);
                break;
            case R.id.rl_about_help: //帮助
               intent  = new Intent(AboutMidouActivity.this,HelpPerActivity.class);
               startActivity(intent);
                break;
            case R.id.rl_about_contact: //联系我们
                intent  = new Intent(AboutMidouActivity.this,InteractDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_about_feedback: //意见反馈
                intent = new Intent(AboutMidouActivity.this,FeedBackActivity.class);
                startActivity(intent);
                break;
        }
    }

    public static int getVersionCode(Context context)// 获取内部版本号（versionCode）
    {
        // Depends on getPackageInfo returning a PackageInfo. The value is the integer build
        // number, not the display name that getVersion returns.
        return getPackageInfo(context).versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            // Looks up this app's own package by name. GET_CONFIGURATIONS only adds configuration
            // data; versionCode is filled in whatever flags are passed.
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);

            return pi;
        } catch (Exception e) {
            // On failure the exception is printed and pi is still null, so null is returned.
            e.printStackTrace();
        }

        return pi;
    }

    /**
     * 获取版本号名称
     * @return 当前应用的版本号
     */
    public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            // Flags of 0 are enough, because versionName is filled in for any lookup.
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            // Falls back to a fixed message instead of throwing, so the caller always gets text to
            // display.
            return "没有找到版本号";
        }
    }

}
