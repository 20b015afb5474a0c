/*
 * A screen with three tappable views: one closes it, one opens MidouNerworkNext2 and one opens
 * TraditionActivity1. Each time it returns to the foreground, it finishes itself if the "close"
 * preference holds "true". It publishes itself through the static ActivityA and removes the stored
 * "netPW" value when destroyed.
 */
package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.midou.R;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.SharedPreUtil;

public class MidouSettingNetWorkActivity extends Activity implements View.OnClickListener{
    private TextView mMust_con;
    private TextView bt_network_cancle,bt_networ_down;
    /**
     * Static reference to the most recently created instance of this screen, cleared when it is destroyed.
     */
    public static Activity ActivityA = null;
   
    @Override
    protected void onResume() {
        super.onResume();
        String close1 = SharedPreUtil.getString(PushApplication.context,"close",null);
        if (close1 != null){
            if (close1.equals("true")){
                // The flag is removed before finishing, so one "true" closes this screen once and
                // is not seen again.
                SharedPreUtil.removeString(PushApplication.context,"close");
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.midou_settingnetwork);
        ActivityUtils.addActivity(this);  //添加当前activity到管理栈
        // Each new instance overwrites the reference, and onDestroy clears it only while it still
        // points to this one.
        ActivityA = this;
        /**
         * 初始化控件
         */
        initView();
        
    }

    private void initView() {

        mMust_con = (TextView) findViewById(R.id.must_con);
        bt_network_cancle = (TextView) findViewById(R.id.bt_network_cancle);
        bt_network_cancle.setOnClickListener(this);
        bt_networ_down = (TextView) findViewById(R.id.bt_networ_down);
        bt_networ_down.setOnClickListener(this);
        mMust_con.setOnClickListener(this);
    
    }
    

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
           
            case R.id.bt_network_cancle:
                finish();
                break;
            case R.id.bt_networ_down:     
                // This screen stays underneath the new one, so it can later be closed by the
                // "close" flag in onResume.
                Intent nextintent = new Intent(getApplicationContext(),MidouNerworkNext2.class);
                startActivity(nextintent);
                break;
            case R.id.must_con:
                Intent intentinfo = new Intent(MidouSettingNetWorkActivity.this,TraditionActivity1.class);
                startActivity(intentinfo);
                break;
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // "netPW" is removed however this screen ends, whether by the flag, the cancel view or the
        // system.
        SharedPreUtil.removeString(PushApplication.context,"netPW");
        // The identity check keeps an older instance's destruction from clearing a newer
        // instance's reference.
        if (ActivityA == this) {
            ActivityA = null;
        }
    }
}
