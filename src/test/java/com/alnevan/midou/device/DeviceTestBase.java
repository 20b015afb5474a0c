package com.alnevan.midou.device;

import static org.robolectric.Shadows.shadowOf;


import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alnevan.midou.AppTestBase;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.MenuFunction.activity.MainActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.MiDouActivity;
import com.alnevan.midou.stub.DeviceApi;
import com.alnevan.midou.untils.SharedPreUtil;
import com.example.midou.R;

/** A user with a bound device, the device's state on the stand-in server, and dialog helpers. */
public abstract class DeviceTestBase extends AppTestBase {

    protected String uid, token;
    protected String deviceId;
    protected String phone;
    protected MainActivity main;

    /** Registers a user and, if baby is given, binds a new device to that baby for them. */
    protected void userWithDevice(String baby) throws Exception {
        phone = newPhone();
        String[] u = signUp(phone, "妈妈", "secret1");
        uid = u[0];
        token = u[1];
        if (baby != null) {
            deviceId = DeviceApi.addBound(uid, baby, "2020-05-01").get("deviceId").toString();
        }
    }

    /** Logs in from the app's start and opens the device tab of the main screen. */
    protected MiDouActivity midouTab() {
        main = logIn(toLogin(), phone, "secret1");
        waitFor("the profile", () -> SharedPreUtil.getString(app, CommonUtil.MY_JSON, "").contains("\"id\":" + uid));
        token = server.tokens.get(uid);
        // Robolectric's TabHost keeps each tab's intent without starting it: start the device tab's,
        // with the main screen as its parent as in the tab host
        Intent tab = shadowOf(shadowOf(main.getTabHost()).getSpecByTag("midou")).getContentAsIntent();
        ActivityController<MiDouActivity> c = Robolectric.buildActivity(MiDouActivity.class, tab);
        shadowOf(c.get()).setParent(main);
        MiDouActivity midou = c.setup().get();
        advance(10);
        return midou;
    }

    /** Taps an entry of the device tab's settings grid and follows the screen it opens. */
    protected <T extends Activity> T setting(MiDouActivity tab, int position, Class<T> cls) {
        tapRow(tab, R.id.gv_midou_item1, position);
        return follow(cls);
    }

    /** Sends the first n stories of the catalogue to the device, as the story screens do. */
    protected java.util.List<Integer> sendStories(int n) throws Exception {
        java.util.List<Integer> ids = new java.util.ArrayList<>(com.alnevan.midou.stub.StoryApi.last.stories.keySet()).subList(0, n);
        JSONObject r = api("POST", "/DeviceStory/sendStory", uid, token, new JSONObject().put("deviceId", deviceId)
                .put("storyIds", new JSONArray(ids)).put("type", 1));
        if (r.getInt("code") != 0) {
            throw new AssertionError(r.toString());
        }
        return ids;
    }

    /** The device as the server keeps it. */
    protected JSONObject device() {
        return DeviceApi.devices.get(deviceId);
    }

    /** The user's device list as GETINFO gives it. */
    protected JSONArray deviceList(String id, String tok) throws Exception {
        return api("PATCH", "/user/getInfo/" + id, id, tok, null).getJSONObject("datas").getJSONArray("deviceList");
    }

    /** Clicks a button of the confirm dialog (shrew_exit_dialog) showing now. */
    protected static void clickInDialog(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        View v = d.getWindow().getDecorView().findViewById(id);
        click(v);
    }

    /** Picks a row of the list in the dialog showing now (action sheets, list dialogs). */
    protected static void pickInDialog(int position) {
        ListView lv = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        lv.performItemClick(shownRow(lv, position), position, position);
    }

    protected static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Taps a row of a list or grid of the activity. */
    protected static void tapRow(Activity a, int listId, int position) {
        AbsListView lv = (AbsListView) a.findViewById(listId);
        lv.performItemClick(shownRow(lv, position), position, position);
    }
}
