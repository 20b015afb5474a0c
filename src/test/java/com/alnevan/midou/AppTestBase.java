package com.alnevan.midou;

import static org.robolectric.Shadows.shadowOf;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.MenuFunction.activity.MainActivity;
import com.alnevan.midou.MenuFunction.activity.chatActivity.MIDouTcpClient;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.MenuFunction.activity.splash.GuidActivity;
import com.alnevan.midou.stub.StubServer;
import com.alnevan.midou.untils.SharedPreUtil;
import com.example.midou.R;

/**
 * Starts the stand-in server once per test JVM (HTTP on a free port, TCP on 30006 of a loopback
 * address of its own) and points the app's settings at it; helpers to drive the app from its start.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

    protected static StubServer server;

    static {
        for (int i = 0; server == null && i < 20; i++) {
            String host = "127.0.0." + (2 + (int) (Math.random() * 250));
            try {
                server = StubServer.start(host, 0, 30006);
            } catch (Exception e) {
                // that address is taken by another test run: try another
            }
        }
        System.setProperty("midou.url", server.url());
        System.setProperty("midou.tcp", server.host);
        System.setProperty("midou.device", server.url());
    }

    protected Application app;
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private static int phones = (int) (Math.random() * 1000000);

    /** FileProvider keeps the folders it first saw; Robolectric gives each test new ones. */
    @Before
    public void freshFileRoots() {
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        // read at each call: another sandbox's server may have set it meanwhile
        System.setProperty("midou.device", server.url());
    }

    /** Lets the app's requests still under way land in this test, not in the next one (at most 5 s). */
    @After
    public void closeAll() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end
                && (server.busy.get() > 0 || System.currentTimeMillis() - server.lastAnswer < 300)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<?> c : controllers) {
            if (!c.get().isDestroyed()) {
                c.destroy();
            }
        }
        // the voice player is one for the whole process: a voice still playing would carry into the next test
        com.alnevan.midou.thirdparty.chatmessage.SoundUtil.getInstance().stopPlay();
    }

    /** The link's state is static, as in one process: close it and set its flags back for the next test. */
    @After
    public void resetLink() throws Exception {
        if (MIDouTcpClient.socket != null) {
            MIDouTcpClient.socket.close();
            MIDouTcpClient.socket = null;
            // the reader sleeps 1 s after each read: let it see the closed stream and end
            Thread.sleep(1500);
        }
        CommonUtil.CHECK = true;
        CommonUtil.isout = false;
    }

    /** A phone number no other test has used. */
    protected static String newPhone() {
        return "138" + String.format("%08d", ++phones % 100000000);
    }

    /** Runs the main looper until cond holds, while okhttp and xUtils answer on their threads. */
    protected static void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the main looper's clock run on (delayed posts, animations). */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the activity an intent names (an explicit class, or an action of the manifest). */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T launch(Intent intent) {
        try {
            if (intent.getComponent() == null) {
                ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
                intent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
            }
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
            controllers.add(c);
            destroyFinished();
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** What the system does soon after finish(): onDestroy. */
    private void destroyFinished() {
        for (ActivityController<?> c : controllers) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                c.destroy();
            }
        }
    }

    /** What the system does with the services the app started: creates each and hands it its intent. */
    @SuppressWarnings("unchecked")
    protected void startServices() throws Exception {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
            Robolectric.buildService((Class<Service>) Class.forName(i.getComponent().getClassName()), i).create()
                    .startCommand(0, 1);
        }
    }

    /** The main screen's socket service logs in over TCP (a socket an earlier test left is dropped first, as on a lost network). */
    protected void online(String uid) throws Exception {
        app.sendBroadcast(new Intent("android.intent.action.close_tcp").putExtra("msg", "timeout"));
        advance(10);
        startServices();
        waitFor("tcp login of " + uid, () -> server.isOnline(uid));
    }

    /** A tab of the main screen: Robolectric's TabHost keeps each tab's intent without starting it. */
    protected <T extends Activity> T tab(MainActivity main, String tag) {
        return launch(shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag)).getContentAsIntent());
    }

    /** The next activity the app started, from any context; null if none. */
    protected Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the app starts an activity of the given class, and starts it. */
    protected <T extends Activity> T follow(Class<T> cls) {
        final Intent[] found = new Intent[1];
        waitFor("start of " + cls.getSimpleName(), () -> {
            Intent i;
            while ((i = nextStarted()) != null) {
                String name = i.getComponent() != null ? i.getComponent().getClassName() : i.getAction();
                if (cls.getName().equals(name)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return launch(found[0]);
    }

    /** The launcher: the splash, its 200 ms fade, and what it opens next. */
    protected Activity startApp() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = launch(main);
        advance(1000);
        return splash;
    }

    /** First start: splash, the guide, then the login screen. */
    protected LoginActivity toLogin() {
        startApp();
        click(follow(GuidActivity.class), R.id.guid_start);
        return follow(LoginActivity.class);
    }

    protected MainActivity logIn(LoginActivity login, String phone, String pw) {
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_phone_pass, pw);
        click(login, R.id.login_btn);
        return follow(MainActivity.class);
    }

    /** A new user, logged in from the app's start: the main screen. */
    protected MainActivity newUserLoggedIn(String name, String password) {
        String phone = newPhone();
        signUp(phone, name, password);
        return logIn(toLogin(), phone, password);
    }

    protected static String pref(String key) {
        return SharedPreUtil.getString(RuntimeEnvironment.getApplication(), key, null);
    }

    /** Waits for a MyDialog / MakeLoadingDialogFail showing the text. */
    protected static void awaitDialog(String text) {
        waitFor("dialog " + text, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView tv = d == null ? null : (TextView) d.findViewById(R.id.content);
            return tv != null && text.equals(tv.getText().toString());
        });
    }

    protected static void awaitToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    /** Taps a view as a user does: it is to be shown, with a size, and something listens. */
    protected static void click(View v) {
        shadowOf(Looper.getMainLooper()).idle();
        String name = v.getId() == View.NO_ID ? v.toString() : v.getResources().getResourceEntryName(v.getId());
        if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0) {
            throw new AssertionError(name + " is not in sight: shown " + v.isShown() + ", " + v.getWidth() + "x" + v.getHeight());
        }
        if (!v.performClick()) {
            throw new AssertionError("nothing listens to clicks on " + name);
        }
    }

    /** The row a list shows at a position (headers counted), scrolled to as a user would. */
    protected static View shownRow(AbsListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /********************* the stand-in server as another client would call it *********************/

    /** One call to the stand-in server's HTTP API; uid and token may be null. */
    protected static JSONObject api(String method, String path, String uid, String token, JSONObject body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
            c.setRequestMethod("PATCH".equals(method) ? "POST" : method);
            if ("PATCH".equals(method)) {
                c.setRequestProperty("X-HTTP-Method-Override", "PATCH");
            }
            if (uid != null) {
                c.setRequestProperty("userId", uid);
                c.setRequestProperty("token", token);
            }
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream os = c.getOutputStream()) {
                    os.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            byte[] b = (c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream()).readAllBytes();
            return new JSONObject(new String(b, StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A password as the app sends it: salted, in Base64. */
    protected static String salted(String pw) {
        return com.alnevan.midou.thirdparty.base.Base64Util.encode((pw + CommonUtil.PASSWORD_SALT).getBytes());
    }

    /** Registers a user through the server's API as the register screen does; gives {userId, token}. */
    protected static String[] signUp(String phone, String name, String password) {
        try {
            api("PATCH", "/user/registerSms/" + phone, null, null, new JSONObject());
            JSONObject r = api("POST", "/user/register", null, null, new JSONObject().put("phoneNumber", phone)
                    .put("verifyCode", server.smsCodes.get(phone)).put("nickName", name)
                    .put("password", salted(password)));
            JSONObject d = r.getJSONObject("datas");
            return new String[] { d.getString("userId"), d.getString("token") };
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Another user's TCP side: logs in with frame 21 and keeps every frame the server sends. */
    protected static class Peer implements AutoCloseable {
        public final List<StubServer.Frame> frames = new CopyOnWriteArrayList<>();
        private final Socket socket;

        public Peer(String uid) throws Exception {
            socket = new Socket(server.host, server.tcpPort);
            socket.getOutputStream().write(StubServer.frame(21, Integer.parseInt(uid), 0, uid));
            Thread t = new Thread(() -> {
                try {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    while (true) {
                        int[] h = new int[9];
                        for (int i = 0; i < 9; i++) {
                            h[i] = in.readInt();
                        }
                        byte[] b = new byte[h[1]];
                        in.readFully(b);
                        StubServer.Frame f = new StubServer.Frame();
                        f.type = h[2];
                        f.from = h[4];
                        f.to = h[5];
                        f.body = new String(b, StandardCharsets.UTF_8);
                        frames.add(f);
                    }
                } catch (Exception e) {
                    // closed
                }
            });
            t.setDaemon(true);
            t.start();
            waitFor("tcp login of " + uid, () -> server.isOnline(uid));
        }

        /** The first frame of that type, waiting for it. */
        public StubServer.Frame await(int type) {
            StubServer.Frame[] f = new StubServer.Frame[1];
            waitFor("tcp frame " + type, () -> {
                for (StubServer.Frame x : frames) {
                    if (x.type == type) {
                        f[0] = x;
                        return true;
                    }
                }
                return false;
            });
            return f[0];
        }

        @Override
        public void close() throws Exception {
            socket.close();
        }
    }
}
