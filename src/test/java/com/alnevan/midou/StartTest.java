/*
 * Drives the app from its launcher and checks which screen each start ends on. The first test
 * starts the app twice, and the second start depends on the guide-shown flag that the first one
 * stored. The second test presets that flag along with a signed-up user's id and token, and
 * expects the start to end on the main screen.
 */
package com.alnevan.midou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.app.Activity;

import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.MenuFunction.activity.MainActivity;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.MenuFunction.activity.splash.GuidActivity;
import com.alnevan.midou.untils.SharedPreUtil;
import com.example.midou.R;

/** The app's start: splash, the first-start guide, then login or the main screen. */
public class StartTest extends AppTestBase {

    @Test
    public void firstStartShowsTheGuideOnceThenLogin() {
        startApp();
        GuidActivity guide = follow(GuidActivity.class);
        click(guide, R.id.guid_start);
        assertTrue(SharedPreUtil.getBoolean(app, CommonUtil.ISGUIDESHOW, false));
        assertNotNull(follow(LoginActivity.class));

        // This second start in the same test reads the flag kept from the first run, so the guide
        // is not shown again.
        startApp();
        Activity login = follow(LoginActivity.class);
        assertEquals(LoginActivity.class, login.getClass());
    }

    @Test
    public void storedUserAndTokenOpenTheMainScreen() {
        String[] user = signUp("13800000001", "小明", "secret1");
        SharedPreUtil.putBoolean(app, CommonUtil.ISGUIDESHOW, true);
        SharedPreUtil.putString(app, CommonUtil.USER_ID, user[0]);
        SharedPreUtil.putString(app, CommonUtil.TOKEN, user[1]);
        startApp();
        MainActivity main = follow(MainActivity.class);
        // This is an identity check: the activity the start reached must be the very instance
        // MainActivity keeps in its static field.
        assertTrue(MainActivity.mainActivity == main);
    }
}
