package com.alnevan.midou.MenuFunction.activity.myInfoActivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.example.midou.R;
import com.alnevan.midou.Custom.Public.ActivityUtils;

/**
 * 介绍咪豆
 */
public class AboutMidouDetailActivity extends Activity implements View.OnClickListener {
    private RelativeLayout rl_aboutmidoudetail_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutmidou_detail);
        //添加到堆栈
        ActivityUtils.addActivity(this);
        rl_aboutmidoudetail_back = (RelativeLayout) findViewById(R.id.rl_aboutmidoudetail_back);
        rl_aboutmidoudetail_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
