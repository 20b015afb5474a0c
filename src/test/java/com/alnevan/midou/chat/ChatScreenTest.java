/*
 * Exercises the conversation screen end to end against the stub server. Users and friendships come
 * from the API helpers, start brings a user to the chat tab, and open taps the list's first row to
 * launch the conversation. Assertions look at three places: the screen's list adapter (through
 * item and count), the LitePal MessagePo rows the app stores, and what the stub API or a Peer
 * standing for the other side received. Voice files are uploaded with each byte raised by one. The
 * tests expect the app to raise its own uploads the same way and to lower downloaded bytes back.
 */
package com.alnevan.midou.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alnevan.midou.MenuFunction.activity.chatActivity.ChatMessageActivity;
import com.alnevan.midou.MenuFunction.activity.chatActivity.SendChatActivity;
import com.alnevan.midou.db.LitePal.po.MessagePo;
import com.alnevan.midou.stub.ChatApi;
import com.alnevan.midou.stub.StubServer;
import com.alnevan.midou.thirdparty.chatmessage.MessageItem;
import com.example.midou.R;

/** The conversation screen, sending and showing text, voice and pictures. */
public class ChatScreenTest extends ChatTestBase {

    /** The conversation of the first row of the list. */
    SendChatActivity open(ChatMessageActivity chat) {
        // Row 0 can be absent until the list has loaded, so it is polled instead of clicked at
        // once.
        waitFor("the row", () -> row(chat, 0, R.id.ll) != null);
        click(row(chat, 0, R.id.ll));
        // Under Robolectric a started activity is only recorded, so the recorded intent is taken
        // and launched here.
        return launch(nextStarted());
    }

    static MessageItem item(SendChatActivity send, int i) {
        ListView lv = send.findViewById(R.id.send_listView);
        // Items are read from the adapter rather than from shown views, so rows off screen still
        // count. Earlier messages come first: the received greeting is item 0 and later messages
        // follow.
        return (MessageItem) lv.getAdapter().getItem(i);
    }

    static int count(SendChatActivity send) {
        return ((ListView) send.findViewById(R.id.send_listView)).getAdapter().getCount();
    }

    @Test
    public void aTextGoesToTheFriendAndAnEmptyOneIsNotSent() throws Exception {
        String[] a = user("小明"), b = user("小红");
        friends(a, b);
        // A message from b comes first so that a's conversation list has a row to open.
        say(b, a[0], "你好");
        SendChatActivity send = open(start(a));
        assertEquals("你好", item(send, 0).getMessage());
        // The Peer stands for b and is closed at the end of the block, even when an assertion
        // fails.
        try (Peer peer = new Peer(b[0])) {
            // The stub's message count is taken before the empty send; the next two checks expect
            // a toast and an unchanged count.
            int sent = ChatApi.messages.size();
            click(send, R.id.send_btn);
            assertEquals("不能发送空消息", ShadowToast.getTextOfLatestToast());
            assertEquals(sent, ChatApi.messages.size());
            type(send, R.id.send_edit, "在的");
            click(send, R.id.send_btn);
            // The frame body is JSON text, so the sent text is matched as the quoted "message"
            // field inside it.
            assertTrue(peer.await(31).body.contains("\"message\":\"在的\""));
            assertEquals("在的", item(send, 1).getMessage());
            // Exactly one stored row from a to b: the empty send stored nothing and the real send
            // stored its text once.
            assertEquals(1, DataSupport.where("own_id = ? and from_id = ? and to_id = ?", a[0], a[0], b[0]).find(MessagePo.class).size());
        }
    }

    @Test
    public void aTextAVoiceAndAPictureShowWhileTheScreenIsOpen() throws Exception {
        String[] a = user("小明"), b = user("小红");
        friends(a, b);
        say(b, a[0], "你好");
        SendChatActivity send = open(start(a));
        // This second text arrives while the screen is open, unlike the greeting, which was there
        // before it opened.
        say(b, a[0], "看");
        // The upload is the sound with every byte raised by one, the same form the app sends in
        // the recorded-voice test; for example 'R' (82) goes up as 83.
        byte[] voice = "RIFF-voice".getBytes();
        byte[] up = voice.clone();
        for (int i = 0; i < up.length; i++) {
            up[i] += 1;
        }
        // msgType 1 carries a wav with its bytes base64-encoded in "file"; each message here gets
        // its own clientId.
        api("POST", "/message/sendMessage", b[0], b[1], new JSONObject().put("toId", a[0]).put("type", "0").put("msgType", 1)
                .put("extension", "wav").put("size", "3").put("clientId", "2").put("file", Base64.getEncoder().encodeToString(up)));
        api("POST", "/message/sendMessage", b[0], b[1], new JSONObject().put("toId", a[0]).put("type", "0").put("msgType", 2)
                .put("extension", "jpg").put("width", 10).put("height", 10).put("clientId", "3")
                .put("file", Base64.getEncoder().encodeToString(new byte[] { 1, 2, 3 })));
        // Four items: the greeting plus the text, voice and picture that came in while the screen
        // was open.
        waitFor("three more", () -> count(send) == 4);
        assertEquals("看", item(send, 1).getMessage());
        assertEquals(1, item(send, 2).getMsgType());
        assertEquals(2, item(send, 3).getMsgType());
        // A received picture is shown by its server file URL, whereas a sent one keeps its local
        // path (see the sent-picture test).
        assertTrue(item(send, 3).getMessage().startsWith(server.url() + "/files/"));
        ListView lv = send.findViewById(R.id.send_listView);
        // The visibility check needs the row's built view, not just the adapter item.
        View bubble = shownRow(lv, 3);
        assertEquals(View.VISIBLE, bubble.findViewById(R.id.iv_chart_item_photo).getVisibility());
    }

    @Test
    public void aMessageThatFailedIsResent() throws Exception {
        String[] a = user("小明"), b = user("小红");
        friends(a, b);
        say(b, a[0], "你好");
        SendChatActivity send = open(start(a));
        // 小红删了好友：发送失败
        server.users.get(b[0]).getJSONObject("friends").remove(a[0]);
        server.users.get(a[0]).getJSONObject("friends").remove(b[0]);
        // 重发按 create_time（秒）找这条消息：别和收到的"你好"同一秒
        Thread.sleep(1100);
        type(send, R.id.send_edit, "还在吗");
        click(send, R.id.send_btn);
        // The test reads message_state "2" as the failed send and polls for it, since the failure
        // comes back asynchronously; "3" below is the state after the resend.
        waitFor("failed", () -> DataSupport.where("own_id = ? and message_state = ?", a[0], "2").find(MessagePo.class).size() == 1);
        // The friendship is restored before the resend so that the second attempt can go through.
        friends(a, b);
        ListView lv = send.findViewById(R.id.send_listView);
        // Row 1 is the failed text, shown after the greeting in row 0.
        View row = shownRow(lv, 1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.send_faile).getVisibility());
        click(row.findViewById(R.id.send_faile));
        AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog's btn_cancel button is the one carrying the resend label, as the next
        // assertion checks.
        Button again = dlg.getWindow().findViewById(R.id.btn_cancel);
        assertEquals("重发", again.getText().toString());
        click(again);
        waitFor("resent", () -> DataSupport.where("own_id = ? and message_state = ?", a[0], "3").find(MessagePo.class).size() == 1);
        // The last message the stub API took must be the resent text.
        assertEquals("还在吗", ChatApi.messages.get(ChatApi.messages.size() - 1).getString("message"));
    }

    @Test
    public void aPictureAndARecordedVoiceAreSentAndThePictureOpensFullScreen() throws Exception {
        String[] a = user("小明"), b = user("小红");
        friends(a, b);
        say(b, a[0], "你好");
        SendChatActivity send = open(start(a));
        // A real 40x30 JPEG is written to disk so that the picker's answer points at a decodable
        // file; the size is checked again when the picture opens full screen.
        java.io.File jpg = java.io.File.createTempFile("pic", ".jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(jpg)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        try (Peer peer = new Peer(b[0])) {
            click(send, R.id.send_pic);
            // The picture button starts an ACTION_PICK for a result, which the test answers with
            // the temp file's URI.
            Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
            assertTrue(peer.await(31).body.contains("\"msg_type\":\"2\""));
            JSONObject sent = ChatApi.messages.get(ChatApi.messages.size() - 1);
            // The "message" field holds the file URL, and its last path segment is the stub's file
            // key: for example, ".../files/abc" gives "abc".
            assertTrue(server.files.containsKey(sent.getString("message").substring(sent.getString("message").lastIndexOf('/') + 1)));
            // 按住说话 1 秒多：麦克风给的是 PCM 数据
            shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
            // Each read from the shadow microphone fills the buffer with 7 and takes 10 ms, so a
            // hold of over a second yields many buffers of that byte.
            org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
                    java.util.Arrays.fill(b, off, off + len, (byte) 7);
                    SystemClockSleep.sleep();
                    return len;
                }
            });
            View voice = send.findViewById(R.id.send_voice);
            // The button is pressed, held for just over a second and released; the recording
            // happens between these two touch events.
            voice.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
            Thread.sleep(1100);
            voice.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
            waitFor("the voice", () -> peer.frames.stream().anyMatch(f -> f.body.contains("\"msg_type\":\"1\"")));
        }
        JSONObject said = ChatApi.messages.get(ChatApi.messages.size() - 1);
        byte[] kept = server.files.get(said.getString("message").substring(said.getString("message").lastIndexOf('/') + 1));
        // The stored voice starts with 'R'+1 and ends with 7+1. The app wrote a file that begins
        // with 'R', as a RIFF/WAV header does, and ends in microphone data, then raised every byte
        // before uploading.
        assertEquals('R' + 1, kept[0]);
        assertEquals(7 + 1, kept[kept.length - 1]);
        assertEquals(1, item(send, 2).getMsgType());
        // A sent picture keeps the local file path in its list item, not the server URL.
        assertEquals(jpg.getPath(), item(send, 1).getMessage());
        // 点开大图，点一下关闭
        ListView lv = send.findViewById(R.id.send_listView);
        click(shownRow(lv, 1).findViewById(R.id.iv_chart_item_photo));
        Intent show = nextStarted();
        // The full-screen viewer receives the path in its "pic" extra.
        assertEquals(jpg.getPath(), show.getStringExtra("pic"));
        Activity pic = launch(show);
        android.widget.ImageView full = pic.findViewById(R.id.show_pic);
        // The bitmap loads asynchronously, so the viewer is polled until a bitmap of width 40 is
        // there.
        waitFor("the picture", () -> full.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) full.getDrawable()).getBitmap().getWidth() == 40);
        assertEquals(30, ((android.graphics.drawable.BitmapDrawable) full.getDrawable()).getBitmap().getHeight());
        click(pic, R.id.show_pic);
        // One tap on the picture finishes the viewer.
        assertTrue(pic.isFinishing());
    }

    @Test
    public void aVoiceMessageIsDownloadedPlayedAndMarkedPlayed() throws Exception {
        String[] a = user("小明"), b = user("小红");
        friends(a, b);
        // This is the same one-up shift as the stub expects in an upload; the download is checked
        // below to come back as plain "RIFF-voice".
        byte[] up = "RIFF-voice".getBytes();
        for (int i = 0; i < up.length; i++) {
            up[i] += 1;
        }
        JSONObject r = api("POST", "/message/sendMessage", b[0], b[1], new JSONObject().put("toId", a[0]).put("type", "0")
                .put("msgType", 1).put("extension", "wav").put("size", "3").put("clientId", "2")
                .put("file", Base64.getEncoder().encodeToString(up)));
        SendChatActivity send = open(start(a));
        // The app saves the download in sdcard/APKS_MiDou, named by the message's create_time plus
        // ".wav"; for example, create_time 1500 gives sdcard/APKS_MiDou/1500.wav.
        String path = "sdcard/APKS_MiDou/" + r.getJSONObject("datas").getInt("create_time") + ".wav";
        // Robolectric's player handles only data sources registered this way; this entry gives the
        // file a 3000 ms duration.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(path),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        ListView lv = send.findViewById(R.id.send_listView);
        View bubble = shownRow(lv, 0);
        // An unplayed voice shows the red point, and the click hides it at once, before the
        // download completes.
        assertEquals(View.VISIBLE, bubble.findViewById(R.id.red_point).getVisibility());
        click(bubble.findViewById(R.id.relativeLayout1));
        assertEquals(View.GONE, bubble.findViewById(R.id.red_point).getVisibility());
        waitFor("downloaded and playing", () -> com.alnevan.midou.thirdparty.chatmessage.SoundUtil.getInstance().getPlayState());
        // The file on disk holds the original bytes, so the app lowered each downloaded byte back
        // by one.
        assertEquals("RIFF-voice", new String(java.nio.file.Files.readAllBytes(new java.io.File(path).toPath())));
        // After playing, the stored received voice has message_state 1.
        assertEquals(1, DataSupport.where("own_id = ? and from_id = ?", a[0], b[0]).find(MessagePo.class).get(0).getMessage_state());
    }

    @Test
    public void aTextGoesToTheDevicesChannel() throws Exception {
        String[] a = user("小明");
        // Binding a device gives it a channel; texts go to its channelInfoId, not to the device
        // id.
        JSONObject device = com.alnevan.midou.stub.DeviceApi.addBound(a[0], "豆豆", "2015-01-01");
        String channel = device.get("channelInfoId").toString();
        ChatMessageActivity chat = start(a);
        // The channel row appears from the bound device alone, with no message sent first.
        waitFor("the channel row", () -> row(chat, 0, R.id.ll) != null);
        SendChatActivity send = open(chat);
        // Type "10" marks the device channel's conversation, whereas the other tests open friends
        // with "0" and made channels with "2".
        assertEquals("10", send.getIntent().getStringExtra("type"));
        try (Peer dev = new Peer(device.get("deviceId").toString())) {
            type(send, R.id.send_edit, "晚安");
            click(send, R.id.send_btn);
            // The device, connected as a Peer under its device id, must receive a frame addressed
            // to the channel id.
            StubServer.Frame f = dev.await(32);
            assertTrue(f.body.contains("\"to_id\":\"" + channel + "\""));
        }
        // The sent text must be the list's last item, whatever came before it.
        assertEquals("晚安", item(send, count(send) - 1).getMessage());
    }

    @Test
    public void aChannelIsMadeWithFriendsAndATextGoesToItsMembers() throws Exception {
        String[] a = user("小明"), b = user("小红"), c = user("小刚");
        friends(a, b);
        friends(a, c);
        say(b, a[0], "你好");
        ChatMessageActivity chat = start(a);
        SendChatActivity send = open(chat);
        // 小红的资料 -> 加人建频道：勾上小刚，保存
        click(send, R.id.send_info);
        Activity info = launch(nextStarted());
        click(info, R.id.add);
        Activity make = launch(nextStarted());
        ListView lv = make.findViewById(R.id.lv);
        // Both friends, b and c, are offered to pick from.
        waitFor("the friends", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        // The loop finds c's row by its name rather than by a fixed position.
        for (int i = 0; i < 2; i++) {
            View r = shownRow(lv, i);
            if (((TextView) r.findViewById(R.id.content_txt)).getText().toString().equals("小刚")) {
                click(r.findViewById(R.id.item_relative));
            }
        }
        click(make, R.id.save);
        // The channel-making screen finishes after a successful save.
        waitFor("the channel row", () -> make.isFinishing());
        // The chat tab is resumed by hand, as returning to it would do, before the test waits for
        // its second row.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(chat);
        waitFor("the channel row", () -> row(chat, 1, R.id.ll) != null);
        // The list holds b's conversation and the channel, and at is whichever row is not b's: if
        // row 0 is named 小红, at is 1.
        int at = ((TextView) row(chat, 0, R.id.chat_message_list_item_name)).getText().toString().equals("小红") ? 1 : 0;
        click(row(chat, at, R.id.ll));
        SendChatActivity channel = launch(nextStarted());
        assertEquals("2", channel.getIntent().getStringExtra("type"));
        // Both members, b and c, are Peers under their user ids, and each must get the text.
        try (Peer pb = new Peer(b[0]); Peer pc = new Peer(c[0])) {
            type(channel, R.id.send_edit, "大家好");
            click(channel, R.id.send_btn);
            assertTrue(pb.await(32).body.contains("大家好"));
            assertTrue(pc.await(32).body.contains("大家好"));
        }
        // 删除频道的会话：它的消息（to_id 是频道）也删掉
        String id = channel.getIntent().getStringExtra("userId");
        // Exactly one stored type-2 message is addressed to the channel: the text just sent.
        assertEquals(1, DataSupport.where("own_id = ? and to_id = ? and type = ?", a[0], id, "2").find(MessagePo.class).size());
        // The index is recomputed after the send instead of reusing the earlier one.
        at = ((TextView) row(chat, 0, R.id.chat_message_list_item_name)).getText().toString().equals("小红") ? 1 : 0;
        row(chat, at, R.id.ll).performLongClick();
        // The long press opens a dialog, and listIn walks its view tree to the first ListView;
        // item 0 of that list deletes the conversation.
        ListView items = listIn(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
        items.performItemClick(shownRow(items, 0), 0, 0);
        // No message to the channel is left for a.
        assertEquals(0, DataSupport.where("own_id = ? and to_id = ?", a[0], id).find(MessagePo.class).size());
    }

    /** The microphone's pace: a read takes 10 ms. */
    static class SystemClockSleep {
        static void sleep() {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restoring the interrupt flag keeps the interruption visible to the reading
                // thread instead of swallowing it.
                Thread.currentThread().interrupt();
            }
        }
    }
}
