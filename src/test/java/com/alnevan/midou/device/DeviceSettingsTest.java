/*
 * Opens the device's settings from the tab and checks that each edit reaches the stub server's
 * device record, the profile JSON stored locally under CommonUtil.MY_JSON, and the screens that
 * show it. The profile test rejects a blank name, then saves a name, a birthday and an avatar; the
 * avatar passes through a gallery result and then a crop result. The power tests switch power
 * saving off and on, shut the device down, and expect a shutdown refusal when its power is already
 * 0.
 */
package com.alnevan.midou.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.MenuFunction.activity.midouActivity.BabyNamesActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.MiDouActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.MidouBabyInfoActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.MidouOffActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.MidouPowerSaveActivity;
import com.alnevan.midou.untils.SharedPreUtil;
import com.example.midou.R;

/** The device's settings: the baby's profile, shutting down, power saving. */
public class DeviceSettingsTest extends DeviceTestBase {

    @Test
    public void babyNameBirthdayAndAvatarReachTheServer() throws Exception {
        userWithDevice("豆豆");
        MiDouActivity tab = midouTab();
        MidouBabyInfoActivity info = setting(tab, 3, MidouBabyInfoActivity.class);
        assertEquals("2020-05-01", ((TextView) info.findViewById(R.id.tv_babyinfo_day)).getText().toString());
        click(info, R.id.rl_babyinfo_name);
        BabyNamesActivity names = follow(BabyNamesActivity.class);
        // A name of spaces only counts as empty and is refused with a toast, with nothing sent.
        type(names, R.id.et_babyname_name, "  ");
        click(names, R.id.tv_baby_save);
        awaitToast("宝宝名字不能为空");
        type(names, R.id.et_babyname_name, "小豆子");
        click(names, R.id.tv_baby_save);
        // The server and the local profile update separately, so the wait holds until both have
        // the new name.
        waitFor("the new name", () -> "小豆子".equals(device().optString("nickName"))
                && SharedPreUtil.getString(app, CommonUtil.MY_JSON, "").contains("小豆子"));
        assertEquals("小豆子", ((TextView) info.findViewById(R.id.iv_babyinfo_names)).getText().toString());
        waitFor("the tab's new name", () -> "小豆子".equals(((TextView) tab.findViewById(R.id.baby_name)).getText().toString()));

        click(info, R.id.tv_babyinfo_day);
        DatePickerDialog day = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from zero, so (2021, 2, 4) is saved and shown as "2021-03-04".
        day.updateDate(2021, 2, 4);
        click(day.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor("the birthday", () -> "2021-03-04".equals(device().optString("birthday"))
                && "2021-03-04".equals(((TextView) info.findViewById(R.id.tv_babyinfo_day)).getText().toString()));

        // 头像：相册里的一张图，裁剪后上传
        File png = new File(app.getCacheDir(), "baby.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 40×40 PNG in the cache directory is what the gallery result hands back.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(info, R.id.rl_babyinfo_item);
        // Item 1 of the avatar dialog picks the gallery; the activity then starts two screens for
        // a result in order: the gallery, then the crop, whose result has no data.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(info).getNextStartedActivityForResult().intent;
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
        // The stored profile escapes slashes as "\/", so they are unescaped before looking for the
        // server's avatar URL in it.
        waitFor("the avatar", () -> device().optString("deviceAvatar").contains("/files/")
                && SharedPreUtil.getString(app, CommonUtil.MY_JSON, "").replace("\\/", "/").contains(device().optString("deviceAvatar")));
    }

    @Test
    public void shutDownThenPowerSavingOffAndOn() throws Exception {
        userWithDevice("豆豆");
        MiDouActivity tab = midouTab();
        MidouOffActivity off = setting(tab, 1, MidouOffActivity.class);
        click(off, R.id.rl_midou_power_save);
        MidouPowerSaveActivity save = follow(MidouPowerSaveActivity.class);
        // Power saving starts on, so the loop first switches it off (0) and then on (1).
        assertEquals(1, device().optInt("powerSaving"));
        for (int status : new int[] { 0, 1 }) {
            click(save, R.id.savePower);
            clickInDialog(R.id.btn_cancel);
            // Each round waits for the server value and for channle_open to be visible only when
            // power saving is on.
            waitFor("power saving " + status, () -> device().optInt("powerSaving") == status
                    && save.findViewById(R.id.channle_open).getVisibility() == (status == 1 ? View.VISIBLE : View.GONE));
        }
        // The device list must agree with the last state of the loop, power saving on.
        JSONObject me = deviceList(uid, token).getJSONObject(0);
        assertEquals(1, me.getInt("powerSaving"));

        click(off, R.id.bt_midou_off);
        // A successful shutdown sets the device's power to 0, closes the screen and shows a
        // success toast.
        waitFor("the shutdown", () -> device().optInt("power") == 0 && off.isFinishing());
        assertEquals("发送指令成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shutDownRefusedWhenTheDeviceIsOff() throws Exception {
        userWithDevice("豆豆");
        // With power already 0 before the screen opens, shutdown is refused with a toast and the
        // screen stays open.
        device().put("power", 0);
        MidouOffActivity off = setting(midouTab(), 1, MidouOffActivity.class);
        click(off, R.id.bt_midou_off);
        waitFor("the refusal", () -> "关机失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!off.isFinishing());
    }
}
