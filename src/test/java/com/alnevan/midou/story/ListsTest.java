package com.alnevan.midou.story;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alnevan.midou.MenuFunction.activity.storyActivity.NewStoryActivity;
import com.alnevan.midou.MenuFunction.activity.storyActivity.RecommendActivity;
import com.alnevan.midou.MenuFunction.activity.storyActivity.StoryTitleActivity2;
import com.alnevan.midou.MenuFunction.activity.storyActivity.ToPlayerStroyActivity;
import com.alnevan.midou.MenuFunction.activity.storyActivity.VoiceBroadCastActivity3;
import com.alnevan.midou.MenuFunction.activity.storyActivity.WeekStroyMoreActivity;
import com.alnevan.midou.MenuFunction.activity.storyActivity.XiquActivity;
import com.example.midou.R;

/** The week ranking, the editor's picks, a category's list, an album's stories; several to the device. */
public class ListsTest extends StoryTestBase {

    /**
     * Every screen checked here keeps its list under the same id, so one helper serves them all;
     * the class name in the wait's label shows which screen stalled.
     */
    private static ListView loaded(android.app.Activity a) {
        ListView list = a.findViewById(R.id.listview);
        waitFor("the list of " + a.getClass().getSimpleName(), () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void rankingPicksCategoryAndAlbum() throws Exception {
        login(null);
        NewStoryActivity story = storyTab();
        // The week grid must have its adapter before the "more" entry is clicked.
        waitFor("the week grid", () -> ((GridView) story.findViewById(R.id.gridViewzhou)).getAdapter() != null);

        click(story, R.id.week_more1);
        WeekStroyMoreActivity week = follow(WeekStroyMoreActivity.class);
        ListView ranks = loaded(week);
        // The ranking shows six stories; rank labels count from "1".
        assertEquals(6, ranks.getAdapter().getCount());
        View first = shownRow(ranks, 0);
        assertEquals("1", ((TextView) first.findViewById(R.id.sort)).getText().toString());
        // Only the leading rows show the rank image: row 0 has it visible and row 3 has it gone.
        assertEquals(View.VISIBLE, first.findViewById(R.id.image).getVisibility());
        assertEquals(View.GONE, shownRow(ranks, 3).findViewById(R.id.image).getVisibility());
        tapRow(ranks, 2);
        // Row 2 is the third week story, so the player's title must equal the name of
        // store.stories at the id store.week.get(2).
        assertEquals(store.stories.get(store.week.get(2)).getString("name"),
                ((TextView) follow(ToPlayerStroyActivity.class).findViewById(R.id.title_txt)).getText().toString());

        // The story tab activity is still alive, so its "more" entry can be clicked again after
        // the player screen was followed.
        click(story, R.id.xiaobian_more);
        ListView picks = loaded(follow(RecommendActivity.class));
        assertEquals(store.recommend.size(), picks.getAdapter().getCount());
        tapRow(picks, 0);
        // The player gets the story id as a string extra "num"; adding "" turns the int id into
        // that string.
        assertEquals(store.recommend.get(0) + "", follow(VoiceBroadCastActivity3.class).getIntent().getStringExtra("num"));

        ((ViewPager) story.findViewById(R.id.viewPager1)).setCurrentItem(1);
        waitFor("the elder tab", () -> ((GridView) story.findViewById(R.id.gridViewXiangSheng)).getAdapter() != null);
        click(story, R.id.xiangsheng_more);
        XiquActivity xiangsheng = follow(XiquActivity.class);
        ListView albums = loaded(xiangsheng);
        // The category screen shows its name as its title.
        assertEquals("相声", ((TextView) xiangsheng.findViewById(R.id.story_title_txt)).getText().toString());
        assertEquals(2, albums.getAdapter().getCount());
        click(shownRow(albums, 1).findViewById(R.id.story_fragment_relative));
        StoryTitleActivity2 album = follow(StoryTitleActivity2.class);
        ListView stories = loaded(album);
        assertEquals("相声2-1", ((TextView) shownRow(stories, 0).findViewById(R.id.content_txt)).getText().toString());
        // Row 1 of album 2 is story "相声2-2", which becomes the player's title.
        tapRow(stories, 1);
        VoiceBroadCastActivity3 player = follow(VoiceBroadCastActivity3.class);
        assertEquals("相声2-2", ((TextView) player.findViewById(R.id.title_txt)).getText().toString());
        // 播完了：播放键回来，时间归零；之后拖动进度条不出错
        waitFor("playing", () -> playing(player));
        // The completion listener is fired through the shadow of the MediaPlayer, read from the
        // screen's private playVoice.mediaPlayer, as if the audio had run out.
        shadowOf((MediaPlayer) ReflectionHelpers.getField(ReflectionHelpers.getField(player, "playVoice"), "mediaPlayer"))
                .invokeCompletionListener();
        waitFor("the end", () -> player.findViewById(R.id.start_img).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, player.findViewById(R.id.stop).getVisibility());
        assertEquals("00:00", ((TextView) player.findViewById(R.id.currentTime_tv)).getText().toString());
        SeekBar bar = player.findViewById(R.id.skbProgress);
        // The listener is called directly with fromUser true, as a drag would call it; the test
        // passes if neither call throws after playback has ended.
        SeekBar.OnSeekBarChangeListener drag = ReflectionHelpers.getField(bar, "mOnSeekBarChangeListener");
        drag.onProgressChanged(bar, 50, true);
        drag.onStopTrackingTouch(bar);
    }

    @Test
    public void severalStoriesToTheDevice() throws Exception {
        // Device "702" is bound at sign-up, so the send goes to that device's queue.
        login("702");
        NewStoryActivity story = storyTab();
        ((ViewPager) story.findViewById(R.id.viewPager1)).setCurrentItem(1);
        GridView geQu = story.findViewById(R.id.gridViewGeQu);
        waitFor("the elder tab", () -> geQu.getAdapter() != null && geQu.getAdapter().getCount() > 0);
        tapRow(geQu, 0);
        StoryTitleActivity2 album = follow(StoryTitleActivity2.class);
        ListView stories = loaded(album);
        // The title button switches the album to multi-select; tapping rows 0 and 1 then selects
        // two stories, and the counter shows "2".
        click(album, R.id.story_title_btn);
        tapRow(stories, 0);
        tapRow(stories, 1);
        assertEquals("2", ((TextView) album.findViewById(R.id.num_txt)).getText().toString());
        click(album, R.id.download_relative);
        // The two sent stories land in device 702's queue; the first entry carries type "1".
        waitFor("the device's queue", () -> queue("702").length() == 2);
        assertEquals("1", queue("702").getJSONObject(0).getString("type"));
        // After sending, the title button's label returns to "多选", the list mode.
        waitFor("the list mode back", () -> "多选".equals(((TextView) album.findViewById(R.id.story_title_btn)).getText().toString()));
    }
}
