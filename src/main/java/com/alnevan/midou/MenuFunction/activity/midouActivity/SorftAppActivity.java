/*
 * Third step of app-side network setup. The phone must be joined to the device's own Wi-Fi: its
 * SSID is compared with miODuNet in onCreate and again in onResume to show either the ok or the no
 * button. Pressing ok posts the network name and password typed by the user to the device over
 * HTTP. On success a Next button appears that reads the stored account JSON and routes to
 * MidouNetWorkActivity or SelectBabyNumActivity. Earlier setup screens expose static instance
 * fields that this screen finishes when the flow ends or is exited.
 */
package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MyDialog;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.view.RippleImageView;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/***
 * 程序配网第三步
 *
 */
public class SorftAppActivity extends Activity{
	private Button mNext;
	/**
	 * Live instance, set in onCreate so other screens can finish it; onDestroy clears it only
	 * while it still points at this instance.
	 */
	public static Activity sorftApp;
	private RelativeLayout select;
	private RippleImageView mRippleImageView;
	private ImageButton ok;
	private ImageButton no;
	private EditText et_network_name;
	private EditText et_network_password;
	private WifiManager mMWifi;
	private String wifiName;
	/**
	 * SSID the phone must be connected to before the configuration can be sent; it is compared
	 * with the current SSID after the quotes are stripped.
	 */
	private String miODuNet;
	/**
	 * SSID of the current connection read from WifiManager; stays null when Wi-Fi is off at
	 * creation, until onResume reads it again.
	 */
	private String netName;
	private WifiInfo wifiInfo;
	/**
	 * BSSID of the device's access point, captured when ok is pressed and later passed to the next
	 * screen with its colons removed.
	 */
	private String netMac;
	/**
	 * Send guard: 0 lets ok post the configuration, and 1, set after a successful post, blocks
	 * repeats; onResume sets it back to 0 when the device network is seen.
	 */
	private int i;
	/**
	 * Whether the password field currently shows plain text; the hint area toggles it.
	 */
	private boolean isselect;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sorft_app);
		ActivityUtils.addActivity(this);
		sorftApp =this;
		miODuNet = "MiDou-AlneVan";
		mRippleImageView = (RippleImageView) findViewById(R.id.rippleImageView);
		select = (RelativeLayout) findViewById(R.id.select);
        no = (ImageButton) findViewById(R.id.connect);
        ok = (ImageButton) findViewById(R.id.ok);
		et_network_name = (EditText) findViewById(R.id.et_network_name);
		et_network_password = (EditText) findViewById(R.id.et_network_password);
		mNext = (Button) findViewById(R.id.bt_next);
		// Prefill the password saved under netPW, if any.
		String pw  =SharedPreUtil.getString(PushApplication.context, "netPW", null);
		if(pw != null){
			et_network_password.setText(pw);
		}
		ImageView info = (ImageView) findViewById(R.id.info);
		info.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SorftAppActivity.this,InfoActivity.class);		
				String ownID  =SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
				// The page URL is stored per user, under the user ID followed by "base".
				intent.putExtra("url", SharedPreUtil.getString(PushApplication.context, ownID+"base", null));
				startActivity(intent);
			}
		});
		
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		RelativeLayout hint = (RelativeLayout) findViewById(R.id.hint);
		final ImageView eyes = (ImageView) findViewById(R.id.eyes);
		// isselect is false on a fresh instance, so the closed-eye icon shows first.
		if(!isselect){
			eyes.setImageResource(R.drawable.iconfont_yanjingbi);
		}else{
		    eyes.setImageResource(R.drawable.iconfont_eyex);
		}
		hint.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String pw = et_network_password.getText().toString().trim();
				if(pw != null || !pw.equals("")){
					// Each tap flips between visible-password and masked input types and swaps the
					// eye icon to match.
					if(!isselect){
						et_network_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						isselect = true;
						eyes.setImageResource(R.drawable.iconfont_eyex);
					}else{
						et_network_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						isselect = false;
						eyes.setImageResource(R.drawable.iconfont_yanjingbi);
					}
				}
			}
		});
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Prefill the network name from the wifiName preference.
		wifiName = SharedPreUtil.getString(PushApplication.context, "wifiName", null);
		if(wifiName != null){
			et_network_name.setText(wifiName);
		}
		
	     //判断是否连上了本地的wifi
		mMWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// With Wi-Fi off, netName stays null and a warning shows for 2 s. The visibility of the ok
		// and no buttons is then left unchanged below.
		if(mMWifi.isWifiEnabled()){
			wifiInfo = mMWifi.getConnectionInfo();
			netName = wifiInfo.getSSID();
		}else{
			MyDialog dialogFail =  new MyDialog(SorftAppActivity.this);
			dialogFail.show("你还没有连接咪豆的WiFi！");
			dialogFail.dismiss(2000L);
		}
		LogUtil.d(PushApplication.context, "netname:"+netName);
		LogUtil.d(PushApplication.context, "miODuNet:"+miODuNet);
		if(netName != null){
			// getSSID wraps the name in double quotes, so they are removed before comparing:
			// "\"MiDou-AlneVan\"" becomes "MiDou-AlneVan", which matches and shows ok.
			if ((netName.replace("\"","")).equals(miODuNet)) {
				ok.setVisibility(View.VISIBLE);
				no.setVisibility(View.GONE);
			}else {
				no.setVisibility(View.VISIBLE);
				ok.setVisibility(View.GONE);
			}
		}
		
		TextView exit = (TextView) findViewById(R.id.tv_network_next2);
		exit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Activity ActivityC = new MidouSettingNetWorkActivity();
				Activity next2 = new MidouNerworkNext2();
				Activity ActivityD = new TraditionActivity1();
				Activity ActivityE = new TraditionActivity2();
				// Finishes whichever earlier setup screens are still held by their static fields,
				// then this one, ending the flow.
				if (MidouSettingNetWorkActivity.ActivityA != null) MidouSettingNetWorkActivity.ActivityA.finish();
				if (MidouNerworkNext2.ActivityC != null) MidouNerworkNext2.ActivityC.finish();
				if (TraditionActivity1.ActivityD != null) TraditionActivity1.ActivityD.finish();
				if (TraditionActivity2.ActivityE != null) TraditionActivity2.ActivityE.finish();
				finish();
			}
		});
		no.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyDialog dialogFail =  new MyDialog(SorftAppActivity.this);
				dialogFail.show("你还没有连接咪豆的WiFi！");
				dialogFail.dismiss(2000L);
			}
		});
		i = 0;
		ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Only the first successful send goes through: after onSuccess sets i to 1, taps
				// do nothing until onResume resets it.
				if(i == 0){
				MakeLoadingDialog.ShowDialog(SorftAppActivity.this, "正在配置，请稍等...");
				// Checks the SSID captured at creation or at the last resume, not the live
				// connection.
				if((netName.replace("\"","")).equals(miODuNet)){
					netMac = wifiInfo.getBSSID();
					
					// Target is the device base URL, taken from the midou.device system property
					// or else its built-in default. The form body carries the trimmed network
					// name, the untrimmed password and three fixed values.
					RequestParams params = new RequestParams(System.getProperty("midou.device", "http://192.168.1.1") + "/nothing");
					params.addBodyParameter("__SL_P_USD", et_network_name.getText().toString().trim());
					params.addBodyParameter("__SL_P_USE", "2");
					params.addBodyParameter("__SL_P_USF", et_network_password.getText().toString());
					params.addBodyParameter("__SL_P_USG", "3");
					params.addBodyParameter("__SL_P_USC","Add");
					x.http().post(params, new Callback.CacheCallback<String>(){
						
						@Override
						public void onSuccess(String result) {
							MakeLoadingDialog.dismisDialog(SorftAppActivity.this);
							LogUtil.d(PushApplication.context, "咪豆的返回："+result);
							// Marks the send done and swaps ok for the Next button.
							i = 1;
							mNext.setVisibility(View.VISIBLE);
							ok.setVisibility(View.GONE);
							mNext.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Stores "app" under ISNETSTYLE before routing.
									SharedPreUtil.putString(PushApplication.context, CommonUtil.ISNETSTYLE, "app");
									String objJson = SharedPreUtil.getString(PushApplication.context, CommonUtil.MY_JSON, null);
									JSONObject job,job1;
									try {
										List<String> list = new ArrayList<String>();
										// The stored account JSON must hold datas.deviceList. A
										// missing key or a non-numeric buildDevice throws and
										// lands in the catch, which shows a retry message.
										job = new JSONObject(objJson);
										job1 = job.getJSONObject("datas");
										JSONArray jsons = job1.getJSONArray("deviceList");
										// With no devices yet, MidouNetWorkActivity opens with the
										// BSSID colon-stripped and upper-cased; for example
										// aa:bb:cc:dd:ee:ff becomes AABBCCDDEEFF.
										if(jsons.length() == 0){
											Intent intent = new Intent(SorftAppActivity.this,MidouNetWorkActivity.class);
											String macname = netMac.replace(":", "").toUpperCase();
										    intent.putExtra("name", macname);
										    LogUtil.d(PushApplication.context, "mac  地址："+netMac);
										    startActivity(intent);
										    finish();
										}else{
											String config = SharedPreUtil.getString(PushApplication.context, "config", null);
											// Unless config is "true", the first entry whose
											// buildDevice parses to 0 opens SelectBabyNumActivity
											// with the BSSID colon-stripped but its case kept, and
											// return skips the rest.
											if(config == null || !config.equals("true")){
												for(int i = 0;i<jsons.length();i++){
													JSONObject json = jsons.getJSONObject(i);
													String buildDevice = json.getString("buildDevice");
													if(Integer.valueOf(buildDevice) == 0){
														list.add(buildDevice);
														Intent intent = new Intent(SorftAppActivity.this,SelectBabyNumActivity.class);
														String netMacNet = netMac.replace(":", "");
														intent.putExtra("netMac", netMacNet);
														startActivity(intent);
														LogUtil.d(PushApplication.context, "mac  地址："+netMac);
														finish();
														return;
													}
												}
											}else{
												// With config "true", every earlier setup screen
												// still referenced is finished, along with this one.
												Activity activityA = new MidouSettingNetWorkActivity();
												Activity next2 = new MidouNerworkNext2();
												Activity ActivityD = new TraditionActivity1();
												Activity ActivityE = new TraditionActivity2();
												Activity SorftApp = new SorftAppActivity();
												Activity midou = new MiDouActivity();
												if(MiDouActivity.midou != null){
													finish(); 
												}
												if (MidouSettingNetWorkActivity.ActivityA != null) MidouSettingNetWorkActivity.ActivityA.finish();
												if (MidouNerworkNext2.next2 != null) MidouNerworkNext2.next2.finish();
												if (TraditionActivity1.ActivityD != null) TraditionActivity1.ActivityD.finish();
												if (TraditionActivity2.ActivityE != null) TraditionActivity2.ActivityE.finish();
												if (SorftAppActivity.sorftApp != null) SorftAppActivity.sorftApp.finish();
												finish(); 
											}
											// config is read again here; when it is not "true",
											// control reaches this point only after the loop above
											// found no entry with buildDevice 0.
											String config2 = SharedPreUtil.getString(PushApplication.context, "config", null);
											if(config2 != null && config2.equals("true")){
												Activity activityA = new MidouSettingNetWorkActivity();
												Activity next2 = new MidouNerworkNext2();
												Activity ActivityD = new TraditionActivity1();
												Activity ActivityE = new TraditionActivity2();
												Activity SorftApp = new SorftAppActivity();
												Activity midou = new MiDouActivity();
												if(MiDouActivity.midou != null){
													finish(); 
												}
												if (MidouSettingNetWorkActivity.ActivityA != null) MidouSettingNetWorkActivity.ActivityA.finish();
												if (MidouNerworkNext2.next2 != null) MidouNerworkNext2.next2.finish();
												if (TraditionActivity1.ActivityD != null) TraditionActivity1.ActivityD.finish();
												if (TraditionActivity2.ActivityE != null) TraditionActivity2.ActivityE.finish();
												if (SorftAppActivity.sorftApp != null) SorftAppActivity.sorftApp.finish();
												finish(); 
											}else{
												 // The loop adds to list only just before returning,
												 // so list is empty here and MidouNetWorkActivity
												 // opens with the upper-cased, colon-stripped BSSID.
												 if(!list.contains("0")){
												      Intent intent = new Intent(SorftAppActivity.this,MidouNetWorkActivity.class);
												      String macname = netMac.replace(":", "");
													  String mac = macname.toUpperCase();
													  intent.putExtra("name", mac);
												      startActivity(intent);
												 	finish();
												 }
											}
									     }
									} catch (Exception e) {
										e.printStackTrace();
										MyDialog dialogFail =  new MyDialog(SorftAppActivity.this);
										dialogFail.show("获取设备信息失败，请重试！");
										dialogFail.dismiss(2000L);
									}
									
								}
							});
							// After the send, a dialog tells the user the device is joining the
							// network; btn_ok only closes it.
							final AlertDialog mDlg = new AlertDialog.Builder(SorftAppActivity
									.this).create();
							mDlg.show();
							Window window = mDlg.getWindow();
							window.setContentView(R.layout.shrew_exit_dialog);
							Button ok = (Button) window.findViewById(R.id.btn_ok);
							TextView title = (TextView) window.findViewById(R.id.tv_title);
							TextView content = (TextView) window.findViewById(R.id.content);
							title.setText("提示");
							content.setText("网络配置已发送到咪豆，咪豆正在努力连接网络中；"
									+ "请点击“确定”后，确认手机正常联网，进行下一步绑定操作");
							ok.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									mDlg.cancel();
								}
							});
							Button cancel = (Button) window.findViewById(R.id.btn_cancel);
							// btn_cancel closes the dialog and opens the system Wi-Fi picker. With
							// config "true" it also stores close = "true" and finishes the earlier
							// setup screens and this one.
							cancel.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									mDlg.cancel();
									Intent intent = new Intent();
									intent.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
									startActivity(intent);
									String config = SharedPreUtil.getString(PushApplication.context, "config", null);
									if(config != null && config.equals("true")){
										SharedPreUtil.putString(PushApplication.context, "close", "true");
										Activity ActivityC = new MidouSettingNetWorkActivity();
										Activity next2 = new MidouNerworkNext2();
										Activity ActivityD = new TraditionActivity1();
										Activity ActivityE = new TraditionActivity2();
										if (MidouSettingNetWorkActivity.ActivityA != null) MidouSettingNetWorkActivity.ActivityA.finish();
										if (MidouNerworkNext2.ActivityC != null) MidouNerworkNext2.ActivityC.finish();
										if (TraditionActivity1.ActivityD != null) TraditionActivity1.ActivityD.finish();
										if (TraditionActivity2.ActivityE != null) TraditionActivity2.ActivityE.finish();
										finish();
									}
								}
							});
						}
	
						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							// Failure leaves i at 0, so ok can be pressed again.
							MakeLoadingDialog.dismisDialog(SorftAppActivity.this);
							MyDialog dialogFail =  new MyDialog(SorftAppActivity.this);
							dialogFail.show("网络配置发送失败，请重试！");
							dialogFail.dismiss(2000L);
						}
	
						@Override
						public void onCancelled(Callback.CancelledException cex) {
						}
	
						@Override
						public void onFinished() {
						}
	
						@Override
						public boolean onCache(String result) {
							// Returning false accepts no cached string as the result.
							return false;
						}
					});
				}else{
					MyDialog dialogFail =  new MyDialog(SorftAppActivity.this);
					dialogFail.show("您没有连接咪豆的WiFi！");
					dialogFail.dismiss(2000L);
				}
				}
			}
		});
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// netInfoName is stored once the device network is seen and removed in onDestroy. The SSID
		// check therefore runs on every resume until the phone is first found on the device
		// network.
		String name = SharedPreUtil.getString(PushApplication.context, "netInfoName", null);
		LogUtil.d(PushApplication.context, "切换咪豆后的内容："+name);
		if(name == null || name.equals("")){
			//判断是否连上了本地的wifi
			wifiInfo = mMWifi.getConnectionInfo();
			netName = wifiInfo.getSSID();
			if ((netName.replace("\"","")).equals(miODuNet)) {
				ok.setVisibility(View.VISIBLE);
				no.setVisibility(View.GONE);
				// Remember the matched SSID and allow sending again.
				SharedPreUtil.putString(PushApplication.context, "netInfoName", netName.replace("\"",""));
				 i = 0;
			}else {
				no.setVisibility(View.VISIBLE);
				ok.setVisibility(View.GONE);
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clear the marker so the next instance checks the connection again on resume.
		SharedPreUtil.removeString(PushApplication.context, "netInfoName");
		// Clear the static field only if it still points at this instance, not at a newer one.
		if (sorftApp == this) {
			sorftApp = null;
		}
	}
}
