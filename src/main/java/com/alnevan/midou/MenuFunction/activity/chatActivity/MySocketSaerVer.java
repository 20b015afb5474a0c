/*
 * Keeps a TCP connection to the chat server alive from a background service. Each start runs a
 * worker thread that connects the MIDouTcpClient to URLData.TCP on port 30006 when it has no
 * socket yet or its socket does not report connected. When the service is destroyed while a user
 * id is still saved, it starts itself again.
 */
package com.alnevan.midou.MenuFunction.activity.chatActivity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.MenuFunction.activity.MainActivity;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;

public class MySocketSaerVer extends Service{

    private MainActivity main;
    private boolean connected;

    public MySocketSaerVer() {
        // The client is created once per service instance, from the value of
        // MainActivity.mainActivity at that moment.
        this.tcp = new MIDouTcpClient(MainActivity.mainActivity, MainActivity.mainActivity);
    }

    int x;


    MIDouTcpClient tcp;

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onStart(Intent intent, int startId) {
        LogUtil.d(PushApplication.context,"服务启动了");
        if (main == null) {
            main = new MainActivity();
        }

        // 1. 连接到服务器
       new Thread() {
           @Override
           public void run() {
               //2、连接服务端
               if (tcp.socket != null) {
                   boolean connected = tcp.socket.isConnected();
                   if (connected == false) {//socket已断开，重新连接
                       tcp.connectServer(URLData.TCP, 30006);
                   }
               } else {//没有启动，则启动socket
                   tcp.connectServer(URLData.TCP, 30006);
               }
                LogUtil.d(PushApplication.context,"x的值为-------：" + x);
           }
       }.start();


        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Delegates to Service, so the default start behaviour applies and onStart above still
        // runs for each start.
        return super.onStartCommand(intent, flags, startId);

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(PushApplication.context,"socket断了");
        String userId = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);//用户ID


        // Restarting only while USER_ID is saved ties the connection's life to the login.
        if (userId != null) {//登录了才启动服务
            LogUtil.d(PushApplication.context,"服务断了");
            Intent sevice = new Intent(this, MySocketSaerVer.class);
            startService(sevice);
        }
    }
}
