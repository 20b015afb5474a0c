package com.alnevan.midou.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.json.JSONObject;
import org.junit.After;

import android.app.Activity;
import android.widget.ListView;

import com.alnevan.midou.AppTestBase;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.MenuFunction.activity.MainActivity;
import com.alnevan.midou.MenuFunction.activity.chatActivity.ChatMessageActivity;
import com.alnevan.midou.MenuFunction.activity.chatActivity.MIDouTcpClient;
import com.alnevan.midou.stub.StubServer;
import com.alnevan.midou.untils.SharedPreUtil;
import com.example.midou.R;

/** Helpers of the chat tests: users, friends, messages, the app up to its chat tab. */
public abstract class ChatTestBase extends AppTestBase {

    /** A registered user: {id, token, phone}. */
    protected static String[] user(String name) {
        String phone = newPhone();
        String[] u = signUp(phone, name, "secret1");
        return new String[] { u[0], u[1], phone };
    }

    /** b asks a to be friends and a agrees, through the API (with their latest tokens). */
    protected static void friends(String[] a, String[] b) throws Exception {
        api("POST", "/friend/askFor", b[0], server.tokens.get(b[0]), new JSONObject().put("userId", a[0]).put("note", "hi").put("remark", ""));
        api("PATCH", "/friend/agree/" + b[0], a[0], server.tokens.get(a[0]), new JSONObject());
    }

    protected static JSONObject say(String[] from, String to, String text) throws Exception {
        return api("POST", "/message/sendMessage", from[0], from[1], new JSONObject().put("toId", to).put("type", "0")
                .put("message", text).put("msgType", 0).put("clientId", "1"));
    }

    /** The app from its launcher: login screen, main screen, its chat tab and the TCP service. */
    protected ChatMessageActivity start(String[] u) throws Exception {
        MainActivity main = logIn(toLogin(), u[2], "secret1");
        ChatMessageActivity chat = tab(main, "chat");
        waitFor("offline fetch", () -> SharedPreUtil.getBoolean(app, "getoldMsg", false));
        startServices();
        waitFor("tcp login", () -> server.isOnline(u[0]));
        return chat;
    }

    /** The link's state is static: close the socket (its reader ends) and start the next test afresh. */
    @After
    public void closeLink() throws Exception {
        if (MIDouTcpClient.socket != null) {
            MIDouTcpClient.socket.close();
        }
        MIDouTcpClient.socket = null;
        // 读消息的线程每读一次睡 1 秒：等它读到关掉的流而结束，免得它接着读下一个测试的连接
        Thread.sleep(1500);
        CommonUtil.CHECK = true;
        CommonUtil.isout = false;
    }

    /** A view of a row of the conversation list (null while there is no such row). */
    @SuppressWarnings("unchecked")
    protected static <T extends android.view.View> T row(Activity a, int pos, int id) {
        ListView lv = a.findViewById(R.id.chatMessage_listView);
        // 第 0 行是空的表头
        return lv.getAdapter().getCount() <= pos + 1 ? null : (T) shownRow(lv, pos + 1).findViewById(id);
    }

    protected static ListView listIn(android.view.View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            ListView l = listIn(((android.view.ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    protected StubServer.Frame await(String uid, int type, int to) {
        StubServer.Frame[] f = new StubServer.Frame[1];
        waitFor("frame " + type, () -> {
            for (StubServer.Frame x : server.received) {
                if (x.type == type && x.to == to && x.from == Integer.parseInt(uid)) {
                    f[0] = x;
                    return true;
                }
            }
            return false;
        });
        return f[0];
    }
}
