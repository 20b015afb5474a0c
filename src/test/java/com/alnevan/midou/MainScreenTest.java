package com.alnevan.midou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.TabHost;

import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.MenuFunction.activity.MainActivity;
import com.alnevan.midou.MenuFunction.activity.chatActivity.ChatMessageActivity;
import com.alnevan.midou.MenuFunction.activity.chatActivity.MIDouTcpClient;
import com.alnevan.midou.MenuFunction.activity.midouActivity.MiDouActivity;
import com.alnevan.midou.MenuFunction.activity.midouCircleActivity.MiDouCircleActivity;
import com.alnevan.midou.MenuFunction.activity.myInfoActivity.MyInfoActivity;
import com.alnevan.midou.MenuFunction.activity.storyActivity.NewStoryActivity;

/** The main screen as one whole: its tabs, Back, notifications, the link and the network. */
public class MainScreenTest extends AppTestBase {

    /** The link is static: close it so that the next test logs in afresh (the reader ends within 1 s). */
    @After
    public void closeLink() throws Exception {
        // JUnit runs a subclass's @After methods before the base class's, so resetLink then finds
        // the socket null and only sets the CommonUtil flags back.
        if (MIDouTcpClient.socket != null) {
            MIDouTcpClient.socket.close();
        }
        MIDouTcpClient.socket = null;
        Thread.sleep(1500);
    }

    /** The main screen after login, its chat tab and its TCP link up. */
    private MainActivity online(String uid, MainActivity main) throws Exception {
        // Unlike the base class's online(String), this sends no close_tcp broadcast first. The
        // chat tab is launched before startServices, so any service it starts is already queued
        // when startServices drains the queue.
        tab(main, "chat");
        startServices();
        waitFor("tcp login", () -> server.isOnline(uid));
        return main;
    }

    @Test
    public void fiveTabsShowAndSwitch() {
        MainActivity main = newUserLoggedIn("小明", "pw1234");
        TabHost host = main.getTabHost();
        String[] tags = { "chat", "story", "midou", "circle", "me" };
        Class<?>[] screens = { ChatMessageActivity.class, NewStoryActivity.class, MiDouActivity.class,
                MiDouCircleActivity.class, MyInfoActivity.class };
        // The loop goes from the last tag down to "chat", so each call moves away from the tab set
        // just before it. The assertion checks that tags 0..4 match tab indices 0..4.
        for (int i = tags.length - 1; i >= 0; i--) {
            host.setCurrentTabByTag(tags[i]);
            assertEquals(i, host.getCurrentTab());
            // 标签里的界面：TabHost 以主界面为 parent 启动它
            ActivityController<?> c = Robolectric.buildActivity(screens[i].asSubclass(Activity.class),
                    shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent());
            // The parent is set before setup(), so the screen already sees the main screen as its
            // parent during onCreate.
            shadowOf(c.get()).setParent(main);
            // A screen that finished itself during create, start or resume would fail here.
            assertFalse(c.setup().get().isFinishing());
            c.destroy();
        }
    }

    @Test
    public void backOnATabSendsTheAppHomeAndItComesBackLoggedIn() {
        MainActivity main = newUserLoggedIn("小明", "pw1234");
        String uid = pref(CommonUtil.USER_ID);
        Activity chat = tab(main, "chat");
        // Drains the activities queued so far, so the next nextStarted() returns only what Back
        // starts.
        while (nextStarted() != null) {
        }
        chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back starts the home screen instead of finishing either activity.
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(chat.isFinishing() || main.isFinishing());
        // A second launch with the user id still stored is expected to go straight to
        // MainActivity, without the guide or login.
        startApp();
        MainActivity again = follow(MainActivity.class);
        assertEquals(uid, pref(CommonUtil.USER_ID));
        assertNotNull(shadowOf(again.getTabHost()).getSpecByTag("chat"));
    }

    @Test
    public void aMessageInTheBackgroundNotifiesAndItsTapOpensTheMainScreen() throws Exception {
        String phone = newPhone();
        String[] me = signUp(phone, "小明", "pw1234"), bob = signUp(newPhone(), "Bob", "pw1234");
        // The friendship is written straight into the server's records on both sides, with a
        // remark name on my side.
        server.users.get(me[0]).getJSONObject("friends").put(bob[0], "Bob叔叔");
        server.users.get(bob[0]).getJSONObject("friends").put(me[0], "");
        online(me[0], logIn(toLogin(), phone, "pw1234"));
        // Marking the package's only process as cached makes the app see itself as out of the
        // foreground.
        RunningAppProcessInfo p = new RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        p.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(p));
        // Bob sends over HTTP, and the server passes the message on over my TCP link.
        api("POST", "/message/sendMessage", bob[0], bob[1], new JSONObject().put("toId", me[0]).put("type", "0")
                .put("message", "晚安").put("msgType", 0).put("clientId", "1"));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        waitFor("notification", () -> shadowOf(nm).size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("晚安", shadowOf(n).getContentText());
        // The notification's channel must exist, since channels are required from Android 8.0 on.
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        n.contentIntent.send();
        follow(MainActivity.class);
    }

    @Test
    public void losingTheNetworkDropsTheLinkAndItComesBackWithTheNetwork() throws Exception {
        MainActivity main = newUserLoggedIn("小明", "pw1234");
        String uid = pref(CommonUtil.USER_ID);
        online(uid, main);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // A null active network means no connection. The broadcast makes the app's receiver
        // re-read it.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitToast("网络已断开");
        // The action name is matched exactly as the app spells it.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "android.intent.action.AGAINlOGIN".equals(i.getAction())));
        waitFor("link closed", () -> !server.isOnline(uid));
        // Once Wi-Fi is back, the link must return without another call to startServices.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("link back", () -> server.isOnline(uid));
    }
}
