/*
 * Reacts to connectivity broadcasts: when NetWorkUtils reports no network it shows a disconnect
 * toast and broadcasts android.intent.action.AGAINlOGIN with an empty msg extra; any other network
 * type is only logged.
 */
package com.alnevan.midou.MenuFunction.activity.chatActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.alnevan.midou.MenuFunction.activity.MainActivity;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.ToastUtil;

public class NetWorkStatusReceiver extends BroadcastReceiver{

    private long newTime,oldTime;
    private int create_time;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions other than CONNECTIVITY_ACTION are logged and otherwise ignored.
        String action = intent.getAction();//获取广播的action内容
        LogUtil.d(PushApplication.context,"网络切换    action :"+ action );
        MainActivity main = new MainActivity();

        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            NetWorkUtils networkUtil = new NetWorkUtils();
            int apnType = networkUtil.getAPNType(context);
            if (apnType == NetWorkUtils.NONE) {//网络状态为0，无网络
                ToastUtil.showToast(PushApplication.context, "网络已断开");
                LogUtil.d(PushApplication.context,"网络状态发生变化， 已断开---------------");

                // This is sent through the application context, so any receiver in the app that
                // registers this exact action string gets it.
                Intent intent1 = new Intent("android.intent.action.AGAINlOGIN");
                intent1.putExtra("msg", "");
                PushApplication.context.sendBroadcast(intent1);

            } else {
                LogUtil.d(PushApplication.context,"网络状态发生变化， 有网络---------------");
            }
        }
    }
}
