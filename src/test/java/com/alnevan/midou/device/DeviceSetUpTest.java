/*
 * Sets the phone's active network and WiFi connection through Robolectric shadows, then walks the
 * device's network set-up and binding screens. The quick path types the WiFi password on
 * MidouNerworkNext2 and follows to the next screen, which receives the MAC in DeviceApi.spareMac
 * as its "name" extra. Without online(uid), the 121-second countdown ends in a dialog offering
 * help. The direct path joins a network whose BSSID is built from that MAC and sends the home
 * WiFi's name and password from SorftAppActivity. Binding must create a device record with the
 * user as guardian, except when the MAC is already bound to another user, when the user is left
 * with no devices.
 */
package com.alnevan.midou.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.MenuFunction.activity.chatActivity.SendChatActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.InfoActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.MiDouActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.MidouNerworkNext2;
import com.alnevan.midou.MenuFunction.activity.midouActivity.MidouNetWorkActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.MidouSettingNetWorkActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.NetHelpWebViewActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.SelectBabyNumActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.SorftAppActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.TraditionActivity1;
import com.alnevan.midou.MenuFunction.activity.midouActivity.TraditionActivity2;
import com.alnevan.midou.MenuFunction.activity.myInfoActivity.MyInfoActivity;
import com.alnevan.midou.stub.DeviceApi;
import com.alnevan.midou.untils.SharedPreUtil;
import com.example.midou.R;

/** Setting up a device: its WiFi (quick or over its own network), then binding it to a baby. */
public class DeviceSetUpTest extends DeviceTestBase {

    /** The phone is on the WiFi of that name (and that access point). */
    private void onWifi(String ssid, String bssid) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the connectivity state and the WifiManager's connection info are set, so the active
        // network reads as connected WiFi and the SSID and BSSID come from the same WifiInfo.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** From the set-up screen: the WiFi's password, "connect", then the screen the device's MAC leads to. */
    private <T extends android.app.Activity> T quickSetUp(MidouSettingNetWorkActivity set, Class<T> next) {
        click(set, R.id.bt_networ_down);
        MidouNerworkNext2 wifi = follow(MidouNerworkNext2.class);
        // The WiFi screen must show the SSID from onWifi, so quickSetUp only fits callers that set
        // up "HomeWiFi".
        assertEquals("HomeWiFi", ((TextView) wifi.findViewById(R.id.network_name)).getText().toString());
        // the help page NET_HLEP names
        waitFor("the help pages", () -> pref(uid + "auto") != null);
        // The help URL is stored in the preference uid + "auto"; after the wait above, the help
        // screen's web view must load exactly that URL.
        click(wifi, R.id.info);
        InfoActivity help = follow(InfoActivity.class);
        assertEquals(pref(uid + "auto"), shadowOf((WebView) help.findViewById(R.id.web)).getLastLoadedUrl());
        // The help screen is closed before the password is typed, so the test goes on from the
        // WiFi screen.
        help.finish();
        type(wifi, R.id.et_network_password, "wifi-secret");
        click(wifi, R.id.connect);
        // The screen that follows "connect" is the caller's choice: MidouNetWorkActivity for a new
        // baby, SelectBabyNumActivity when an unbound baby exists.
        return follow(next);
    }

    /** The bind screen: the baby's name and birthday, then "start chat". */
    private void bind(MidouNetWorkActivity bind, String baby) {
        type(bind, R.id.baby_name, baby);
        click(bind, R.id.baby_birthday);
        DatePickerDialog day = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so (2022, 5, 1) becomes the "2022-06-01" that the
        // first test reads back from the server.
        day.updateDate(2022, 5, 1);
        click(day.getButton(DialogInterface.BUTTON_POSITIVE));
        advance(10);
        click(bind, R.id.start_chat);
    }

    private JSONObject deviceWithMac(String mac) {
        // Linear search over the stub's devices: the first record whose mac matches, or null when
        // none has it, which is how the tests tell that no device was bound.
        for (JSONObject d : DeviceApi.devices.values()) {
            if (d.optString("mac").equals(mac)) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void quickSetUpThenBindANewBaby() throws Exception {
        userWithDevice(null);
        onWifi("HomeWiFi", "11:22:33:44:55:66");
        MiDouActivity tab = midouTab();
        online(uid);
        // spareMac is read before set-up, because it is the MAC the bind screen must receive and
        // the one the new record must carry.
        String mac = DeviceApi.spareMac;
        click(tab, R.id.next_midou);
        MidouNetWorkActivity bind = quickSetUp(follow(MidouSettingNetWorkActivity.class), MidouNetWorkActivity.class);
        assertEquals(mac, bind.getIntent().getStringExtra("name"));
        // Pressing start chat with an empty name and birthday brings a prompt dialog and must not
        // create a device.
        click(bind, R.id.start_chat);
        awaitDialog("请填写宝宝的名字和生日!");
        assertEquals(null, deviceWithMac(mac));
        bind(bind, "乐乐");
        SendChatActivity chat = follow(SendChatActivity.class);
        // After binding, the chat opens with type "10" on the guardian channel named after the
        // baby.
        assertEquals("10", chat.getIntent().getStringExtra("type"));
        assertEquals("乐乐-(监护人频道)", chat.getIntent().getStringExtra("nickName"));
        JSONObject d = deviceWithMac(mac);
        assertEquals(uid, d.getString("guardian"));
        assertEquals("2022-06-01", d.getString("birthday"));
        waitFor("the tab showing the device", () -> "乐乐".equals(((TextView) tab.findViewById(R.id.baby_name)).getText().toString()));
    }

    @Test
    public void quickSetUpWithoutTheDevicesAnswerOffersHelpAfterTheCountdown() throws Exception {
        userWithDevice(null);
        onWifi("Birch-Home", "11:22:33:44:55:66");
        click(midouTab(), R.id.next_midou);
        click(follow(MidouSettingNetWorkActivity.class), R.id.bt_networ_down);
        MidouNerworkNext2 wifi = follow(MidouNerworkNext2.class);
        waitFor("the help pages", () -> pref(uid + "error") != null);
        type(wifi, R.id.et_network_password, "birch-99");
        click(wifi, R.id.connect);
        // 没有聊天连接：咪豆的回答不会来，121 秒倒计时走完
        advance(122000);
        java.util.List<TextView> texts = new java.util.ArrayList<>();
        // The dialog's text views are collected in view-tree order; its last three must be the
        // three option labels, and clicking the last one opens the failure help.
        texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        int n = texts.size();
        assertEquals("传统直连|取消|查看失败原因", texts.get(n - 3).getText() + "|" + texts.get(n - 2).getText() + "|" + texts.get(n - 1).getText());
        click(texts.get(n - 1));
        NetHelpWebViewActivity why = follow(NetHelpWebViewActivity.class);
        // The failure page is the URL stored under uid + "error", which the test waited for before
        // connecting.
        assertEquals(pref(uid + "error"), shadowOf((WebView) why.findViewById(R.id.web)).getLastLoadedUrl());
    }

    /**
     * Depth-first, parent before children, so TextViews come in the order they sit in the tree.
     */
    private static void texts(android.view.View v, java.util.List<TextView> into) {
        if (v instanceof TextView) {
            into.add((TextView) v);
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            texts(((android.view.ViewGroup) v).getChildAt(i), into);
        }
    }

    @Test
    public void directSetUpOverTheDevicesOwnNetwork() throws Exception {
        userWithDevice(null);
        String mac = DeviceApi.spareMac;
        // 手机连在咪豆自己的网络上
        onWifi("MiDou-AlneVan", mac.replaceAll("(..)(?!$)", "$1:").toLowerCase());
        MiDouActivity tab = midouTab();
        click(tab, R.id.next_midou);
        MidouSettingNetWorkActivity set = follow(MidouSettingNetWorkActivity.class);
        click(set, R.id.must_con);
        click(follow(TraditionActivity1.class), R.id.bt_networ_down);
        click(follow(TraditionActivity2.class), R.id.bt_tradition_next);
        SorftAppActivity ap = follow(SorftAppActivity.class);
        type(ap, R.id.et_network_name, "HomeWiFi");
        type(ap, R.id.et_network_password, "wifi-secret");
        click(ap, R.id.ok);
        // bt_next becomes visible once the device answers; the stub then maps the MAC to the WiFi
        // name it was sent.
        waitFor("the device's answer", () -> ap.findViewById(R.id.bt_next).getVisibility() == android.view.View.VISIBLE);
        assertEquals("HomeWiFi", DeviceApi.online.get(mac));
        click(ap, R.id.bt_next);
        MidouNetWorkActivity bind = follow(MidouNetWorkActivity.class);
        assertEquals(mac, bind.getIntent().getStringExtra("name"));
        bind(bind, "安安");
        follow(SendChatActivity.class);
        assertEquals(uid, deviceWithMac(mac).getString("guardian"));
    }

    @Test
    public void bindANewDeviceToAnUnboundBaby() throws Exception {
        userWithDevice("豆豆");
        // Unbinding through the API without clearing leaves the baby unbound, so adding a device
        // from the profile tab leads to the list of babies.
        api("POST", "/CustodyRelation/unBuild", uid, token, new JSONObject().put("deviceId", deviceId).put("isClear", 0));
        onWifi("HomeWiFi", "11:22:33:44:55:66");
        midouTab();
        online(uid);
        String mac = DeviceApi.spareMac;
        // 我的 → 添加咪豆
        MyInfoActivity me = tab(main, "me");
        click(me, R.id.midou_relativelayout);
        SelectBabyNumActivity babies = quickSetUp(follow(MidouSettingNetWorkActivity.class), SelectBabyNumActivity.class);
        // The first baby row is chosen and btn_ok confirms, which binds the new MAC to that baby.
        tapRow(babies, R.id.lv, 0);
        clickInDialog(R.id.btn_ok);
        SendChatActivity chat = follow(SendChatActivity.class);
        assertEquals("10", chat.getIntent().getStringExtra("type"));
        // The user's existing device record now carries the new MAC instead of a second record
        // being added.
        assertEquals(mac, device().getString("mac"));
        waitFor("the profile", () -> SharedPreUtil.getString(app, CommonUtil.MY_JSON, "").contains("\"buildDevice\":1"));
    }

    @Test
    public void bindingADeviceBoundToSomeoneElseIsRefused() throws Exception {
        String[] other = signUp(newPhone(), "别人", "secret1");
        String taken = DeviceApi.addBound(other[0], "别人家的", "2018-01-01").getString("mac");
        userWithDevice(null);
        onWifi("HomeWiFi", "11:22:33:44:55:66");
        MiDouActivity tab = midouTab();
        online(uid);
        // the device set up is the one already bound
        DeviceApi.spareMac = taken;
        click(tab, R.id.next_midou);
        MidouNetWorkActivity bind = quickSetUp(follow(MidouSettingNetWorkActivity.class), MidouNetWorkActivity.class);
        bind(bind, "乐乐");
        awaitDialog("该设备已被绑定！");
        // The device keeps its first guardian and the current user still lists no devices.
        assertEquals(other[0], deviceWithMac(taken).getString("guardian"));
        assertTrue(deviceList(uid, token).length() == 0);
    }
}
