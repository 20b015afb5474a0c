/*
 * Checks the story tab's first page: the guide shown on the first visit, the six-cell week grid,
 * the six-cell picks grid and the looping banner. It then checks the elder tab's album groups.
 * Finally it opens the tab a second time and checks that no guide starts. The expected names and
 * ids come from store.week and store.recommend.
 */
package com.alnevan.midou.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;

import com.alnevan.midou.MenuFunction.activity.storyActivity.NewStoryActivity;
import com.alnevan.midou.MenuFunction.activity.storyActivity.StoryGuidPagerActivity;
import com.alnevan.midou.MenuFunction.activity.storyActivity.ToPlayerStroyActivity;
import com.alnevan.midou.MenuFunction.activity.storyActivity.WeakBean;
import com.example.midou.R;

/** The story tab's two tabs (week grid, editor's picks, banner; the elder groups), the guide on the first visit only. */
public class StoryTabTest extends StoryTestBase {

    @Test
    public void storyTabShowsWeekPicksAndElderGroups() throws Exception {
        login(null);
        NewStoryActivity story = storyTab();
        // The first visit starts the guide; "next" and then "next_finish" close it.
        StoryGuidPagerActivity guide = follow(StoryGuidPagerActivity.class);
        click(guide, R.id.next);
        click(guide, R.id.next_finish);
        assertEquals(true, guide.isFinishing());

        GridView week = story.findViewById(R.id.gridViewzhou);
        GridView picks = story.findViewById(R.id.gridViewzhou2);
        waitFor("the week grid", () -> week.getAdapter() != null && week.getAdapter().getCount() == 6);
        // Cell 0 of the week grid holds the first week story, with the name it has in
        // store.stories.
        assertEquals(store.stories.get(store.week.get(0)).getString("name"), ((WeakBean) week.getAdapter().getItem(0)).getName());
        assertEquals(6, picks.getAdapter().getCount());
        assertEquals(store.recommend.get(0).intValue(), ((WeakBean) picks.getAdapter().getItem(0)).getId());

        // the banner: three stories, a tap plays the one shown
        List<ImageView> banner = ReflectionHelpers.getStaticField(NewStoryActivity.class, "views");
        // The banner list wraps its three slides with a copy of the last at the front and a copy
        // of the first at the end, for looping. So index 1 is the first real slide, and clicking
        // it opens store.week.get(0).
        assertEquals(5, banner.size()); // the last slide, three slides, the first slide
        click(banner.get(1));
        assertEquals(store.week.get(0) + "", follow(ToPlayerStroyActivity.class).getIntent().getStringExtra("num"));

        // 最美夕阳: four groups of albums
        ((ViewPager) story.findViewById(R.id.viewPager1)).setCurrentItem(1);
        GridView xiqu = story.findViewById(R.id.gridViewXiju);
        // Page 1 of viewPager1 fills the elder grids; the theatre grid and the song grid both hold
        // 2 albums.
        waitFor("the elder tab", () -> xiqu.getAdapter() != null && xiqu.getAdapter().getCount() == 2);
        assertEquals("戏曲专辑1", ((WeakBean) xiqu.getAdapter().getItem(0)).getName());
        assertEquals(2, ((GridView) story.findViewById(R.id.gridViewGeQu)).getAdapter().getCount());

        // the second visit shows no guide
        while (nextStarted() != null) {
        }
        storyTab();
        // None of the newly started screens may be the guide.
        for (Intent i; (i = nextStarted()) != null;) {
            assertNotEquals(StoryGuidPagerActivity.class.getName(), i.getComponent().getClassName());
        }
    }
}
