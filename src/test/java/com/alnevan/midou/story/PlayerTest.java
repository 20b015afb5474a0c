/*
 * Plays a week story on the player screen, then pauses it, seeks, resumes, collects it and sends
 * it to a bound device. A second test checks the dialog shown when no device is bound.
 * openWeekStory goes from the story tab's week grid to the player. player() reaches the
 * MediaPlayer through the screen's private playVoice field, which holds null until playback is set
 * up. The seek check rests on the 20000 ms duration that StoryTestBase gives every media file.
 */
package com.alnevan.midou.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alnevan.midou.MenuFunction.activity.storyActivity.NewStoryActivity;
import com.alnevan.midou.MenuFunction.activity.storyActivity.ToPlayerStroyActivity;
import com.example.midou.R;

/** Open a story of the week and play it; collect it; send it to the device. */
public class PlayerTest extends StoryTestBase {

    /**
     * Waits for the week grid to have rows, taps one as a user would and follows the player
     * screen, including the first-tick wait of StoryTestBase.follow.
     */
    private ToPlayerStroyActivity openWeekStory(int position) {
        NewStoryActivity story = storyTab();
        GridView week = story.findViewById(R.id.gridViewzhou);
        waitFor("the week grid", () -> week.getAdapter() != null && week.getAdapter().getCount() > 0);
        tapRow(week, position);
        return follow(ToPlayerStroyActivity.class);
    }

    /**
     * Returns null while the screen has no playVoice yet, so callers polling isPlaying must check
     * for null first.
     */
    private static MediaPlayer player(ToPlayerStroyActivity p) {
        Object voice = ReflectionHelpers.getField(p, "playVoice");
        return voice == null ? null : ReflectionHelpers.getField(voice, "mediaPlayer");
    }

    @Test
    public void playPauseSeekCollectAndSend() throws Exception {
        login("701");
        // the second story of the week opens through EveryStory, whose collect type was an int extra
        int id = store.week.get(1);
        ToPlayerStroyActivity p = openWeekStory(1);
        assertEquals(store.stories.get(id).getString("name"), ((TextView) p.findViewById(R.id.story_title)).getText());
        // Playback starts on its own after the screen opens, so this waits rather than asserts.
        waitFor("playing", () -> player(p) != null && player(p).isPlaying());

        // Pausing brings back the start button.
        click(p, R.id.stop);
        assertFalse(player(p).isPlaying());
        assertEquals(View.VISIBLE, p.findViewById(R.id.start_img).getVisibility());
        Thread.sleep(1200); // the player's progress timer ticks once a second; paused, it stops moving the bar
        SeekBar bar = p.findViewById(R.id.skbProgress);
        // The bar is marked pressed before its progress is set; the stop-tracking callback is then
        // called directly, as at the end of a drag.
        bar.setPressed(true);
        bar.setProgress(50);
        ((SeekBar.OnSeekBarChangeListener) ReflectionHelpers.getField(bar, "mOnSeekBarChangeListener")).onStopTrackingTouch(bar);
        // Progress 50 on the bar's 0 to 100 range of the 20000 ms track is 50 × 20000 / 100 =
        // 10000 ms, shown as "00:10".
        assertEquals("00:10", ((TextView) p.findViewById(R.id.currentTime_tv)).getText().toString());
        waitFor("the seek", () -> player(p).getCurrentPosition() == 10000); // the player seeks on its own thread
        // Resuming after the seek must leave the player playing at once.
        click(p, R.id.start_img);
        assertTrue(player(p).isPlaying());

        // 收藏
        waitFor("the collected state", () -> "收藏".equals(((TextView) p.findViewById(R.id.tv_shoucang)).getText().toString()));
        // Clicking turns the label from "收藏" to "已收藏", and the store records the story under this
        // user's cloud stories.
        click(p, R.id.tv_shoucang);
        waitFor("collected", () -> "已收藏".equals(((TextView) p.findViewById(R.id.tv_shoucang)).getText().toString()));
        assertTrue(store.cloudStories.get(uid).contains(id));

        // 推送到咪豆
        click(p, R.id.down_play);
        waitFor("the device's queue", () -> queue("701").length() == 1);
        assertEquals(id, queue("701").getJSONObject(0).getInt("id"));
    }

    @Test
    public void sendWithoutDeviceSaysSo() throws Exception {
        // Without a bound device, the send button shows a dialog instead of queueing anything.
        login(null);
        ToPlayerStroyActivity p = openWeekStory(0);
        click(p, R.id.down_play);
        assertEquals("您当前没有绑定咪豆设备!",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
    }
}
