package com.alnevan.midou.circle;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alnevan.midou.AppTestBase;
import com.alnevan.midou.MenuFunction.activity.MainActivity;
import com.alnevan.midou.stub.DeviceApi;
import com.alnevan.midou.Custom.Common.CommonUtil;

/** Users with a bound device, and what the circle and channel tests do on dialogs and lists. */
public abstract class CircleTestBase extends AppTestBase {

    /** the bound device and its family channel */
    protected int device, family;
    protected MainActivity main;

    /** A new user with a bound device, logged in from the app's start: {userId, token}; main is the main screen. */
    protected String[] logInWithDevice(String name) throws Exception {
        String phone = newPhone();
        String uid = signUp(phone, name, "pw1234")[0];
        JSONObject d = DeviceApi.addBound(uid, "豆豆", "2015-06-01");
        device = d.getInt("deviceId");
        family = d.getInt("channelInfoId");
        main = logIn(toLogin(), phone, "pw1234");
        return new String[] { uid, pref(CommonUtil.TOKEN) };
    }

    /** Another user (not on this phone) with a device of their own. */
    protected static String[] otherUser(String name) throws Exception {
        String[] user = signUp(newPhone(), name, "pw1234");
        DeviceApi.addBound(user[0], name + "的豆豆", "2015-06-01");
        return user;
    }

    /** As follow, keeping the screen's controller so the test can close it. */
    protected <T extends Activity> ActivityController<T> followScreen(Class<T> cls) {
        Intent[] found = new Intent[1];
        waitFor("start of " + cls.getSimpleName(), () -> {
            for (Intent i; (i = nextStarted()) != null;) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return Robolectric.buildActivity(cls, found[0]).setup();
    }

    /** Every text the latest dialog shows. */
    protected static String dialogText() {
        StringBuilder b = new StringBuilder();
        texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), b);
        return b.toString();
    }

    private static void texts(View v, StringBuilder b) {
        if (v instanceof TextView) {
            b.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }

    /** A picture file as the gallery hands it in. */
    protected static Uri picture(int w, int h) throws Exception {
        File f = File.createTempFile("pic", ".png");
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
        return Uri.fromFile(f);
    }

    /** Picks an item of the action sheet (or list dialog) on screen. */
    protected static void pickItem(int position) {
        ListView items = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        items.performItemClick(shownRow(items, position), position, position);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return (T) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), cls);
            if (t != null) {
                return t;
            }
        }
        return null;
    }
}
