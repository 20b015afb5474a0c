/*
 * Tests the app's TCP link to the stub server together with what it stores and shows. Each test
 * signs users up through the API, makes them friends, and brings a to the chat tab with start,
 * which waits for the offline fetch and the TCP login. Assertions read the LitePal Category rows
 * (one per conversation here) and MessagePo rows, the shared preferences, the frames the stub
 * received, and the rows of the chat list. The base class closes the link's static socket after
 * each test, so every test builds its own link.
 */
package com.alnevan.midou.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.litepal.crud.DataSupport;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.MenuFunction.activity.chatActivity.ChatMessageActivity;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.db.LitePal.po.Category;
import com.alnevan.midou.db.LitePal.po.MessagePo;
import com.alnevan.midou.stub.StubServer;
import com.alnevan.midou.untils.SharedPreUtil;
import com.example.midou.R;

/** The TCP link, the local message store and the conversation list. */
public class ChatTest extends ChatTestBase {

    @Test
    public void offlineMessagesArriveAtStartAndTheLinkKeepsItsHeartbeat() throws Exception {
        String[] a = user("小明"), b = user("小红");
        friends(a, b);
        // The text is sent before a logs in, so it can only reach a through the offline fetch.
        JSONObject sent = say(b, a[0], "你好");
        assertEquals(0, sent.getInt("code"));
        start(a);
        // The conversation's stored row appears only once the offline messages have been
        // processed, so it is polled.
        waitFor("conversation", () -> DataSupport.where("ownId = ? and userId = ?", a[0], b[0]).find(Category.class).size() == 1);
        List<MessagePo> msgs = DataSupport.where("own_id = ? and from_id = ?", a[0], b[0]).find(MessagePo.class);
        assertEquals("你好", msgs.get(msgs.size() - 1).getMessage());
        // The last message time is kept per user under the id followed by "msglastTime"; for user
        // 12 the key is "12msglastTime".
        String last = SharedPreUtil.getString(app, a[0] + "msglastTime", null);
        assertEquals(sent.getJSONObject("datas").getInt("create_time") + "", last);
        // a's frame of type 1 to 1 is the heartbeat here, and its body must equal that stored
        // time.
        StubServer.Frame hb = await(a[0], 1, 1);
        assertEquals(last, hb.body);
    }

    @Test
    public void aLostNetworkClosesTheLinkAndTheProbeBringsItBack() throws Exception {
        String[] a = user("小明");
        start(a);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network, the connectivity broadcast makes the app drop the link and show
        // a toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the link closed", () -> !server.isOnline(a[0]));
        assertEquals("网络已断开", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // 每 10 秒的检查：探测请求得到 400（登录有效）-> 拉离线消息 -> 重新连接
        waitFor("the link back", () -> server.isOnline(a[0]));
        // Exactly two type-21 frames come from a: one from the first connect and one from the
        // reconnect.
        assertEquals(2, server.received.stream().filter(f -> f.type == 21 && f.from == Integer.parseInt(a[0])).count());
    }

    @Test
    public void aFriendsTextShowsWithItsUnreadCountUntilOpened() throws Exception {
        String[] a = user("小明"), b = user("小红");
        friends(a, b);
        ChatMessageActivity chat = start(a);
        // This text is sent after the chat tab is open, so it arrives live over the link instead
        // of in the offline fetch.
        say(b, a[0], "在吗");
        waitFor("the row", () -> row(chat, 0, R.id.chat_message_list_item_content) != null
                && "在吗".equals(((TextView) row(chat, 0, R.id.chat_message_list_item_content)).getText().toString()));
        assertEquals("小红", ((TextView) row(chat, 0, R.id.chat_message_list_item_name)).getText().toString());
        // The unread badge counts this single message.
        assertEquals("1", ((TextView) row(chat, 0, R.id.chat_message_list_item_num)).getText().toString());
        await(a[0], 1, 36);
        click(row(chat, 0, R.id.ll));
        Intent open = nextStarted();
        // The row opens the conversation with the friend's id and type "0", the one-to-one kind.
        assertEquals(b[0], open.getStringExtra("userId"));
        assertEquals("0", open.getStringExtra("type"));
        // Running the main looper's pending tasks lets the unread count reset before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, DataSupport.where("ownId = ? and userId = ?", a[0], b[0]).find(Category.class).get(0).getUnreadMessageCount());
        // A zero count hides the badge rather than showing 0.
        assertEquals(android.view.View.GONE, row(chat, 0, R.id.chat_message_list_item_num).getVisibility());
    }

    @Test
    public void aLongTextAndTheTextRightAfterItArriveWhole() throws Exception {
        String[] a = user("小明"), b = user("小红");
        friends(a, b);
        start(a);
        // 400 个汉字是 1200 字节：比读缓冲的 1024 长；紧接着的一条和它同在一次读里
        String longText = String.join("", java.util.Collections.nCopies(400, "长"));
        say(b, a[0], longText);
        say(b, a[0], "短");
        // Exactly two stored messages, each with its whole text in order, shows that neither was
        // cut at the buffer edge nor run into the other.
        waitFor("both texts", () -> DataSupport.where("own_id = ? and from_id = ?", a[0], b[0]).find(MessagePo.class).size() == 2);
        List<MessagePo> msgs = DataSupport.where("own_id = ? and from_id = ?", a[0], b[0]).find(MessagePo.class);
        assertEquals(longText, msgs.get(0).getMessage());
        assertEquals("短", msgs.get(1).getMessage());
    }

    @Test
    public void aFriendRequestIsAcceptedOnItsRow() throws Exception {
        String[] a = user("小明"), b = user("小红");
        ChatMessageActivity chat = start(a);
        // b asks through the API while the two are not friends, so the request shows as a row with
        // an accept button.
        api("POST", "/friend/askFor", b[0], b[1], new JSONObject().put("userId", a[0]).put("note", "我是小红").put("remark", ""));
        waitFor("the request", () -> row(chat, 0, R.id.accept) != null);
        // The row wraps the note "我是小红" in the app's fixed request wording.
        assertEquals("验证信息，我是小红,是否接受好友请求？", ((TextView) row(chat, 0, R.id.chat_message_list_item_content)).getText().toString());
        click(row(chat, 0, R.id.accept));
        // Accepting opens the new chat, so started intents are drained until one names b.
        waitFor("the chat", () -> {
            Intent i = nextStarted();
            return i != null && b[0].equals(i.getStringExtra("userId"));
        });
        assertTrue(server.users.get(a[0]).getJSONObject("friends").has(b[0]));
        // String.valueOf turns a missing preference (null) into "null", so the check keeps polling
        // instead of throwing.
        waitFor("friend list", () -> String.valueOf(SharedPreUtil.getString(app, CommonUtil.FRIEND_LIST_INFO, null)).contains("小红"));
        List<Category> rows = DataSupport.where("ownId = ? and userId = ?", a[0], b[0]).find(Category.class);
        assertEquals(1, rows.size());
        // The conversation stored for b is type 0, with the fixed greeting as its last content.
        assertEquals(0, rows.get(0).getMessageType());
        assertEquals("我们已是好友，开始聊天吧", rows.get(0).getMessageContent());
    }

    @Test
    public void aPinnedConversationLeadsAndADeletedOneTakesItsMessages() throws Exception {
        String[] a = user("小明"), b = user("小红"), c = user("小刚");
        friends(a, b);
        friends(a, c);
        say(b, a[0], "早");
        // The pause puts c's messages in a later second than b's, so c's conversation is newer and
        // sorts first.
        Thread.sleep(1100);
        say(c, a[0], "一");
        say(c, a[0], "二");
        ChatMessageActivity chat = start(a);
        waitFor("two rows", () -> row(chat, 1, R.id.ll) != null);
        assertEquals("小刚", ((TextView) row(chat, 0, R.id.chat_message_list_item_name)).getText().toString());
        // 置顶小红：聊天界面 -> 资料 -> 置顶聊天
        click(row(chat, 1, R.id.ll));
        Activity send = launch(nextStarted());
        click(send, R.id.send_info);
        Activity info = launch(nextStarted());
        click(info, R.id.rl_up_chat);
        info.finish();
        send.finish();
        // The chat tab is resumed by hand so that it reorders with the pin.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(chat);
        // The pinned b now leads, even though c's messages are newer.
        assertEquals("小红", ((TextView) row(chat, 0, R.id.chat_message_list_item_name)).getText().toString());
        // 回小刚一句，再删除他的会话：长按 -> 删除该聊天，两边的消息都删掉
        click(row(chat, 1, R.id.ll));
        Activity talk = launch(nextStarted());
        type(talk, R.id.send_edit, "收到");
        click(talk, R.id.send_btn);
        talk.finish();
        String both = "own_id = ? and (from_id = ? or to_id = ?)";
        // Three messages involve c: the two received and the reply.
        assertEquals(3, DataSupport.where(both, a[0], c[0], c[0]).find(MessagePo.class).size());
        row(chat, 1, R.id.ll).performLongClick();
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView items = listIn(menu.getWindow().getDecorView());
        // Item 0 of the long-press menu deletes the conversation.
        items.performItemClick(shownRow(items, 0), 0, 0);
        waitFor("one row", () -> row(chat, 1, R.id.ll) == null);
        assertEquals(0, DataSupport.where(both, a[0], c[0], c[0]).find(MessagePo.class).size());
        // b's single message is untouched, because the deletion is limited to c's conversation.
        assertEquals(1, DataSupport.where("own_id = ? and from_id = ?", a[0], b[0]).find(MessagePo.class).size());
    }

    @Test
    public void teamNoticesShowInTheirListAndTheDeviceComingOnlineShowsItsPopup() throws Exception {
        String[] a = user("小明");
        ChatMessageActivity chat = start(a);
        // A team notice pushed by the stub makes a conversation row named after the team.
        com.alnevan.midou.stub.ChatApi.teamNotice(server, a[0], "欢迎", "欢迎使用");
        waitFor("the notice row", () -> row(chat, 0, R.id.ll) != null);
        assertEquals("咪豆团队", ((TextView) row(chat, 0, R.id.chat_message_list_item_name)).getText().toString());
        click(row(chat, 0, R.id.ll));
        Activity team = launch(nextStarted());
        ListView lv = team.findViewById(R.id.team_listView);
        android.view.View item = shownRow(lv, 0);
        assertEquals("欢迎", ((TextView) item.findViewById(R.id.title)).getText().toString());
        assertEquals("欢迎使用", ((TextView) item.findViewById(R.id.text)).getText().toString());
        // 我的咪豆连上网，登录 TCP
        String device = com.alnevan.midou.stub.DeviceApi.addBound(a[0], "豆豆", "2015-01-01").get("deviceId").toString();
        // An array lets the lambda keep the popup intent it found across polls, since a captured
        // local must be effectively final.
        Intent[] popup = new Intent[1];
        try (Peer dev = new Peer(device)) {
            waitFor("the popup", () -> {
                Intent i = nextStarted();
                // Every started intent is taken, and only the one whose action names the online
                // activity is kept; a later poll keeps an intent already found.
                popup[0] = i != null && "com.alnevan.midou.MenuFunction.activity.chatActivity.MiDouOnLineActivity".equals(i.getAction()) ? i : popup[0];
                return popup[0] != null;
            });
        }
        Activity online = launch(popup[0]);
        // The popup finishes by itself once the clock is advanced by 3.5 seconds.
        advance(3500);
        assertTrue(online.isFinishing());
    }

    @Test
    public void aLoginElsewhereOpensTheLoginScreen() throws Exception {
        String[] a = user("小明");
        start(a);
        // 同一帐号在另一部手机上登录：HTTP 登录，再登录 TCP
        api("POST", "/user/login", null, null, new JSONObject().put("phoneNumber", a[2]).put("password", salted("secret1")));
        // A second Peer under the same user id stands for the other phone's TCP login.
        try (Peer other = new Peer(a[0])) {
            waitFor("login screen", () -> {
                Intent i = nextStarted();
                return i != null && i.getComponent() != null && i.getComponent().getClassName().endsWith("LoginActivity");
            });
        }
        // Being logged in elsewhere clears the stored token.
        assertEquals(null, SharedPreUtil.getString(app, CommonUtil.TOKEN, null));
        // The login screen, opened by hand, explains the logout in a dialog.
        launch(new Intent(app, LoginActivity.class));
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("该帐号已在其他地方登录！请重新登录", ((TextView) d.findViewById(R.id.content)).getText().toString());
    }
}
