/*
 * Runs the screen that sends the phone's Wi-Fi name and password to a nearby device and waits for
 * it to join the network. Tapping connect uploads the SSID, starts a SmartConfig transmission and
 * a 121-second countdown with a ripple animation. Meanwhile, worker threads run mDNS discovery
 * through MDnsHelper, checking each resolved device against device lists kept in
 * SharedPreferencesInterface_, and each SCAN_FINISHED broadcast starts another pass. When the
 * SMART broadcast brings the device MAC, SmartConfigReceiver stops transmitting and, based on the
 * stored account device list, opens the baby selection screen or the network screen. Receivers
 * registered in onResume are removed in onPause, while the SMART receiver, transmitter and timer
 * are released in onDestroy.
 */
package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.integrity_project.smartconfiglib.SmartConfig;
import com.integrity_project.smartconfiglib.SmartConfigListener;
import com.pandaos.smartconfig.utils.MDnsCallbackInterface;
import com.pandaos.smartconfig.utils.MDnsHelper;
import com.pandaos.smartconfig.utils.NetworkUtil;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.thirdparty.smart.SharedPreferencesInterface_;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.view.RippleImageView;
import com.alnevan.midou.view.dialog.MaterialDialog;
import com.alnevan.midou.view.dialog.OnBtnClickL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks through onClick, which dispatches on the view id, so any view given this
 * listener needs a case there.
 */
public class MidouNerworkNext2 extends Activity implements View.OnClickListener {
    private EditText get_wifiName;
    private EditText passWord;
    private ImageButton connect;
    private Intent intent;
    private RippleImageView mRippleImageView;
    private TextView mSeoectText;
    private TextView must_con;
    private TextView network_name;
    private TextView mTextTime;
    private TextView select;
    private RelativeLayout rl_networknext2_back, mTimeStart;
    private LinearLayout mQuestion;
    private TextView tv_network_next2;
    private SmartConfigListener smartConfigListener;
    private SmartConfig mSmartConfig;
    private SmartConfigReceiver mReceiver;
    private MDnsHelper mDnsHelper;
    /**
     * Custom payload handed to the SmartConfig constructor; smartConfig sets it to an empty array
     * when no custom field is given.
     */
    byte[] freeData;
    /**
     * First 16 bytes of the padded encryption key, or null when the key is empty; passed to
     * SmartConfig as its key argument.
     */
    private byte[] paddedEncryptionKey;
    private TimeCount mTimeCount;
    /**
     * Static handles to the live instance; onDestroy clears each one only if it still points at
     * this instance, so a newer instance's reference survives.
     */
    public static Activity ActivityC, next2;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must use the application context because the receiver was registered on it in onCreate;
        // unregistering on another context would throw.
        PushApplication.context.unregisterReceiver(mReceiver);
        if (ActivityC == this) ActivityC = null;
        if (next2 == this) next2 = null;
        // mSmartConfig is null if connect was never tapped or construction failed; the catch
        // absorbs that case so destruction continues to the timer cancel.
        try {
            mSmartConfig.stopTransmitting();
        } catch (Exception e) {
            e.getStackTrace();
        }

        if (mTimeCount != null) {
            mTimeCount.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.midou_network_next2);
        ActivityC = this;
        ActivityUtils.addActivity(this);
        // Fetches help links that netHelp stores under userId-prefixed keys; the info click later
        // reads the "auto" one.
        netHelp net = new netHelp();
        net.sendHttpUtilsGet(PushApplication.context, URLData.NET_HLEP, new HashMap<String, Object>());
        initView();

        // The SMART receiver belongs to this screen: registered here, unregistered in onDestroy,
        // so the MAC reaches the screen that is showing.
        mReceiver = new SmartConfigReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SMART");
        PushApplication.context.registerReceiver(mReceiver, filter);
        prefs = new SharedPreferencesInterface_(this);
        mDnsHelper = new MDnsHelper();
        // Discovery runs off the main thread because lookNewDevice can call stopScanning, which
        // sleeps for 6 seconds.
        new Thread() {
            @Override
            public void run() {
                super.run();
                lookNewDevice();
            }
        }.start();
        next2=this;


        final ImageView eyes = (ImageView) findViewById(R.id.eyes);
        RelativeLayout hint = (RelativeLayout) findViewById(R.id.hint);
        // isselect is a field that starts false, so a fresh screen shows the closed-eye icon and a
        // masked password.
        if (!isselect) {
            eyes.setImageResource(R.drawable.iconfont_yanjingbi);
        } else {
            eyes.setImageResource(R.drawable.iconfont_eyex);
        }
        // Each tap flips between visible and masked input types and swaps the eye icon to match,
        // keeping isselect in step with what is shown.
        hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pw = passWord.getText().toString().trim();
                if (pw != null || !pw.equals("")) {
                    if (!isselect) {
                        // The visible-password variation shows the text; the password variation masks it.
                        passWord.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        isselect = true;
                        eyes.setImageResource(R.drawable.iconfont_eyex);
                    } else {
                        passWord.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        isselect = false;
                        eyes.setImageResource(R.drawable.iconfont_yanjingbi);
                    }
                }
            }
        });
    }

    private void initView() {
        mSeoectText = (TextView) findViewById(R.id.select_device);
        mRippleImageView = (RippleImageView) findViewById(R.id.rippleImageView);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        rl_networknext2_back = (RelativeLayout) findViewById(R.id.rl_networknext2_back);
        passWord = (EditText) findViewById(R.id.et_network_password);
        connect = (ImageButton) findViewById(R.id.connect);
        must_con = (TextView) findViewById(R.id.must_con);
        network_name = (TextView) findViewById(R.id.network_name);
        RelativeLayout back = (RelativeLayout) findViewById(R.id.rl_networknext2_back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Saves the current SSID under "wifiName" only when NetworkUtil returns one; the label
        // below is set either way.
        String wifiName = NetworkUtil.getWifiName(this);
        if (wifiName != null) {
            SharedPreUtil.putString(PushApplication.context, "wifiName", wifiName);
        }
        network_name.setText(NetworkUtil.getWifiName(this));
        rl_networknext2_back.setOnClickListener(this);
        tv_network_next2 = (TextView) findViewById(R.id.tv_network_next2);
        // When the stored "config" preference contains "true", the label of tv_network_next2
        // changes; its click handler finishes the settings screen and this one.
        String config = SharedPreUtil.getString(PushApplication.context, "config", null);
        if (config != null) {
            if (config.contains("true")) {
                tv_network_next2.setText("退出配置");
            }
        }


        mQuestion = (LinearLayout) findViewById(R.id.info);
        tv_network_next2.setOnClickListener(this);
        connect.setOnClickListener(this);
        must_con.setOnClickListener(this);
        info.setOnClickListener(this);
        mQuestion.setOnClickListener(this);
        mTextTime = (TextView) findViewById(R.id.text_time);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_networknext2_back:
                MidouNerworkNext2.this.finish();
                break;
            // Closes the network settings screen if it is still open, then this screen; the two
            // local instances created above are not used for this.
            case R.id.tv_network_next2:
                MidouSettingNetWorkActivity ActivityA = new MidouSettingNetWorkActivity();
                MidouNerworkNext next = new MidouNerworkNext();

                // ActivityA is cleared when the settings screen is destroyed.
                if (MidouSettingNetWorkActivity.ActivityA != null) {
                    MidouSettingNetWorkActivity.ActivityA.finish();
                }
                MidouNerworkNext2.this.finish();
                break;
            // The url comes from the "auto" value netHelp saved for this user; it is null if that
            // request has not yet succeeded.
            case R.id.info:
                Intent intent = new Intent(this, InfoActivity.class);
                String userId = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
                String url = SharedPreUtil.getString(PushApplication.context, userId + "auto", null);
                intent.putExtra("url", url);
                startActivity(intent);

                break;

            // Reports the SSID and the current Unix time in seconds to UP_MAC before any
            // transmission; a failure here does not stop the steps below.
            case R.id.connect:

                try {
                    Map<String, Object> lbwParams = new HashMap<String, Object>();
                    lbwParams.put("identify", "" + "");
                    lbwParams.put("ssid", "" + NetworkUtil.getWifiName(this));
                    lbwParams.put("time", "" + System.currentTimeMillis() / 1000);
                    Upmac upmac = new Upmac();
                    upmac.sendHttpUtilsPost(PushApplication.context, URLData.UP_MAC,
                            lbwParams);
                } catch (Exception e) {
                    e.getStackTrace();
                }


                // Tells the mDNS callback that the next new device it sees follows a click; the
                // callback then clears the flag instead of adding that device to the recent list.
                isClick = true;

                // When isStartClicked is set, no transmission starts; the code only marks a device
                // found and sets runTime to 60000 ms (60 s).
                if (isStartClicked) {
                    foundNewDevice = true;
                    runTime = 60 * 1000;
                } else {
                    // SmartConfig needs the phone on Wi-Fi; otherwise a failure dialog shows and
                    // closes itself after 1800 ms.
                    int networkState = NetworkUtil.getConnectionStatus(MidouNerworkNext2.this);
                    if (networkState != NetworkUtil.WIFI) {
                        MakeLoadingDialogFail mDialog = new MakeLoadingDialogFail(
                                MidouNerworkNext2.this);
                        mDialog.show("您没有连接WiFi!");
                        mDialog.dismiss(1800);
                    } else {
                        // Empty key and custom field mean no encryption key and an empty custom
                        // payload.
                        smartConfig("", "");
                        // smartConfig sets mSmartConfig to null when construction or
                        // transmitSettings throws, so the countdown and animation only start after
                        // a successful send.
                        if (mSmartConfig == null) {
                            MakeLoadingDialogFail failDialog = new MakeLoadingDialogFail(MidouNerworkNext2.this);
                            failDialog.show("网络配置发送失败，请重试！");
                            failDialog.dismiss(1800);
                            break;
                        }

                        mTextTime.setVisibility(View.VISIBLE);
                        // 121000 ms at 1000 ms intervals gives about 121 ticks, so time goes past
                        // the 120 that onFinish checks before it shows the timeout dialog.
                        mTimeCount = new TimeCount(121000, 1000);
                        mTimeCount.start();
                        mSeoectText.setVisibility(View.VISIBLE);
                        mRippleImageView.setVisibility(View.VISIBLE);
                        mRippleImageView.startWaveAnimation();
                    }
                }
                break;

            case R.id.must_con:
                Intent intentinfo = new Intent(MidouNerworkNext2.this, TraditionActivity1.class);
                // A non-empty trimmed password is saved as "netPW" before the traditional
                // connection screen opens; an empty one keeps any earlier value.
                String pw = passWord.getText().toString().trim();
                if (pw != null && !pw.equals("")) {
                    SharedPreUtil.putString(PushApplication.context, "netPW", pw);

                }
                startActivity(intentinfo);


                break;

        }
    }


    /**
     * Registered for connectivity changes in onResume and removed with the scan receiver in
     * unregisterScanReceivers.
     */
    BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        unregisterScanReceivers();
    }

    /**
     * True only while the onResume registrations are in place; it guards against unregistering
     * twice, which would throw IllegalArgumentException.
     */
    private boolean receiversOn;

    /** onResume registers both receivers; this unregisters them once, from onPause or the mDNS callback. */
    private synchronized void unregisterScanReceivers() {
        if (receiversOn) {
            receiversOn = false;
            unregisterReceiver(networkChangeReceiver);
            unregisterReceiver(scanFinishedReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregisterScanReceivers: both receivers are added here and removed together,
        // and receiversOn is set last.
        registerReceiver(networkChangeReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(scanFinishedReceiver, new IntentFilter("com.pandaos.smartconfig.utils.SCAN_FINISHED"));
        receiversOn = true;


    }


    /**
     * Builds the transmission inputs from the password field, the displayed SSID and the gateway,
     * then creates and starts the SmartConfig sender.
     */
    private void smartConfig(String encryptionKey, String customField) {
        // Resets the found flag so only devices resolved after this send set it again.
        foundNewDevice = false;

        String pw = passWord.getText().toString().trim();
        String wifiName = network_name.getText().toString().trim();
        String gateway = NetworkUtil.getGateway(this);
        // The key is right-padded with '0' and cut to 16 characters; for example "abc" becomes
        // "abc0000000000000", and a 20-character key loses its last 4.
        if (encryptionKey.length() > 0) {
            String encryptionKeyPadded = encryptionKey + "0000000000000000";
            paddedEncryptionKey = encryptionKeyPadded.substring(0, 16).trim().getBytes();
        } else {
            paddedEncryptionKey = null;
        }


        /**
         * 自定义数据
         */
        byte[] freeDataChars;
        // Custom-field layout: a 0x3 marker, a length byte, then each char cast to a byte; for
        // example "ab" gives {3, 2, 'a', 'b'}.
        if (customField.length() > 0) {
            freeDataChars = new byte[customField.length() + 2];
            freeDataChars[0] = 0x3;
            freeDataChars[1] = (byte) customField.length();
            for (int i = 0; i < customField.length(); i++) {
                freeDataChars[i + 2] = (byte) customField.charAt(i);
            }
        } else {
            freeData = new byte[0];
        }

        // The listener only logs each event; success, timeout and error cases take no further
        // action.
        smartConfigListener = new SmartConfigListener() {
            @Override
            public void onSmartConfigEvent(SmartConfigListener.SmtCfgEvent smtCfgEvent, Exception e) {
                LogUtil.d(PushApplication.context,"联网的回调   smtCfgEvent-----： "+smtCfgEvent);
                if (smtCfgEvent == SmartConfigListener.SmtCfgEvent.FTC_SUCCESS) {

                } else if (smtCfgEvent == SmartConfigListener.SmtCfgEvent.FTC_TIMEOUT) {

                } else if (smtCfgEvent == SmartConfigListener.SmtCfgEvent.FTC_ERROR) {

                }
            }
        };
        try {
            // Any exception from the constructor or transmitSettings leaves mSmartConfig null,
            // which the connect click checks for.
            mSmartConfig = new SmartConfig(smartConfigListener, freeData, pw,
                    paddedEncryptionKey, gateway, wifiName, (byte) 0, "");

            LogUtil.d(PushApplication.context,"paddedEncryptionKey----:" + paddedEncryptionKey);
            LogUtil.d(PushApplication.context,"gateway----:" + gateway);
            LogUtil.d(PushApplication.context,"wifiName----:" + wifiName);
            mSmartConfig.transmitSettings();

        } catch (Exception e) {
            e.printStackTrace();
            mSmartConfig = null;
        }
    }

    /**
     * Fires after stopScanning broadcasts SCAN_FINISHED. Both branches start lookNewDevice again
     * on a worker thread, but only the first clears waitForScanFinish, which lets that call start
     * discovery.
     */
    BroadcastReceiver scanFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {

            if (waitForScanFinish || prefs.isSmartConfigActive().get()) {
                waitForScanFinish = false;
                LogUtil.d(PushApplication.context,"广播来了----------------------------");
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        lookNewDevice();
                    }
                }.start();
            } else {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        lookNewDevice();
                    }
                }.start();

                LogUtil.d(PushApplication.context,"成功啦-----------------");
            }
        }
    };
    private boolean isselect;
    private JSONArray array;


    /**
     * Set by the mDNS callback when a device counts as new and by the connect click; smartConfig
     * clears it before each send.
     */
    boolean foundNewDevice = false;
    private boolean isClick;

    /**
     * Parsed again from preferences on every lookNewDevice call. isNewDevice may replace
     * devicesArray with a shortened copy.
     */
    JSONArray devicesArray, recentDevicesArray;
    private SharedPreferencesInterface_ prefs;
    /**
     * While true, lookNewDevice neither stops nor starts discovery; only scanFinishedReceiver
     * clears it.
     */
    boolean waitForScanFinish = false;

    /**
     * Trace: if isScanning is stored true, the first call sets waitForScanFinish, sleeps 6 s in
     * stopScanning, clears isScanning and broadcasts SCAN_FINISHED. The receiver then clears the
     * wait flag and calls again, and this time discovery starts.
     */
    private void lookNewDevice() {


        try {
            String devicesArray2 = prefs.devicesArray().get();
            LogUtil.d(PushApplication.context,"第一次扫描---------：" + devicesArray2);
            // If either stored string is not valid JSON, the catch at the end skips all scanning
            // for this call.
            devicesArray = new JSONArray(prefs.devicesArray().get());

            recentDevicesArray = new JSONArray(prefs.recentDevicesArray().get());

            if (prefs.isScanning().get()) {
                // This is set before the stop, so a later call skips starting discovery until
                // scanFinishedReceiver clears the flag.
                waitForScanFinish = true;
                stopScanning();
            } else if (!waitForScanFinish) {
                // Scanning and active flags are stored before discovery starts, so a later call
                // sees an active scan and stops it first.
                prefs.isScanning().put(true);
                prefs.isSmartConfigActive().put(true);
                MDnsCallbackInterface mDnsCallback = new MDnsCallbackInterface() {

                    @Override
                    public void onDeviceResolved(JSONObject deviceJSON) {
                        boolean isNewDevice = isNewDevice(deviceJSON);
                        LogUtil.d(PushApplication.context,"是否是新设备：" + isNewDevice);
                        LogUtil.d(PushApplication.context,"是否是新设备   扫描：" + deviceJSON);
                        if (isNewDevice) {
                            foundNewDevice = true;

                            LogUtil.d(PushApplication.context,"isClic-----------:" + isClick);
                            // Without a preceding click, a new device is added to the recent list
                            // unless a stored entry has the same name, and the list is saved
                            // again.
                            if (!isClick) {

                                boolean known = false;
                                for (int i = 0; i < recentDevicesArray.length(); i++) {
                                    try {
                                        String name = recentDevicesArray.getJSONObject(i).getString("name");
                                        String name1 = deviceJSON.getString("name");
                                        if (name.equals(name1)) {
                                            known = true;
                                        }
                                    } catch (Exception e) {
                                        e.getStackTrace();
                                    }
                                }
                                if (!known) {
                                    recentDevicesArray.put(deviceJSON);
                                    prefs.recentDevicesArray().put(
                                            recentDevicesArray.toString());
                                }
                            } else {
                                isClick = false;
                            }
                        }else {
                            // A device that is not new removes the onResume receivers, so
                            // SCAN_FINISHED no longer restarts discovery until the screen resumes.
                            unregisterScanReceivers();
                        }
                    }
                };

                // mDNS answers arrive as multicast, so a multicast lock named after this class is
                // passed to the helper together with the WifiManager.
                WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                WifiManager.MulticastLock ml = wm.createMulticastLock(getClass().getName());
                mDnsHelper.init2(ml, wm, this, mDnsCallback);
                mDnsHelper.startDiscovery();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Blocks the calling thread for 6 s after asking discovery to stop, so it must not run on the
     * main thread; here lookNewDevice calls it from a worker thread.
     */
    public void stopScanning() {
        try {
            mDnsHelper.stopDiscovery();
            final int timeOut = 6000;
            Thread.sleep(timeOut, 0);

        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // In finally so the scanning flag is cleared and SCAN_FINISHED is sent even when the
            // sleep is interrupted.
            prefs.isScanning().put(false);
            Intent intent = new Intent();
            intent.setAction("com.pandaos.smartconfig.utils.SCAN_FINISHED");
            sendBroadcast(intent);
        }
    }

    public boolean isNewDevice(JSONObject deviceJSON) {
        boolean isNew = false;
        LogUtil.d(PushApplication.context,"isNewDevice   执行了-----");
        LogUtil.d(PushApplication.context,"deviceJSON   -----+：" + deviceJSON);
        LogUtil.d(PushApplication.context,"devicesArray   to   String ---:" + devicesArray.toString());
        LogUtil.d(PushApplication.context,"recentDevicesArray   to   String ---:"
                + recentDevicesArray.toString());
        try {
            for (int i = 0; i < devicesArray.length(); i++) {

                if (devicesArray.getJSONObject(i).getString("host")
                        .equals(deviceJSON.getString("host"))) {
                    if (devicesArray.getJSONObject(i).getString("name")
                            .equals(deviceJSON.getString("name"))) {
                        return isNew;
                    } else {
                        devicesArray = removeFromJSONArray(devicesArray, i);
                        prefs.devicesArray().put(devicesArray.toString());
                        return true;
                    }
                }
            }
            if (deviceJSON.getString("name").contains("@mysimplelink")) {
                isNew = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            isNew = true;
        }
        return isNew;
    }

    /**
     * Returns a new array holding every element except index pos; for example length 3 and pos 1
     * keep elements 0 and 2. A non-object element stops the copy and returns what was gathered so
     * far.
     */
    public static JSONArray removeFromJSONArray(JSONArray jsonArray, int pos) {
        JSONArray removed = new JSONArray();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                if (i != pos) {
                    removed.put(jsonArray.getJSONObject(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return removed;
    }

    /**
     * Selects the branch of the connect click that sets runTime instead of transmitting.
     */
    boolean isStartClicked = false;

    private int runTime ;

    /**
     * Tick counter read by onFinish; it starts at 1 and is reset to 1 only when the timeout dialog
     * is shown.
     */
    int time = 1;
    private int start = 0;

    /*收到 smartConfig 的设备 mac 广播后，根据设备列表跳转到选择宝宝页面或联网页面*/
    public class SmartConfigReceiver extends BroadcastReceiver {

        /**
         * Stops the transmission first because the MAC broadcast means the device has received the
         * credentials.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                mSmartConfig.stopTransmitting();
            } catch (Exception e) {
                e.getStackTrace();
            }
            LogUtil.d(PushApplication.context,"收到广播了-------------------------------------------------");
            if (intent == null) {
                return;
            }
            // The "msg" extra carries the device MAC and is forwarded to the next screen.
            String msg = intent.getStringExtra("msg");
            String tcpmac = intent.getStringExtra("msg");
            LogUtil.d(PushApplication.context,"tcpmac地址："+tcpmac);
            String buildDevice;
            String myJson = SharedPreUtil.getString(PushApplication.context, CommonUtil.MY_JSON, null);
            try {
                int number = 0;
                List<String> list = new ArrayList<>();
                // Reads datas.deviceList from the account JSON saved under MY_JSON; a null or
                // malformed value throws into the outer catch and no screen opens.
                JSONArray aJSONArray = new JSONObject(myJson).getJSONObject("datas").getJSONArray("deviceList");
                for (int i = 0; i < aJSONArray.length(); i++) {
                    buildDevice = aJSONArray.getJSONObject(i).getString("buildDevice");
                    // buildDevice must parse as an integer; a non-numeric value throws and ends
                    // the whole handling.
                    number = Integer.valueOf(buildDevice);
                    // The first device with buildDevice 0 decides the outcome. If "config" is
                    // "true", the handler stores "close" as "true", finishes and keeps looping.
                    // Otherwise it opens SelectBabyNumActivity with the MAC, finishes, cancels the
                    // timer and returns.
                    if (number == 0) {
                        String config = SharedPreUtil.getString(PushApplication.context, "config", null);
                        LogUtil.d(PushApplication.context,"o   config:" + config);
                        if (config != null){
                            if(config.equals("true")){
                                SharedPreUtil.putString(PushApplication.context, "close", "true");
                                MidouNerworkNext2.this.finish();
                                continue;
                            }
                        }

                        LogUtil.d(PushApplication.context,"buildDevice :" + buildDevice + "," + i);
                        list.add(buildDevice);
                        Intent intentbaby = new Intent(MidouNerworkNext2.this, SelectBabyNumActivity.class);
                        intentbaby.putExtra("netMac", tcpmac);
                        startActivity(intentbaby);
                        MidouNerworkNext2.this.finish();

                        if (mTimeCount != null) {
                            mTimeCount.cancel();
                        }

                        mSmartConfig.stopTransmitting();
                        return;
                    }
                }
                // Reached when no device led to the baby screen. The MAC goes to
                // MidouNetWorkActivity as "name", unless "config" is "true", in which case "close"
                // is set and the screen just finishes.
                if (!list.contains("0")) {

                    String config = SharedPreUtil.getString(PushApplication.context, "config", null);
                    LogUtil.d(PushApplication.context,"1  config:" + config);
                    if (config != null){
                        if(config.equals("true")){
                            SharedPreUtil.putString(PushApplication.context, "close", "true");
                            MidouNerworkNext2.this.finish();
                            return;
                        }
                    }
                    Intent intentnet = new Intent(MidouNerworkNext2.this, MidouNetWorkActivity.class);
                    intentnet.putExtra("name", tcpmac);
                    startActivity(intentnet);
                    MidouNerworkNext2.this.finish();
                    mSmartConfig.stopTransmitting();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /*定义一个倒计时的内部类*/
    class TimeCount extends CountDownTimer {
        /**
         * Callbacks run on the thread that created the timer, here the main thread from the
         * connect click, so they can update views directly.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            // The transmission may already be stopped or missing; the catch lets the UI reset
            // below continue.
            try {
                mSmartConfig.stopTransmitting();
            } catch (Exception e) {
                e.getStackTrace();
            }
            mTextTime.setVisibility(View.GONE);
            // Re-enables connect, which onTick disables on every tick, and hides the countdown,
            // animation and hint.
            connect.setClickable(true);
            mRippleImageView.stopWaveAnimation();
            mSeoectText.setVisibility(View.INVISIBLE);
            LogUtil.d(PushApplication.context, "time:" + time);
            // The timeout dialog appears once the tick counter has reached 120. time starts at 1
            // and each onTick adds one, so it is reset to 1 here for the next run.
            if (time >= 120) {
                time = 1;


                final MaterialDialog dialog = new MaterialDialog(MidouNerworkNext2.this);
                // Three buttons, bound in order below: open the traditional connection screen,
                // dismiss, or open the help web page.
                dialog.isTitleShow(false).btnNum(3).content("网络连接超时，请确认密码是否正确，或者采用传统直连模式。").btnText("传统直连", "取消", "查看失败原因").show();
                dialog.setOnBtnClickL(
                        new OnBtnClickL() {
                            @Override
                            public void onBtnClick() {
                                Intent intent = new Intent(MidouNerworkNext2.this, TraditionActivity1.class);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        },
                        new OnBtnClickL() {
                            @Override
                            public void onBtnClick() {
                                dialog.dismiss();
                            }
                        },
                        new OnBtnClickL() {
                            @Override
                            public void onBtnClick() {
                                Intent intent = new Intent(MidouNerworkNext2.this, NetHelpWebViewActivity.class);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        }

                );
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole remaining seconds; for example 65400 ms displays "65".
            time++;
            connect.setClickable(false);

            mTextTime.setText(millisUntilFinished / 1000 + "");
        }
    }


    /**
     * Stores the auto, base and error help strings under keys prefixed with the user id; for user
     * "u1" they become "u1auto", "u1base" and "u1error". With no stored id the prefix is "null".
     * Nothing is stored unless code is 0.
     */
    class netHelp extends HttpManager2 {

        @Override
        public void handlerUrlSuccess(Context ctx, JSONObject jsonObject) {
            try {
                LogUtil.d(PushApplication.context,"网络帮助的返回：" + jsonObject);

                int code = jsonObject.getInt("code");
                if (code == 0) {
                    JSONObject data = jsonObject.getJSONObject("datas");
                    String auto = data.getString("auto");
                    String base = data.getString("base");
                    String error = data.getString("error");
                    String userId = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
                    SharedPreUtil.putString(PushApplication.context, userId + "error", error);
                    SharedPreUtil.putString(PushApplication.context, userId + "base", base);
                    SharedPreUtil.putString(PushApplication.context, userId + "auto", auto);
                }
            } catch (Exception e) {
                e.getStackTrace();
            }
        }

        @Override
        public void handlerUrlFailse(Context ctx) {

        }
    }

    /**
     * Only logs here; receiver cleanup is done in onPause and onDestroy.
     */
    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.d(PushApplication.context, "注销联网广播-----------------");
    }

    /**
     * Response handler for the MAC upload started by the connect click; it logs the reply and
     * reads its code, and failures are ignored.
     */
    public class Upmac extends HttpManager2 {

        @Override
        public void handlerUrlFailse(Context ctx) {

        }

        @Override
        public void handlerUrlSuccess(Context ctx, JSONObject jsonObject) {

            try {
                LogUtil.d(PushApplication.context,"上传mac地址的返回：" + jsonObject);
                int code = jsonObject.getInt("code");

            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }
}
