/*
 * Drives the device screens against the stub server to check who holds custody of a device and
 * what its download queue shows. The assistant test writes a mutual friendship into the server,
 * picks that friend on the selection screen, and expects three results: a push frame of type 1002
 * reaches the friend's peer connection, the server records custodyType 2 for the friend, and a
 * second pick of the same friend keeps one assistant and leaves the screen open. The unbind test
 * compares CircleApi's channels and slots after unbinding with clearing through the UI and after
 * unbinding without clearing through the API. The queue test slows the stub's downloads so three
 * stories stay queued, then deletes one.
 */
package com.alnevan.midou.device;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.MenuFunction.activity.midouActivity.DownloadActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.MiDouActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.MidouOffLineStoryActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.MidouPermissions;
import com.alnevan.midou.MenuFunction.activity.midouActivity.MidouUnbindActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.SelectPerActivity;
import com.alnevan.midou.stub.CircleApi;
import com.alnevan.midou.stub.DeviceApi;
import com.alnevan.midou.stub.StubServer;
import com.alnevan.midou.untils.SharedPreUtil;
import com.example.midou.R;

/** Who keeps the device: an assistant, unbinding; and the device's download queue. */
public class DeviceCustodyTest extends DeviceTestBase {

    @Test
    public void aFriendBecomesTheAssistantAndGetsThePush() throws Exception {
        String[] friend = signUp(newPhone(), "爸爸", "secret1");
        userWithDevice("豆豆");
        // The friendship is written into both users' server records, so each side lists the other.
        server.users.get(uid).getJSONObject("friends").put(friend[0], "");
        server.users.get(friend[0]).getJSONObject("friends").put(uid, "");
        // try-with-resources closes the friend's peer connection even when an assertion fails;
        // await(1002) waits for a frame of that type.
        try (Peer peer = new Peer(friend[0])) {
            MidouPermissions perm = setting(midouTab(), 5, MidouPermissions.class);
            click(perm, R.id.midou_Jurisdiction);
            SelectPerActivity select = follow(SelectPerActivity.class);
            // Tapping a row needs the adapter in place, so the test waits for it before tapping.
            waitFor("the friends", () -> ((ListView) select.findViewById(R.id.lv)).getAdapter() != null);
            tapRow(select, R.id.lv, 0);
            // Pressing btn_cancel in this dialog goes ahead with the choice; the push and the
            // custodyType check below depend on it.
            clickInDialog(R.id.btn_cancel);
            StubServer.Frame f = peer.await(1002);
            // The push body carries the device id as a number while deviceId is kept as a string,
            // hence parseInt.
            assertEquals(Integer.parseInt(deviceId), new JSONObject(f.body).getInt("deviceId"));
            assertEquals("豆豆", new JSONObject(f.body).getString("deviceNickName"));
            // The friend's own list, fetched with the friend's token, must show the shared device
            // with custodyType 2.
            JSONObject his = deviceList(friend[0], friend[1]).getJSONObject(0);
            assertEquals(2, his.getInt("custodyType"));

            // The first selection screen must finish before the second round, so the later dialog
            // checks see only the new screen.
            waitFor("the screen closing", select::isFinishing);

            // 第二次：已经是助理了
            SelectPerActivity again = launch(new Intent(app, SelectPerActivity.class).putExtra("deviceId", deviceId));
            // The screen is launched directly with the deviceId extra, and the same first row,
            // which is the same friend, is picked again.
            waitFor("the friends", () -> ((ListView) again.findViewById(R.id.lv)).getAdapter() != null);
            tapRow(again, R.id.lv, 0);
            clickInDialog(R.id.btn_cancel);
            waitFor("the refusal", () -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
            // The second pick closes the dialog without finishing the screen and without adding a
            // second assistant.
            assertEquals(false, again.isFinishing());
            assertEquals(1, device().getJSONArray("assistants").length());
        }
    }

    /** Puts the device into a friends' channel in its slot 2 (CircleApi keeps the channels). */
    private String inAChannel(String device) throws Exception {
        // Channel ids are numbers from the server turned into strings, because CircleApi's maps
        // are keyed by string.
        String id = String.valueOf(server.newId());
        // The channel starts with the device as its only member, with userType 2, and an empty
        // temp list.
        CircleApi.channels.put(id, new JSONObject().put("id", id).put("remark", "朋友").put("temp", new JSONArray())
                .put("members", new JSONArray().put(new JSONObject().put("userId", device).put("userType", 2))));
        // computeIfAbsent creates the device's slot object the first time, and slot "2" then
        // points at the new channel.
        CircleApi.slots.computeIfAbsent(device, k -> new JSONObject()).put("2", id);
        return id;
    }

    @Test
    public void unbindClearingTheChannelsOrNot() throws Exception {
        userWithDevice("豆豆");
        String channel = inAChannel(deviceId);
        MiDouActivity tab = midouTab();
        MidouUnbindActivity unbind = setting(tab, 4, MidouUnbindActivity.class);
        click(unbind, R.id.rl_unbind_item);
        // Item 0 is the unbind option that clears channels; the asserts below expect the channel
        // emptied and slot "2" removed.
        pickInDialog(0);
        // Both the server's cleared mac and the local profile's buildDevice 0 change
        // asynchronously, so the test waits for both.
        waitFor("the unbinding", () -> device().optString("mac").isEmpty()
                && SharedPreUtil.getString(app, CommonUtil.MY_JSON, "").contains("\"buildDevice\":0"));
        assertEquals(0, deviceList(uid, token).getJSONObject(0).getInt("buildDevice"));
        assertEquals(0, CircleApi.channels.get(channel).getJSONArray("members").length());
        assertEquals(false, CircleApi.slots.get(deviceId).has("2"));
        waitFor("the tab unbound", () -> tab.findViewById(R.id.gv_midou_gone).getVisibility() == View.VISIBLE
                && tab.findViewById(R.id.gv_midou_item1).getVisibility() == View.GONE);

        // 不清空频道: the device stays in its channels
        String other = DeviceApi.addBound(uid, "果果", "2019-01-01").get("deviceId").toString();
        String kept = inAChannel(other);
        // With isClear 0 the second device keeps its slot and its channel membership.
        api("POST", "/CustodyRelation/unBuild", uid, token, new JSONObject().put("deviceId", other).put("isClear", 0));
        assertEquals(kept, CircleApi.slots.get(other).getString("2"));
        assertEquals(1, CircleApi.channels.get(kept).getJSONArray("members").length());
    }

    @Test
    public void theDownloadQueueShowsSpaceAndDeletesAStory() throws Exception {
        userWithDevice("豆豆");
        // A ten-minute download time keeps all three stories in the queue for the whole test;
        // finally sets 2000 back even after a failure.
        DeviceApi.downloadMillis = 600000;
        try {
            sendStories(3);
            MiDouActivity tab = midouTab();
            // Row index 2 of the tab's grid opens the offline stories screen.
            tapRow(tab, R.id.gv_midou_item, 2);
            MidouOffLineStoryActivity stories = follow(MidouOffLineStoryActivity.class);
            waitFor("the queue's size", () -> "下载列表(3)".equals(((TextView) stories.findViewById(R.id.down_size)).getText().toString()));
            click(stories, R.id.down_size);
            DownloadActivity down = follow(DownloadActivity.class);
            ListView lv = (ListView) down.findViewById(R.id.lv_id);
            waitFor("the space", () -> ((TextView) down.findViewById(R.id.tv_space)).getText().toString().equals("咪豆已用空间0.0G,可用空间8G"));
            assertEquals(3, lv.getAdapter().getCount());
            android.view.View row = shownRow(lv, 1);
            // The row's name is read before deleting, so the server queue can then be checked for
            // its absence.
            String name = ((TextView) row.findViewById(R.id.tv_addfriends_name)).getText().toString();
            click(row.findViewById(R.id.del));
            clickInDialog(R.id.btn_cancel);
            waitFor("the deletion", () -> lv.getAdapter().getCount() == 2);
            // showListLoading in the server's deviceStory/index answer is the queue, which must
            // shrink to two and no longer hold the deleted story.
            JSONArray left = api("POST", "/deviceStory/index", uid, token, new JSONObject().put("deviceId", deviceId))
                    .getJSONObject("datas").getJSONArray("showListLoading");
            assertEquals(2, left.length());
            assertEquals(false, left.toString().contains(name));
        } finally {
            DeviceApi.downloadMillis = 2000;
        }
    }
}
