/*
 * Checks the device tab after a login that starts from the app's first screen. With one bound
 * device the tab shows the baby's name, both grids and the guide once; with two devices the switch
 * screen changes the selected device and the baby info; with none the tab shows the set-up view.
 * Each test builds its user and devices through the API, opens the tab with midouTab, then reads
 * the views and the SharedPreUtil entries.
 */
package com.alnevan.midou.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.MenuFunction.activity.MiDOuGuidPagerActiviy;
import com.alnevan.midou.MenuFunction.activity.midouActivity.MiDouActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.MidouBabyInfoActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.MidouShiftActivity;
import com.alnevan.midou.stub.DeviceApi;
import com.alnevan.midou.untils.SharedPreUtil;
import com.example.midou.R;

/** The device tab: the bound device, or the "no device" view; the guide on the first visit. */
public class DeviceTabTest extends DeviceTestBase {

    @Test
    public void theTabShowsTheBoundDeviceAndTheGuideOnce() throws Exception {
        userWithDevice("豆豆");
        MiDouActivity tab = midouTab();
        assertEquals("豆豆", ((TextView) tab.findViewById(R.id.baby_name)).getText().toString());
        // The settings grid has six entries and the story grid three.
        assertEquals(6, ((GridView) tab.findViewById(R.id.gv_midou_item1)).getAdapter().getCount());
        assertEquals(3, ((GridView) tab.findViewById(R.id.gv_midou_item)).getAdapter().getCount());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.have_scrollview).getVisibility());
        // The first visit opens the guide and records this under uid + midouFirst.
        MiDOuGuidPagerActiviy guide = follow(MiDOuGuidPagerActiviy.class);
        assertTrue(SharedPreUtil.getBoolean(app, uid + "midouFirst", false));
        guide.finish();

        // A Photo_change broadcast must start no screen, and the stored MIDOUID must stay the
        // bound device's id.
        tab.sendBroadcast(new android.content.Intent("android.intent.action.Photo_change").putExtra("msg", "msg"));
        advance(10);
        assertEquals(null, nextStarted());
        assertEquals(Integer.parseInt(deviceId), SharedPreUtil.getInt(app, uid + "MIDOUID"));
    }

    @Test
    public void switchBetweenTwoDevices() throws Exception {
        userWithDevice("豆豆");
        // A second device with a different birthday, so a switch shows up in the baby info.
        String second = DeviceApi.addBound(uid, "果果", "2019-01-01").get("deviceId").toString();
        MiDouActivity tab = midouTab();
        TextView name = (TextView) tab.findViewById(R.id.baby_name);
        assertEquals("豆豆", name.getText().toString());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_midou_shift).getVisibility());
        // 切到果果再切回豆豆：宝宝信息里的生日跟着换
        String[][] babies = { { "果果", "2019-01-01", second }, { "豆豆", "2020-05-01", deviceId } };
        for (int i = 0; i < 2; i++) {
            String[] baby = babies[i];
            click(tab, R.id.tv_midou_shift);
            // The first pass picks row 1 (果果) and the second picks row 0 (豆豆), matching babies[i].
            tapRow(follow(MidouShiftActivity.class), R.id.baby_list, 1 - i);
            waitFor(baby[0], () -> baby[0].equals(name.getText().toString()));
            // Both the selected id string and the MIDOUID int follow the chosen device.
            assertEquals(baby[2], SharedPreUtil.getString(app, uid + "SELECT_MIDOU_ID", null));
            assertEquals(Integer.parseInt(baby[2]), SharedPreUtil.getInt(app, uid + "MIDOUID"));
            // Entry 3 of the settings grid opens the baby info, whose birthday must follow the
            // selected device.
            MidouBabyInfoActivity info = setting(tab, 3, MidouBabyInfoActivity.class);
            assertEquals(baby[1], ((TextView) info.findViewById(R.id.tv_babyinfo_day)).getText().toString());
            info.finish();
        }
    }

    @Test
    public void withoutADeviceTheTabOffersTheSetUp() throws Exception {
        // A null baby leaves the user with no bound device.
        userWithDevice(null);
        MiDouActivity tab = midouTab();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.no_midou).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.have_scrollview).getVisibility());
        assertEquals("咪豆", ((TextView) tab.findViewById(R.id.baby_name)).getText().toString());
        // The stored profile carries an empty deviceList.
        assertTrue(SharedPreUtil.getString(app, CommonUtil.MY_JSON, "").contains("\"deviceList\":[]"));
    }
}
