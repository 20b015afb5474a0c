/*
 * Hosts the five main tabs, each backed by its own activity through a TabHost, and wires up
 * signals for the chat connection's lifecycle. onCreate publishes this instance in a static field,
 * registers three receivers and, on API 26 and later, creates a notification channel. It then
 * starts the socket service. onDestroy unregisters the same three receivers and clears the static
 * field only if it still points at this instance.
 */
package com.alnevan.midou.MenuFunction.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.TabHost;

import com.example.midou.R;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.MenuFunction.activity.chatActivity.ChatMessageActivity;
import com.alnevan.midou.MenuFunction.activity.chatActivity.MIDouTcpClient;
import com.alnevan.midou.MenuFunction.activity.chatActivity.MySocketSaerVer;
import com.alnevan.midou.MenuFunction.activity.chatActivity.NetWorkStatusReceiver;
import com.alnevan.midou.MenuFunction.activity.midouActivity.MiDouActivity;
import com.alnevan.midou.MenuFunction.activity.midouCircleActivity.MiDouCircleActivity;
import com.alnevan.midou.MenuFunction.activity.myInfoActivity.MyInfoActivity;
import com.alnevan.midou.MenuFunction.activity.storyActivity.NewStoryActivity;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;

/**
 * 主界面：消息、故事、咪豆、咪豆圈、我的 五个标签
 */
public class MainActivity extends TabActivity {

	/**
	 * Static handle to the live instance, read by other classes. It stays null until onCreate runs
	 * and after this instance is destroyed.
	 */
	public static MainActivity mainActivity;
	private TabHost tabHost;
	private BroadcastReceiver closeTcp;
	private BroadcastReceiver againLogin;
	private BroadcastReceiver netWorkStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 服务创建 TCP 连接时要用到
		mainActivity = this;
		// Registered so a logout can finish this screen along with the others through
		// ActivityUtils.finishAllActivity.
		ActivityUtils.addActivity(this);
		tabHost = getTabHost();
		// 标签：消息、故事、咪豆、咪豆圈、我的
		addTab("chat", "消息", ChatMessageActivity.class);
		addTab("story", "故事", NewStoryActivity.class);
		addTab("midou", "咪豆", MiDouActivity.class);
		addTab("circle", "咪豆圈", MiDouCircleActivity.class);
		addTab("me", "我的", MyInfoActivity.class);

		// 退出登录 ("") 或连接超时 ("timeout")
		closeTcp = new MIDouTcpClient.CloseTcp();
		// Each receiver registered in onCreate must be unregistered in onDestroy; otherwise the
		// activity leaks the registration.
		registerReceiver(closeTcp, new IntentFilter("android.intent.action.close_tcp"));
		// 网络断开：关闭连接，网络恢复后重新连接
		againLogin = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				LogUtil.d(PushApplication.context, "网络断开，关闭连接");
				// Relays the AGAINlOGIN action as a close_tcp broadcast carrying msg "timeout", so
				// CloseTcp handles a lost network the same way as a timeout rather than a logout.
				Intent timeout = new Intent("android.intent.action.close_tcp");
				timeout.putExtra("msg", "timeout");
				sendBroadcast(timeout);
			}
		};
		// The action string must match the sender's spelling exactly, including its letter case.
		registerReceiver(againLogin, new IntentFilter("android.intent.action.AGAINlOGIN"));
		// 网络变化（清单里的静态注册在 Android 7 以后收不到）
		netWorkStatus = new NetWorkStatusReceiver();
		registerReceiver(netWorkStatus, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		// 后台收到消息、咪豆上线时的通知（8.0 起要有渠道）
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The channel id "midou" is what notifications must name on API 26 and later; creating
			// an existing channel again does not duplicate it.
			getSystemService(NotificationManager.class).createNotificationChannel(
					new NotificationChannel("midou", "消息", NotificationManager.IMPORTANCE_DEFAULT));
		}
		// The service starts after the receivers are registered and the static field is set, so
		// broadcasts it sends early still reach this screen.
		startService(new Intent(this, MySocketSaerVer.class));
	}

	private void addTab(String tag, String label, Class<?> cls) {
		// Each tab gets its own Intent, so the TabHost starts one activity per tab, identified by
		// its tag.
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(label).setContent(new Intent(this, cls)));
	}

	@Override
	protected void onDestroy() {
		// These three unregister calls match the three registerReceiver calls in onCreate one for
		// one.
		unregisterReceiver(closeTcp);
		unregisterReceiver(againLogin);
		unregisterReceiver(netWorkStatus);
		// A newer MainActivity may already have replaced the static reference, so it is cleared
		// only when it still points here.
		if (mainActivity == this) {
			mainActivity = null;
		}
		super.onDestroy();
	}
}
