/*
 * Drives the device's story list through the app's screens and checks each result both on screen
 * and in the server's records. Each test first sends three stories through the API with
 * downloadMillis at 0 and waits until they are listed, then sets downloadMillis to 2000 and opens
 * the list from entry 2 of the device tab's story grid. The list fetches again after each action,
 * so rowButton and the second test pause just over a second before a tap that would repeat the
 * same POST. The helpers lists, storiesOnDevice and storyIdAt read the server state that the waits
 * poll.
 */
package com.alnevan.midou.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnevan.midou.MenuFunction.activity.midouActivity.MiDouActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.MidouOffLineStoryActivity;
import com.alnevan.midou.MenuFunction.activity.storyActivity.VoiceBroadCastActivity;
import com.alnevan.midou.stub.DeviceApi;
import com.example.midou.R;

/** The stories on the device: list, hide and show, delete, "试听". */
public class DeviceStoriesTest extends DeviceTestBase {

    /**
     * The answer's datas object holds a showList and a hiddenList array; the waits compare these
     * with the adapter's rows.
     */
    private JSONObject lists() throws Exception {
        return api("POST", "/deviceStory/index", uid, token, new JSONObject().put("deviceId", deviceId)).getJSONObject("datas");
    }

    /**
     * Taps a button of a row's panel in the device's story list. HttpManager2 lets xUtils answer a
     * POST sent again within the same second (same URL and body) from its cache, so the list's
     * refetches are kept a second apart.
     */
    private static void rowButton(ListView lv, int position, int id) throws InterruptedException {
        // Waits just over one second so that this refetch is not answered from the cache of the
        // previous identical POST.
        Thread.sleep(1100);
        View row = shownRow(lv, position);
        // The row's panel is opened first so that the button tapped next can be reached.
        click(row.findViewById(R.id.iv_ll));
        advance(300); // the row's panel opens
        click(row.findViewById(id));
    }

    @Test
    public void theDeviceStoriesHideShowDeleteAndPlay() throws Exception {
        userWithDevice("豆豆");
        // With no download time the three sent stories reach showList at once.
        DeviceApi.downloadMillis = 0;
        List<Integer> ids = sendStories(3);
        // A failed request counts as not yet, so the wait retries instead of throwing.
        waitFor("the download", () -> {
            try {
                return lists().getJSONArray("showList").length() == 3;
            } catch (Exception e) {
                return false;
            }
        });
        // The actions that follow run with a 2000 ms download time.
        DeviceApi.downloadMillis = 2000;
        MiDouActivity tab = midouTab();
        tapRow(tab, R.id.gv_midou_item, 2);
        MidouOffLineStoryActivity list = follow(MidouOffLineStoryActivity.class);
        ListView lv = (ListView) list.findViewById(R.id.pull_to_refresh);
        // The adapter is set only once the list's fetch returns; three rows match the three
        // stories sent.
        waitFor("the list", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);

        // a story on the device opens in the player
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        // Row 1 of the list corresponds to showList index 1, which the next assertion relies on.
        tapRow(list, R.id.pull_to_refresh, 1);
        VoiceBroadCastActivity player = follow(VoiceBroadCastActivity.class);
        // The player receives the story's address as an intent extra, and it must equal the
        // server's second showList entry.
        assertEquals(lists().getJSONArray("showList").getJSONObject(1).getString("address"),
                player.getIntent().getStringExtra("address"));
        player.finish();

        // share_relative on row 0 hides the first story; after the refetch the hidden row sits at
        // adapter position 2 with isHint set.
        rowButton(lv, 0, R.id.share_relative);
        waitFor("the hidden story", () -> {
            try {
                return lists().getJSONArray("hiddenList").length() == 1
                        && ((com.alnevan.midou.MenuFunction.bean.storyBean.ShowList) lv.getAdapter().getItem(2)).isHint();
            } catch (Exception e) {
                return false;
            }
        });
        int hidden = lists().getJSONArray("hiddenList").getJSONObject(0).getInt("id");
        // The hidden story is the first id sent, which is the one in row 0.
        assertEquals((int) ids.get(0), hidden);

        // add_play on the hidden row at position 2 shows the story again: hiddenList must become
        // empty and the row must lose its hint.
        rowButton(lv, 2, R.id.add_play);
        waitFor("the story shown again", () -> {
            try {
                return lists().getJSONArray("hiddenList").length() == 0
                        && !((com.alnevan.midou.MenuFunction.bean.storyBean.ShowList) lv.getAdapter().getItem(2)).isHint();
            } catch (Exception e) {
                return false;
            }
        });

        // move_relative on row 1 makes the device play, which the server records as a playing key
        // on the device.
        rowButton(lv, 1, R.id.move_relative);
        waitFor("the device playing", () -> device().has("playing"));

        // cloud_relative on row 0 deletes a story, so both the server's showList and the adapter
        // must drop to two.
        rowButton(lv, 0, R.id.cloud_relative);
        waitFor("the deletion", () -> {
            try {
                return lists().getJSONArray("showList").length() == 2 && lv.getAdapter().getCount() == 2;
            } catch (Exception e) {
                return false;
            }
        });
        // The device record itself also keeps only two stories.
        assertTrue(device().getJSONArray("stories").length() == 2);
    }

    /** A drag on the list: from row from's handle (move_rl) to row to. */
    private static void drag(ListView lv, int from, int to) {
        // getChildAt indexes the rows on screen, so from and to are visible rows, not adapter
        // positions.
        View row = lv.getChildAt(from), handle = row.findViewById(R.id.move_rl);
        // Starts at the handle's centre in its parent's coordinates, then adds each ancestor's
        // offset up to the row and finally the row's own offset in the list. For example, a 40x40
        // handle at (200,10) inside a container at (0,5) in a row at top 100 gives (220,135).
        int x = handle.getLeft() + handle.getWidth() / 2, y = handle.getTop() + handle.getHeight() / 2;
        for (View v = (View) handle.getParent(); v != row; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        x += row.getLeft();
        y += row.getTop();
        View target = lv.getChildAt(to);
        // The drop point is the vertical middle of the target row; x is kept unchanged.
        int toY = target.getTop() + target.getHeight() / 2;
        // Down, one move and up are dispatched straight to the list at event times 0, 10 and 20
        // ms, with no intermediate moves.
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, toY, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, toY, 0));
    }

    @Test
    public void reorderByDraggingThenSelectAllUntickedSelectsNothing() throws Exception {
        userWithDevice("豆豆");
        DeviceApi.downloadMillis = 0;
        List<Integer> ids = sendStories(3);
        // The device record must already have a stories array, and the server's showList must hold
        // three entries.
        waitFor("the download", () -> device().optJSONArray("stories") != null && storiesOnDevice() == 3);
        DeviceApi.downloadMillis = 2000;
        MiDouActivity tab = midouTab();
        tapRow(tab, R.id.gv_midou_item, 2);
        MidouOffLineStoryActivity list = follow(MidouOffLineStoryActivity.class);
        ListView shown = (ListView) list.findViewById(R.id.pull_to_refresh);
        waitFor("the list", () -> shown.getAdapter() != null && shown.getAdapter().getCount() == 3);

        // 整理 then 完成 with no drag: the list is back as it was
        click(list, R.id.story_title_btn);
        // Lets the first tap take effect before the second tap returns to the normal list.
        advance(100);
        click(list, R.id.story_title_btn);
        // After 完成 the button reads 整理 again and the normal list is visible.
        assertEquals("整理", ((TextView) list.findViewById(R.id.story_title_btn)).getText().toString());
        assertEquals(View.VISIBLE, shown.getVisibility());

        // 整理: drag the first story to the third place, then 完成
        click(list, R.id.story_title_btn);
        // dragListView is the list shown while in 整理 mode; the drag works on its visible rows.
        ListView drag = (ListView) list.findViewById(R.id.dragListView);
        advance(100);
        // Dropping row 0 on row 2 must leave the second sent story first and the first sent story
        // last.
        drag(drag, 0, 2);
        click(list, R.id.story_title_btn);
        // The order is read from the device record, and the drag list must be hidden again.
        waitFor("the new order", () -> storyIdAt(0) == ids.get(1) && storyIdAt(2) == ids.get(0)
                && drag.getVisibility() == View.GONE);

        // 整理, 全选 then not: only the story ticked next is hidden
        Thread.sleep(1100);
        // The pause above keeps this list fetch from being answered from the cache of the earlier
        // identical request.
        click(list, R.id.story_title_btn);
        advance(100);
        // Tapping the title tick twice selects every story and then clears the selection.
        click(list, R.id.oval_iconfont_title);
        click(list, R.id.oval_iconfont_title);
        // Row 1 of the reordered list (second, third, first) is the third sent story, which the
        // final assertion expects to be hidden.
        tapRow(list, R.id.dragListView, 1);
        // no_play hides only the ticked story.
        click(list, R.id.no_play);
        waitFor("one story hidden", () -> {
            try {
                return lists().getJSONArray("hiddenList").length() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals((int) ids.get(2), lists().getJSONArray("hiddenList").getJSONObject(0).getInt("id"));
    }

    /**
     * Returns -1 when the request fails, so a wait comparing the count with 3 keeps polling.
     */
    private int storiesOnDevice() {
        try {
            return lists().getJSONArray("showList").length();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Returns -1 when the device's stories array or the index is missing, so the wait keeps
     * polling.
     */
    private int storyIdAt(int i) {
        try {
            return device().getJSONArray("stories").getJSONObject(i).getInt("id");
        } catch (Exception e) {
            return -1;
        }
    }
}
