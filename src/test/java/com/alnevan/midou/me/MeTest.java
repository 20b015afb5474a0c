package com.alnevan.midou.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.app.Activity;
import android.widget.TextView;

import com.alnevan.midou.AppTestBase;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.MenuFunction.activity.MainActivity;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.MenuFunction.activity.myInfoActivity.MyInfoActivity;
import com.alnevan.midou.MenuFunction.activity.myInfoActivity.PersonActivity;
import com.alnevan.midou.untils.SharedPreUtil;
import com.example.midou.R;

/** The me tab (issue 14), each job from the app's start: login, the me tab, its rows. */
public class MeTest extends AppTestBase {

    static final String PHONE = "13900000001";

    /** Logs in through the login screen and opens the me tab of the main screen. */
    MyInfoActivity meTab() {
        signUp(PHONE, "小红", "secret1");
        SharedPreUtil.putBoolean(app, CommonUtil.ISGUIDESHOW, true);
        startApp();
        Activity login = follow(LoginActivity.class);
        type(login, R.id.login_phone, PHONE);
        type(login, R.id.login_phone_pass, "secret1");
        click(login, R.id.login_btn);
        MainActivity main = follow(MainActivity.class);
        waitFor("profile", () -> SharedPreUtil.getString(app, CommonUtil.PHONE_NUMBER, null) != null);
        // Robolectric's TabHost keeps each tab's intent without starting it: start the me tab's
        return launch(shadowOf(shadowOf(main.getTabHost()).getSpecByTag("me")).getContentAsIntent());
    }

    @Test
    public void meTabShowsNameAndPersonScreenShowsPhoneAndRegion() {
        MyInfoActivity me = meTab();
        assertNotNull(me);
        assertEquals("小红", ((TextView) me.findViewById(R.id.myinfo_head_name)).getText().toString());
        click(me, R.id.person_relativelayout);
        PersonActivity person = follow(PersonActivity.class);
        assertEquals("小红", ((TextView) person.findViewById(R.id.myinfo_head_name)).getText().toString());
        assertEquals(PHONE, ((TextView) person.findViewById(R.id.myinfo_person_phone)).getText().toString());
        assertEquals("未填写", ((TextView) person.findViewById(R.id.myinfo_person_address)).getText().toString());
    }
}
