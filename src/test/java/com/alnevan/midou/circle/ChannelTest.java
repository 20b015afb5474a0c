/*
 * Covers the device tab of a user who logs in with a bound device: its channel list, listening to
 * the device's recordings, its voice posts and its channel members. Each test reaches its screen
 * through deviceGrid, which builds the tab's activity as a child of the main screen and clicks one
 * of its grids. Most tests begin with meAndChannels, which stores the logged-in user in me, makes
 * a friend and creates two channels through the API. The stub's CircleApi maps (slots by device,
 * channels, voices, posts) are checked directly after each action in the UI.
 */
package com.alnevan.midou.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnevan.midou.MenuFunction.activity.chatActivity.ChatMessageActivity;
import com.alnevan.midou.MenuFunction.activity.chatActivity.ContactsActivity;
import com.alnevan.midou.MenuFunction.activity.chatActivity.SendChatActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.MiDouDetailsActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.ChannelNextActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.MIdouDelActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.MIdouSelectPeoActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.MiDouActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.MidouModfiChannameActivity;
import com.alnevan.midou.db.LitePal.po.Category;
import org.litepal.crud.DataSupport;
import com.alnevan.midou.MenuFunction.activity.midouActivity.MidouAddFriendsActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.MidouContactsActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.MidouListenerBabyActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.MidouMyVoiceActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.VideoWebViewActivity2;
import com.alnevan.midou.MenuFunction.activity.midouCircleActivity.CreateActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alnevan.midou.thirdparty.chatmessage.MessageItem;
import com.alnevan.midou.thirdparty.chatmessage.MsgListView;
import com.alnevan.midou.thirdparty.chatmessage.SoundUtil;
import com.alnevan.midou.MenuFunction.bean.midouBean.AddFriendsBean;
import com.alnevan.midou.stub.CircleApi;
import com.example.midou.R;

/**
 * A device's channels, listening to the baby and its voice posts: from the app's start (login with
 * a bound device), the device tab and its grids.
 */
public class ChannelTest extends CircleTestBase {

    /** Me with a bound device, a friend with a device of her own; channel 2 "奶奶" holds the friend, channel 3 is empty-named. */
    protected String[] me;

    protected String[] meAndChannels() throws Exception {
        String[] friend = otherUser("奶奶");
        me = logInWithDevice("小明");
        // The friendship is written straight into both users' stub records, with no request or
        // agreement.
        server.users.get(me[0]).getJSONObject("friends").put(friend[0], "");
        server.users.get(friend[0]).getJSONObject("friends").put(me[0], "");
        // Channels 2 and 3 of my device are created in turn, each with the friend as a member of
        // userType 1.
        for (int n = 2; n <= 3; n++) {
            api("POST", "/Channel/create", me[0], me[1], new JSONObject().put("userId", "" + device).put("channel", n)
                    .put("userType", 2).put("userList", new JSONArray().put(new JSONObject().put("userType", "1").put("userId", friend[0]))));
        }
        api("POST", "/Channel/changeRemark", me[0], me[1], new JSONObject().put("deviceId", "" + device).put("channel", 2).put("remark", "奶奶"));
        return friend;
    }

    /** The device tab's grid item, and the screen it opens. */
    protected <T extends Activity> T deviceGrid(int grid, int position, Class<T> cls) {
        // 标签的内容由宿主打开，主界面是它的 parent
        ActivityController<MiDouActivity> c = Robolectric.buildActivity(MiDouActivity.class,
                shadowOf(shadowOf(main.getTabHost()).getSpecByTag("midou")).getContentAsIntent());
        shadowOf(c.get()).setParent(main);
        MiDouActivity midou = c.setup().get();
        // The grids are used only once the device's name shows, a sign that the tab has loaded.
        waitFor("the device's name", () -> "豆豆".contentEquals(((TextView) midou.findViewById(R.id.baby_name)).getText()));
        GridView g = midou.findViewById(grid);
        // A null view is enough here, because the item click listener acts on the position.
        g.performItemClick(null, position, position);
        return follow(cls);
    }

    protected static String title(ListView list, int position) {
        // Items are AddFriendsBean, and the title is the channel's shown name: "奶奶" for the
        // renamed channel, or a default such as "频道3".
        return ((AddFriendsBean) list.getAdapter().getItem(position)).getItemTitle();
    }

    @Test
    public void channelListReorderAndClear() throws Exception {
        String[] friend = meAndChannels();
        // 奶奶也把我的咪豆拉进了她的咪豆的频道 2
        String hers = server.users.get(friend[0]).getJSONArray("deviceList").getJSONObject(0).get("deviceId").toString();
        // She invites my device (userType "2") into her channel 2, and the invite then shows on my
        // screen.
        api("POST", "/Channel/create", friend[0], friend[1], new JSONObject().put("userId", hers).put("channel", 2).put("userType", 2)
                .put("userList", new JSONArray().put(new JSONObject().put("userType", "2").put("userId", "" + device))));
        MidouAddFriendsActivity screen = deviceGrid(R.id.gv_midou_item1, 0, MidouAddFriendsActivity.class);
        ListView list = screen.findViewById(R.id.lv_addfriends_item);
        // The channel list is ready once all 9 of its rows are there.
        waitFor("channels", () -> list.getAdapter() != null && list.getAdapter().getCount() == 9);
        advance(100);
        // Position p shows slot p+1, so "奶奶" at position 1 is slot 2.
        assertEquals("奶奶", title(list, 1));

        // 临时频道：同意加入，进了第一个空频道
        ListView invites = screen.findViewById(R.id.add_acc);
        click(shownRow(invites, 0).findViewById(R.id.accept));
        awaitDialog("已加入该频道！");
        waitFor("joined", () -> title(list, 3).equals("频道2"));
        // My slot "4" and her slot "2" name the same channel id.
        assertEquals(CircleApi.slots.get(hers).getString("2"), CircleApi.slots.get("" + device).getString("4"));

        // 排序：按住频道 2 的把手拖到频道 3
        click(screen, R.id.paixu);
        advance(100);
        // Child 1 is the row at position 1 (slot 2). The drag starts at the centre of its move
        // handle and ends 10 px into row 2.
        View handle = list.getChildAt(1).findViewById(R.id.move_rl);
        float x = handle.getLeft() + handle.getWidth() / 2f, y1 = list.getChildAt(1).getTop() + 10, y2 = list.getChildAt(2).getTop() + 10;
        // A single down, move, up gesture in 50 ms steps, all at the same x.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y1, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y2, 0));
        // Success shows as dialog text, and the list then reloads with "奶奶" at position 2.
        waitFor("swapped", () -> dialogText().contains("频道对调成功！"));
        waitFor("reloaded", () -> title(list, 2).equals("奶奶"));
        JSONObject slots = CircleApi.slots.get("" + device);
        // On the stub, slot 3 now holds the channel remarked "奶奶": the channels themselves were
        // swapped, not only the rows.
        assertEquals("奶奶", CircleApi.channels.get(slots.getString("3")).getString("remark"));

        // 清空频道 3（奶奶）
        click(screen, R.id.over);
        // The long press goes to position 2, which is slot 3 after the swap. Menu item 0 and then
        // the confirm dialog's btn_cancel button clear it.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 2);
        pickItem(0);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel));
        waitFor("cleared", () -> dialogText().contains("频道清除成功！"));
        assertFalse(slots.has("3"));
        // After clearing, the reloaded row falls back to the default name "频道3".
        waitFor("reloaded", () -> title(list, 2).equals("频道3"));
    }

    @Test
    public void listenToTheBabyPagedAndPlayAVoice() throws Exception {
        me = logInWithDevice("小明");
        // 咪豆录的 12 条语音，中间夹着我在家庭圈里发的一句
        java.util.List<String> said = new java.util.ArrayList<>();
        for (int i = 0; i < 12; i++) {
            // At i == 6, my text is posted before the seventh recording, so said holds 13 entries
            // in send order, with the text at index 6.
            if (i == 6) {
                api("POST", "/message/sendMessage", me[0], me[1], new JSONObject().put("toId", "" + family).put("type", "10")
                        .put("message", "豆豆晚安").put("msgType", 0).put("clientId", "1"));
                said.add("豆豆晚安");
            }
            // Each recording is three bytes with i in the middle, so the oldest is {7, 0, 9}. The
            // "message" of the stub's reply is what the list is expected to show.
            said.add(CircleApi.deviceSays(server, "" + device, "" + family, new byte[] { 7, (byte) i, 9 }, 2).getString("message"));
        }
        MidouListenerBabyActivity channels = deviceGrid(R.id.gv_midou_item, 0, MidouListenerBabyActivity.class);
        ListView list = channels.findViewById(R.id.lv_midoulistener_item);
        waitFor("channels", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        MidouContactsActivity messages = follow(MidouContactsActivity.class);
        MsgListView msgs = messages.findViewById(R.id.msg_listView);
        // Header and footer views are part of the adapter's count, so they are subtracted before
        // counting messages.
        int extra = msgs.getHeaderViewsCount() + msgs.getFooterViewsCount();
        // The first page holds 10 entries, said[3] to said[12], which are the newest ten.
        waitFor("page 1", () -> msgs.getAdapter() != null && msgs.getAdapter().getCount() - extra == 10);
        assertEquals(said.subList(3, 13), shown(msgs));
        // 列表顶上下拉（MsgListView 的 onRefresh）加载更早的一页
        messages.onRefresh();
        // The second page adds the 3 older entries, for 13 in all, in the same order as said.
        waitFor("page 2", () -> msgs.getAdapter().getCount() - extra == 13);
        assertEquals(said, shown(msgs));
        // The first item after the headers is the oldest, the first recording.
        MessageItem oldest = (MessageItem) msgs.getAdapter().getItem(msgs.getHeaderViewsCount());

        // 编辑：勾一条语音，留住感动，带到留声页
        click(messages, R.id.edit);
        // The newest message's view is built through the adapter so that its checkbox can be
        // reached.
        View newest = msgs.getAdapter().getView(msgs.getAdapter().getCount() - msgs.getFooterViewsCount() - 1, null, msgs);
        find(newest, CheckBox.class).setChecked(true);
        click(messages, R.id.bottom);
        CreateActivity keep = follow(CreateActivity.class);
        MessageItem last = (MessageItem) msgs.getAdapter().getItem(msgs.getAdapter().getCount() - msgs.getFooterViewsCount() - 1);
        // The keep screen receives the checked voice's message as the first entry of voiceList.
        assertEquals(last.getMessage(), keep.getIntent().getStringArrayListExtra("voiceList").get(0));

        // 放最早的那条语音：下载、还原后播放
        String path = "sdcard/APKS_MiDou/" + oldest.getMessage().replaceAll("/", "");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
        try {
            click(shownRow(msgs, msgs.getHeaderViewsCount()).findViewById(R.id.relativeLayout1));
            waitFor("playing", () -> SoundUtil.getInstance().getPlayState());
            assertEquals(1, oldest.getIsPlayingDrawbale());
            // The file on disk holds the recording's original bytes, {7, 0, 9}.
            assertTrue(java.util.Arrays.equals(new byte[] { 7, 0, 9 }, java.nio.file.Files.readAllBytes(new java.io.File(path).toPath())));
        } finally {
            SoundUtil.getInstance().stopPlay();
            for (java.io.File f : new java.io.File("sdcard/APKS_MiDou").listFiles()) {
                f.delete();
            }
            new java.io.File("sdcard/APKS_MiDou").delete();
            new java.io.File("sdcard").delete();
        }
    }

    /** The messages the listening list shows, top to bottom. */
    private static java.util.List<String> shown(MsgListView msgs) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = msgs.getHeaderViewsCount(); i < msgs.getAdapter().getCount() - msgs.getFooterViewsCount(); i++) {
            out.add(((MessageItem) msgs.getAdapter().getItem(i)).getMessage());
        }
        return out;
    }

    @Test
    public void voicePostsOpenDeleteAndShare() throws Exception {
        // This local me hides the field, because this test does not call meAndChannels.
        String[] me = logInWithDevice("小明");
        String[] ids = new String[2];
        for (int i = 0; i < 2; i++) {
            // Two voice posts are made through the API, each with one file URL; ids[i] is the id
            // the stub returns, with "留声0" first.
            ids[i] = api("POST", "/preservedVoices/create", me[0], me[1], new JSONObject().put("description", "留声" + i)
                    .put("isCircle", 0).put("deviceId", "" + device).put("config", new JSONObject().put("url0", server.url() + "/files/v" + i + ".amr")))
                    .getJSONObject("datas").getString("id");
        }
        // Item 1 of the same grid used for listening opens the voice posts.
        MidouMyVoiceActivity voices = deviceGrid(R.id.gv_midou_item, 1, MidouMyVoiceActivity.class);
        // The pull-to-refresh widget wraps the real ListView that holds the rows.
        ListView list = ((PullToRefreshListView) voices.findViewById(R.id.voice_listview)).getRefreshableView();
        int head = list.getHeaderViewsCount();
        // The count, less headers and footers, must equal the two posts.
        waitFor("voice posts", () -> list.getAdapter() != null && list.getAdapter().getCount() - head - list.getFooterViewsCount() == 2);

        // 删掉最新的一条（留声1）
        click(shownRow(list, head).findViewById(R.id.down));
        // Menu item 0 and then the confirm dialog's btn_cancel button delete the post.
        pickItem(0);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel));
        waitFor("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // The stub no longer finds post ids[1].
        assertEquals(null, CircleApi.find(CircleApi.voices, ids[1]));

        // 打开留声0 的页面，分享到咪豆圈
        click(shownRow(list, head).findViewById(R.id.ll_par));
        // followScreen gives the controller, so the page can be torn down at the end.
        ActivityController<VideoWebViewActivity2> page = followScreen(VideoWebViewActivity2.class);
        // The page's WebView has loaded the post's shareUrl.
        assertEquals(CircleApi.find(CircleApi.voices, ids[0]).getString("shareUrl"),
                shadowOf((WebView) page.get().findViewById(R.id.web)).getLastLoadedUrl());
        click(page.get(), R.id.more);
        // Item 1 of the more menu leads to the share screen.
        pickItem(1);
        CreateActivity share = follow(CreateActivity.class);
        // The share screen is filled with the post's description.
        assertEquals("留声0", ((TextView) share.findViewById(R.id.intro_txt)).getText().toString());
        click(share, R.id.save);
        waitFor("shared", share::isFinishing);
        page.pause().stop().destroy();
        JSONObject post = CircleApi.posts.get(CircleApi.posts.size() - 1);
        // The new circle post points at the voice post by affixId and carries its file URL.
        assertEquals(ids[0], post.getString("affixId"));
        assertEquals(server.url() + "/files/v0.amr", post.getJSONArray("urlList").getString(0));
    }

    /** The member cell of the channel screen's grid with that name. */
    protected static int member(GridView gv, String name) {
        // The grid's cells are built one by one and compared by name; -1 means not found yet,
        // which is why callers poll for a result of at least 0.
        for (int i = 0; i < gv.getAdapter().getCount(); i++) {
            View cell = shownRow(gv, i);
            if (name.contentEquals(((TextView) cell.findViewById(R.id.text)).getText())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void channelMembersAddRenameAndChatWithADevice() throws Exception {
        String[] friend = meAndChannels();
        // The channel id kept in my device's slot 2.
        String channel = CircleApi.slots.get("" + device).getString("2");
        MidouAddFriendsActivity channels = deviceGrid(R.id.gv_midou_item1, 0, MidouAddFriendsActivity.class);
        ListView list = channels.findViewById(R.id.lv_addfriends_item);
        waitFor("channels", () -> list.getAdapter() != null && list.getAdapter().getCount() == 9);
        // Position 1 is slot 2, the channel that holds the friend.
        list.performItemClick(null, 1, 1);
        ChannelNextActivity info = follow(ChannelNextActivity.class);
        GridView gv = info.findViewById(R.id.gv);
        // The member grid is ready once the friend appears in it.
        waitFor("members", () -> gv.getAdapter() != null && member(gv, "奶奶") >= 0);

        // 加上好友的咪豆：等对方同意
        click(info, R.id.add_friend);
        MIdouSelectPeoActivity select = follow(MIdouSelectPeoActivity.class);
        ExpandableListView friends = select.findViewById(R.id.expandableListView);
        // A single friend group whose child 0 is picked; the invite check below shows it is the
        // friend's device.
        waitFor("friends", () -> friends.getExpandableListAdapter() != null && friends.getExpandableListAdapter().getGroupCount() == 1);
        friends.expandGroup(0);
        // Converts group 0, child 0 to a flat list position so that its shown row can be clicked.
        click(shownRow(friends, friends.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0))).findViewById(R.id.child_rel));
        Thread.sleep(1100); // xUtils answers the same POST within the same second (timestamp) from its cache
        click(select, R.id.save);
        awaitDialog("添加成功");
        ListView pending = info.findViewById(R.id.shenpi_lv);
        // Adding only creates a pending invite, so the device waits in the approval list.
        waitFor("pending device", () -> pending.getAdapter() != null && pending.getAdapter().getCount() == 1);
        String friendDevice = server.users.get(friend[0]).getJSONArray("deviceList").getJSONObject(0).get("deviceId").toString();
        // The invite sits in the channel's temp array with the device id as userId.
        JSONObject invite = CircleApi.channels.get(channel).getJSONArray("temp").getJSONObject(0);
        assertEquals(friendDevice, invite.getString("userId"));

        // 对方的咪豆同意加入后，点它的名片和它聊天
        api("POST", "/channel/agree/" + invite.get("id"), friend[0], friend[1], new JSONObject());
        Thread.sleep(1100);
        // The test sends the channel broadcast carrying the channel id, then waits for the device
        // to appear among the members.
        info.sendBroadcast(new Intent("android.intent.action.CHANNEL").putExtra("msg", channel));
        waitFor("the device joined", () -> member(gv, "奶奶的豆豆") >= 0);
        int cell = member(gv, "奶奶的豆豆");
        gv.performItemClick(null, cell, cell);
        MIdouDelActivity card = follow(MIdouDelActivity.class);
        // The card is ready once its send button shows and it names the owner, "奶奶".
        waitFor("the card", () -> card.findViewById(R.id.send).getVisibility() == View.VISIBLE
                && "奶奶".contentEquals(((TextView) card.findViewById(R.id.name)).getText()));
        click(card, R.id.send);
        Intent chat = nextStarted();
        // Started intents are drained until one opens SendChatActivity.
        while (!SendChatActivity.class.getName().equals(chat.getComponent().getClassName())) {
            chat = nextStarted();
        }
        assertEquals(channel, chat.getStringExtra("userId"));
        // The chat opens on the channel, with type "2", not as a one-to-one chat with the device.
        assertEquals("2", chat.getStringExtra("type"));

        // 在频道里说一句：频道的成员（奶奶、她的咪豆）收到；app 建起它的会话
        SendChatActivity send = launch(chat);
        // Both the friend and her device are Peers, and each must receive the text.
        try (Peer grandma = new Peer(friend[0]); Peer hers = new Peer(friendDevice)) {
            type(send, R.id.send_edit, "奶奶好");
            click(send, R.id.send_btn);
            assertTrue(grandma.await(32).body.contains("奶奶好"));
            assertTrue(hers.await(32).body.contains("奶奶好"));
        }
        // 再改频道名：会话的名字跟着改
        click(info, R.id.modify_name);
        MidouModfiChannameActivity rename = follow(MidouModfiChannameActivity.class);
        type(rename, R.id.name, "奶奶家");
        click(rename, R.id.save);
        waitFor("renamed", rename::isFinishing);
        assertEquals("奶奶家", CircleApi.channels.get(channel).getString("remark"));
        // The stored conversation (Category) for this channel is renamed too.
        assertEquals("奶奶家", DataSupport.where("ownId = ? and userId = ?", me[0], channel).find(Category.class).get(0).getUserName());
    }

    @Test
    public void aDeviceInTheContactsToChat() throws Exception {
        String[] friend = meAndChannels();
        String channel = CircleApi.slots.get("" + device).getString("2");
        String friendDevice = server.users.get(friend[0]).getJSONArray("deviceList").getJSONObject(0).get("deviceId").toString();
        // The friend's device is invited into channel 2 and the invite is agreed at once, so the
        // device is a member before the contacts open.
        api("POST", "/Channel/create", me[0], me[1], new JSONObject().put("userId", "" + device).put("channel", 2)
                .put("userType", 2).put("userList", new JSONArray().put(new JSONObject().put("userType", "2").put("userId", friendDevice))));
        Object invite = CircleApi.channels.get(channel).getJSONArray("temp").getJSONObject(0).get("id");
        api("POST", "/channel/agree/" + invite, friend[0], friend[1], new JSONObject());

        ChatMessageActivity chats = tab(main, "chat");
        // The contacts screen opens from the chat tab's icon.
        click(chats, R.id.chat_message_icon);
        ContactsActivity contacts = follow(ContactsActivity.class);
        ExpandableListView lv = contacts.findViewById(R.id.expandableListView);
        waitFor("friends", () -> lv.getExpandableListAdapter() != null && lv.getExpandableListAdapter().getGroupCount() == 1);
        lv.expandGroup(0);
        // Flat position 1, just below the expanded group's header at 0, is the group's first
        // child, the friend's device.
        lv.performItemClick(null, 1, 0);
        MiDouDetailsActivity card = follow(MiDouDetailsActivity.class);
        assertEquals(friendDevice, card.getIntent().getStringExtra("midou_id"));
        // The card's button opens the chat of the channel holding the device, with the channel id
        // and type "2".
        click(card, R.id.bt);
        SendChatActivity chat = follow(SendChatActivity.class);
        assertEquals(channel, chat.getIntent().getStringExtra("userId"));
        assertEquals("2", chat.getIntent().getStringExtra("type"));
    }
}
