/*
 * Exercises contacts, friends and channels through the app's screens, while the other accounts act
 * through direct API calls. Each test logs Amy in from the start with login, creates the other
 * users with other, and links them with befriend, which sends a request and has the other side
 * agree. Results are read back from the server's users map, from MeApi.channels, from LitePal
 * tables and from SharedPreUtil. The screens fill their lists asynchronously, so friendList,
 * clickRow and the tests poll with waitFor before reading or tapping rows.
 */
package com.alnevan.midou.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alnevan.midou.AppTestBase;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Public.QRCodeUtil;
import com.alnevan.midou.MenuFunction.activity.MainActivity;
import com.alnevan.midou.MenuFunction.activity.chatActivity.AddFriendMakeChannleActivity;
import com.alnevan.midou.MenuFunction.activity.chatActivity.BestFriendInfo;
import com.alnevan.midou.MenuFunction.activity.chatActivity.ChanleListActivity;
import com.alnevan.midou.MenuFunction.activity.chatActivity.ChannleInfo;
import com.alnevan.midou.MenuFunction.activity.chatActivity.ChatMessageActivity;
import com.alnevan.midou.MenuFunction.activity.chatActivity.ContactsActivity;
import com.alnevan.midou.MenuFunction.activity.chatActivity.FriendInfoActivity;
import com.alnevan.midou.MenuFunction.activity.chatActivity.FriendInfoForsendActivity;
import com.alnevan.midou.MenuFunction.activity.chatActivity.FriendinfoListActivity;
import com.alnevan.midou.MenuFunction.activity.chatActivity.ModifyChannleActivity;
import com.alnevan.midou.MenuFunction.activity.chatActivity.ModifyFriend2;
import com.alnevan.midou.MenuFunction.activity.chatActivity.SendChatActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.BestFriendsVerifyActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.MiDouDetailsActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.NewFriendsActivity;
import com.alnevan.midou.MenuFunction.activity.myInfoActivity.BestFriendsActivity;
import com.alnevan.midou.MenuFunction.activity.myInfoActivity.BestFriendsMessageActivity;
import com.alnevan.midou.MenuFunction.activity.myInfoActivity.MipcaActivityCapture;
import com.alnevan.midou.MenuFunction.activity.myInfoActivity.NameActivity;
import com.alnevan.midou.db.LitePal.po.Category;
import com.alnevan.midou.db.LitePal.po.MessagePo;
import com.alnevan.midou.stub.MeApi;
import com.alnevan.midou.thirdparty.base.Base64Util;
import com.alnevan.midou.untils.SharedPreUtil;
import com.example.midou.R;

import org.litepal.crud.DataSupport;

/** Contacts, friends and channels, from the app's start; the other accounts are driven through the API. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendsTest extends AppTestBase {

    /**
     * Amy's id, token and phone; set by login, which then replaces the token with the one the
     * login stored.
     */
    String[] me;

    /** Another user, signed up through the API: {id, token, phone}. */
    static String[] other(String name) {
        // Uses a fresh phone each time so several users can sign up in one test.
        String phone = newPhone();
        String[] u = signUp(phone, name, "secret2");
        return new String[] { u[0], u[1], phone };
    }

    /** a asks b, b agrees (ChatApi's friend requests). */
    static void befriend(String[] a, String[] b) throws Exception {
        // Sends a's request to b with a note. The agree path carries the requester's id and is
        // sent with b's credentials.
        api("POST", "/friend/askFor", a[0], a[1], new JSONObject().put("userId", b[0]).put("note", "你好"));
        assertEquals(0, api("PATCH", "/friend/agree/" + a[0], b[0], b[1], new JSONObject()).getInt("code"));
    }

    /** Logs in from the app's start: the main screen; me = {id, token, phone}. */
    MainActivity login(String name) {
        String phone = newPhone();
        me = signUp(phone, name, "secret1");
        MainActivity main = logIn(toLogin(), phone, "secret1");
        // The stored profile JSON shows that the login has finished.
        waitFor("profile", () -> pref(CommonUtil.MY_JSON) != null);
        // logging in gave a new token
        me = new String[] { me[0], pref(CommonUtil.TOKEN), phone };
        return main;
    }

    /** The chat tab's contacts icon. */
    ContactsActivity contacts(MainActivity main) {
        // Opens the chat tab and follows the screen that its contacts icon starts.
        ChatMessageActivity chat = tab(main, "chat");
        click(chat, R.id.chat_message_icon);
        return follow(ContactsActivity.class);
    }

    static ExpandableListView friendList(ContactsActivity c, int count) {
        ExpandableListView lv = c.findViewById(R.id.expandableListView);
        // Polls until the friends adapter exists and has count groups.
        waitFor("friends", () -> lv.getExpandableListAdapter() != null && lv.getExpandableListAdapter().getGroupCount() == count);
        return lv;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    JSONObject friends(String uid) throws Exception {
        // Returns the live friends object of the server's user record, which maps each friend's id
        // to the remark shown for them.
        return server.users.get(uid).getJSONObject("friends");
    }

    /** Clicks a row's view (by its text) of a list whose rows take the clicks themselves. */
    static void clickRow(ListView lv, String text, int textId, int clickId) {
        // Waits for at least one row, then clicks clickId in the first row whose textId view reads
        // text; if no row matches it throws.
        waitFor("list", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = shownRow(lv, i);
            if (((TextView) row.findViewById(textId)).getText().toString().equals(text)) {
                click(row.findViewById(clickId));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    void answerDialogOk() {
        // Confirms the latest dialog through its btn_cancel view.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel));
    }

    @Test
    public void findByPhoneSendRequestTheOtherAcceptsBothSeeTheFriend() throws Exception {
        String[] bob = other("Bob");
        ContactsActivity c = contacts(login("Amy"));
        click(c, R.id.contacts_new_relativelayout);
        NewFriendsActivity find = follow(NewFriendsActivity.class);
        EditText box = find.findViewById(R.id.new_friends_edittext);
        // An unregistered number comes first: the search must show a dialog with a content view
        // before Bob's number is tried.
        box.setText("13000000000");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("not found", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.content) != null);
        box.setText(bob[2]);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        BestFriendsMessageActivity found = follow(BestFriendsMessageActivity.class);
        Button add = found.findViewById(R.id.best_friends_message_btn);
        waitFor("profile", () -> "Bob".equals(text(found, R.id.best_friends_message_textview)));
        // Bob is not yet a friend, so the button offers 添加好友.
        assertEquals("添加好友", add.getText().toString());
        click(add);
        BestFriendsVerifyActivity verify = follow(BestFriendsVerifyActivity.class);
        // This remark is later stored as Bob's name in Amy's friends.
        type(verify, R.id.best_friends_message_friend_name, "老同学");
        click(verify, R.id.best_friends_message_btn);
        // The verify screen finishes once the request has been sent.
        waitFor("request sent", verify::isFinishing);

        // Bob agrees through the API using his own token.
        assertEquals(0, api("PATCH", "/friend/agree/" + me[0], bob[0], bob[1], new JSONObject()).getInt("code"));
        assertEquals("老同学", server.users.get(me[0]).getJSONObject("friends").getString(bob[0]));
        // The contacts screen reloads its friends on resume, so onResume is called here directly.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(c);
        ExpandableListView lv = friendList(c, 1);
        // The single group is Bob.
        assertEquals(bob[0], ((com.alnevan.midou.MenuFunction.activity.chatActivity.GroupItem) lv.getExpandableListAdapter().getGroup(0)).getId());
        JSONObject bobs = api("PATCH", "/friend/getFriendList", bob[0], bob[1], new JSONObject()).getJSONObject("datas");
        // Bob's own friend list, fetched with his token, contains Amy's id.
        assertTrue(bobs.toString().contains("\"userId\":\"" + me[0] + "\""));
    }

    @Test
    public void scanAFriendsQrCardReachesTheRequest() throws Exception {
        String[] bob = other("Bob");
        ContactsActivity c = contacts(login("Amy"));
        click(c, R.id.contacts_scan_relativelayout);
        MipcaActivityCapture scan = follow(MipcaActivityCapture.class);
        // The scanner starts the camera for a result; that intent carries the EXTRA_OUTPUT uri
        // where the photo must be written.
        ShadowActivity.IntentForResult camera = shadowOf(scan).getNextStartedActivityForResult();
        // Bob's card as MakeScanImage draws it, photographed
        File card = new File(app.getCacheDir(), "card.jpg");
        // Draws a 400x400 QR code of the Base64 of qrcodeIphone: followed by Bob's phone, and
        // saves it to a cache file.
        assertTrue(QRCodeUtil.createQRImage(Base64Util.encryptBASE64("qrcodeIphone:" + bob[2]), 400, 400, null, card.getPath()));
        // Writes the card's bytes to the camera's output uri, as a camera app would.
        try (OutputStream out = app.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Files.readAllBytes(card.toPath()));
        }
        // Returning RESULT_OK makes the scanner read the photo and open Bob's profile.
        shadowOf(scan).receiveResult(camera.intent, Activity.RESULT_OK, null);
        BestFriendsMessageActivity found = follow(BestFriendsMessageActivity.class);
        // The scanned phone is stored under FRIEND_PHONE.
        assertEquals(bob[2], pref(CommonUtil.FRIEND_PHONE));
        Button add = found.findViewById(R.id.best_friends_message_btn);
        waitFor("profile", () -> "Bob".equals(text(found, R.id.best_friends_message_textview)));
        assertEquals("添加好友", add.getText().toString());
        click(add);
        follow(BestFriendsVerifyActivity.class);
    }

    @Test
    public void friendsProfileFromContactsRenameThenRemove() throws Exception {
        String[] bob = other("Bob");
        MainActivity main = login("Amy");
        befriend(me, bob);
        ContactsActivity c = contacts(main);
        // Clicks group 0, Bob; no row view is passed to performItemClick.
        friendList(c, 1).performItemClick(null, 0, 0);
        BestFriendsActivity profile = follow(BestFriendsActivity.class);
        waitFor("profile", () -> text(profile, R.id.myinfo_person_phone).equals(bob[2]));
        // best_friends_point_image opens the remark screen, and modify opens the rename screen.
        click(profile, R.id.best_friends_point_image);
        NameActivity name = follow(NameActivity.class);
        click(name, R.id.modify);
        ModifyFriend2 rename = follow(ModifyFriend2.class);
        type(rename, R.id.name, "老同学");
        click(rename, R.id.save);
        waitFor("renamed", rename::isFinishing);
        // The new remark reaches Amy's friends record on the server.
        assertEquals("老同学", friends(me[0]).getString(bob[0]));

        // del_friend asks for confirmation; afterwards neither user keeps the other in their
        // friends.
        click(name, R.id.del_friend);
        answerDialogOk();
        waitFor("removed", name::isFinishing);
        assertFalse(friends(me[0]).has(bob[0]) || friends(bob[0]).has(me[0]));
    }

    /** Amy and Bob are friends; Amy opens Bob's profile from the contacts, then his conversation. */
    SendChatActivity chatWithBob(String[] bob) throws Exception {
        // Amy logs in and befriends Bob, then the conversation is opened from the send_msg button
        // of Bob's profile once the profile shows his phone.
        MainActivity main = login("Amy");
        befriend(me, bob);
        ContactsActivity c = contacts(main);
        friendList(c, 1).performItemClick(null, 0, 0);
        BestFriendsActivity profile = follow(BestFriendsActivity.class);
        waitFor("profile", () -> text(profile, R.id.myinfo_person_phone).equals(bob[2]));
        click(profile, R.id.send_msg);
        return follow(SendChatActivity.class);
    }

    @Test
    public void pinAndClearAConversationFromTheFriendsInfo() throws Exception {
        String[] bob = other("Bob");
        SendChatActivity chat = chatWithBob(bob);
        type(chat, R.id.send_edit, "晚上讲故事");
        click(chat, R.id.send_btn);
        // Sending stores one MessagePo from Amy to Bob in LitePal.
        assertEquals(1, DataSupport.where("own_id = ? and to_id = ?", me[0], bob[0]).find(MessagePo.class).size());
        click(chat, R.id.send_info);
        BestFriendInfo info = follow(BestFriendInfo.class);
        // rl_up_chat pins the conversation: the preference under Bob's id + open0 becomes true,
        // and Bob's Category row gets placeAtTheTop 1.
        click(info, R.id.rl_up_chat);
        assertTrue(SharedPreUtil.getBoolean(app, bob[0] + "open0", false));
        assertEquals(1, DataSupport.where("ownId = ? and userId = ? and placeAtTheTop = ?", me[0], bob[0], "1").find(Category.class).size());
        // ll opens Bob's card, which is checked by his phone.
        click(info, R.id.ll);
        FriendInfoActivity card = follow(FriendInfoActivity.class);
        waitFor("friend's card", () -> text(card, R.id.best_friends_message_phone).equals(bob[2]));
        // clean_chat, once confirmed, removes the stored messages between Amy and Bob.
        click(info, R.id.clean_chat);
        answerDialogOk();
        assertEquals(0, DataSupport.where("own_id = ? and to_id = ?", me[0], bob[0]).find(MessagePo.class).size());
    }

    @Test
    public void channelMadeRenamedGrownSavedAndLeft() throws Exception {
        String[] bob = other("Bob"), cat = other("Cat"), dan = other("Dan");
        SendChatActivity chat = chatWithBob(bob);
        // Cat and Dan become friends only after the conversation is already open.
        befriend(me, cat);
        befriend(me, dan);
        click(chat, R.id.send_info);
        BestFriendInfo info = follow(BestFriendInfo.class);
        // add on the info screen starts a new channel. Picking Cat gives three members together
        // with Amy and Bob.
        click(info, R.id.add);
        AddFriendMakeChannleActivity make = follow(AddFriendMakeChannleActivity.class);
        clickRow(make.findViewById(R.id.lv), "Cat", R.id.content_txt, R.id.item_relative);
        click(make, R.id.save);
        // Waits for the screen to finish and for a channel created by Amy to exist.
        waitFor("channel", () -> make.isFinishing() && MeApi.channels.size() > 0 && channelOf(me[0]) != null);
        JSONObject ch = channelOf(me[0]);
        String id = ch.get("id").toString();
        assertEquals(3, ch.getJSONArray("members").length());

        // Launches the channel's info screen directly with its id, type 2 and its remark as the
        // name.
        Intent open = new Intent(app, ChannleInfo.class).putExtra("channleId", id).putExtra("type", "2")
                .putExtra("channleName", ch.getString("remark"));
        ChannleInfo channel = launch(open);
        click(channel, R.id.person_relativelayout);
        ModifyChannleActivity rename = follow(ModifyChannleActivity.class);
        type(rename, R.id.name, "故事会");
        click(rename, R.id.save);
        waitFor("renamed", rename::isFinishing);
        // ch is read from MeApi.channels itself, so the rename shows in it without another lookup.
        assertEquals("故事会", ch.getString("remark"));

        GridView gv = channel.findViewById(R.id.gv);
        // Three members give four grid cells; the last one, position 3, opens the picker for more
        // members.
        waitFor("members", () -> gv.getAdapter() != null && gv.getAdapter().getCount() == 4);
        gv.performItemClick(null, 3, 0);
        FriendinfoListActivity grow = follow(FriendinfoListActivity.class);
        clickRow(grow.findViewById(R.id.lv), "Dan", R.id.content_txt, R.id.item_relative);
        click(grow, R.id.save);
        // Adding Dan raises the member count to four.
        waitFor("member added", () -> ch.optJSONArray("members").length() == 4);

        click(channel, R.id.rl_shock_btn);
        // rl_shock_btn records the channel as saved for Amy.
        waitFor("saved", () -> ch.optJSONObject("saved").has(me[0]));
        click(channel, R.id.exit);
        answerDialogOk();
        // Leaving removes Amy's quoted id from the members array's text.
        waitFor("left", () -> ch.optJSONArray("members").toString().indexOf("\"" + me[0] + "\"") < 0);
    }

    /** Another user adds my device to his device's channel: the invite (push 42) lands in my conversation list. */
    @Test
    public void aChannelInviteForMyDeviceArrives() throws Exception {
        String[] bob = other("Bob");
        login("Amy");
        befriend(me, bob);
        // Both users get a bound device: Amy's is 7101 with channel 7102, and Bob's is 7201 with
        // channel 7202.
        device(me[0], 7101, 7102);
        device(bob[0], 7201, 7202);
        online(me[0]);
        // Bob's device 7201 creates a channel with Amy's device 7101, userType 2, as a member;
        // here userList is an array.
        JSONObject r = api("POST", "/Channel/create/", bob[0], bob[1], new JSONObject().put("userId", "7201").put("channel", 2)
                .put("userList", new org.json.JSONArray().put(new JSONObject().put("userId", 7101).put("userType", 2))));
        assertEquals(0, r.getInt("code"));
        // The invite shows up as one Category of messageType 42 from Bob in Amy's table.
        waitFor("invite", () -> DataSupport.where("ownId = ? and messageType = ? and userId = ?", me[0], "42", bob[0])
                .find(Category.class).size() == 1);
    }

    /** A device in the user's deviceList, as binding leaves it. */
    static void device(String uid, int deviceId, int channelId) throws Exception {
        // Appends a device entry with the fields the app reads to the user's deviceList on the
        // server.
        server.users.get(uid).getJSONArray("deviceList").put(new JSONObject().put("deviceId", deviceId).put("nickName", "豆豆")
                .put("deviceAvatar", "").put("channelInfoId", channelId).put("deviceType", "1").put("custodyType", "1")
                .put("birthday", "").put("versionTitle", "").put("deviceVersion", "").put("powerSaving", 0).put("buildDevice", 1));
    }

    /**
     * Returns the first channel in MeApi.channels whose creator is uid, or null; when there are
     * several, the map's iteration order decides which.
     */
    static JSONObject channelOf(String uid) {
        for (JSONObject c : MeApi.channels.values()) {
            if (c.optString("creator").equals(uid)) {
                return c;
            }
        }
        return null;
    }

    @Test
    public void myChannelsListOpensTheChannelsConversation() throws Exception {
        String[] bob = other("Bob");
        MainActivity main = login("Amy");
        befriend(me, bob);
        // Amy creates a channel with Bob; here userList is an object keyed by user id, unlike the
        // array used for the device invite.
        JSONObject made = api("POST", "/Channel/create/", me[0], me[1], new JSONObject().put("userId", me[0]).put("userType", 1)
                .put("userList", new JSONObject().put(bob[0], new JSONObject().put("userId", bob[0]).put("userType", 1))));
        String id = made.getJSONObject("datas").get("id").toString();
        // The channel is saved for Amy with isSave 1 before the list screen opens.
        api("POST", "/channel/save/" + id, me[0], me[1], new JSONObject().put("id", id).put("isSave", "1"));
        ContactsActivity c = contacts(main);
        click(c, R.id.chanle);
        ChanleListActivity list = follow(ChanleListActivity.class);
        ListView lv = list.findViewById(R.id.listView);
        // the list has a header view: the channel is row 1
        waitFor("channels", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        // The click goes to ll_listenerbaby_item inside row 1; the conversation opens with the
        // channel id as userId and type 2.
        click(shownRow(lv, 1).findViewById(R.id.ll_listenerbaby_item));
        SendChatActivity chat = follow(SendChatActivity.class);
        assertEquals(id, chat.getIntent().getStringExtra("userId"));
        assertEquals("2", chat.getIntent().getStringExtra("type"));
    }

    @Test
    public void aDevicesCardFromContactsAndAMembersCardFromAChannel() throws Exception {
        String[] bob = other("Bob");
        // Bob has device 7001, so his contact group gets one child.
        device(bob[0], 7001, 7002);
        MainActivity main = login("Amy");
        befriend(me, bob);
        ContactsActivity c = contacts(main);
        ExpandableListView lv = friendList(c, 1);
        assertEquals(1, lv.getExpandableListAdapter().getChildrenCount(0));
        lv.expandGroup(0);
        // Flat position 1 is the first child of the expanded group 0, so the device's details open
        // with midou_id 7001.
        lv.performItemClick(null, 1, 0);
        MiDouDetailsActivity device = follow(MiDouDetailsActivity.class);
        assertEquals("7001", device.getIntent().getStringExtra("midou_id"));
        assertEquals("豆豆", text(device, R.id.midou_name));

        JSONObject made = api("POST", "/Channel/create/", me[0], me[1], new JSONObject().put("userId", me[0]).put("userType", 1)
                .put("userList", new JSONObject().put(bob[0], new JSONObject().put("userId", bob[0]).put("userType", 1))));
        ChannleInfo channel = launch(new Intent(app, ChannleInfo.class).putExtra("channleId", made.getJSONObject("datas").get("id").toString())
                .putExtra("type", "2").putExtra("channleName", "频道"));
        GridView gv = channel.findViewById(R.id.gv);
        // Two members give three grid cells; position 1 opens a member's card, here Bob's.
        waitFor("members", () -> gv.getAdapter() != null && gv.getAdapter().getCount() == 3);
        gv.performItemClick(null, 1, 0);
        FriendInfoForsendActivity card = follow(FriendInfoForsendActivity.class);
        waitFor("card", () -> text(card, R.id.best_friends_message_phone).equals(bob[2]));
        // The card stays open after it has loaded Bob's phone.
        assertFalse(card.isFinishing());
    }
}
