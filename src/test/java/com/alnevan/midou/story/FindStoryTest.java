/*
 * Logs in a new user with no bound device, opens the category search from the story tab and checks
 * its pager pages. The page at index 0 lists two albums. Page 2's second album is titled "音乐专辑2".
 * An album opened from page 1 lists two stories, the first titled "英语1-1". Each list is awaited
 * through albums before it is read, because the rows arrive after the screen is shown.
 */
package com.alnevan.midou.story;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.alnevan.midou.MenuFunction.activity.storyActivity.NewStoryActivity;
import com.alnevan.midou.MenuFunction.activity.storyActivity.SearchStoryActivity;
import com.alnevan.midou.MenuFunction.activity.storyActivity.StoryTitleActivitySearch;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.example.midou.R;

/** Find a story by category (the search screen's three tabs) and open an album. */
public class FindStoryTest extends StoryTestBase {

    /**
     * Unwraps the pull-to-refresh wrapper to its inner ListView and blocks until the adapter has
     * at least one row, so a count read afterwards comes from loaded data rather than an empty
     * list.
     */
    private static ListView albums(SearchStoryActivity s, int id) {
        ListView list = ((PullToRefreshListView) s.findViewById(id)).getRefreshableView();
        waitFor("the albums", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void findByCategoryAndOpenAlbum() throws Exception {
        login(null);
        NewStoryActivity story = storyTab();
        click(story, R.id.marvellousClass);
        SearchStoryActivity search = follow(SearchStoryActivity.class);
        // The wait inside albums only needs a non-empty list, so this exact count of 2 is the real
        // check.
        assertEquals(2, albums(search, R.id.search_story_list).getAdapter().getCount());

        ((ViewPager) search.findViewById(R.id.vp_content)).setCurrentItem(2);
        // The pager is moved before this page's list is awaited; each page has its own list id.
        ListView music = albums(search, R.id.music_story_list);
        TextView title = shownRow(music, 1).findViewById(R.id.title_txt);
        assertEquals("音乐专辑2", title.getText().toString());

        ((ViewPager) search.findViewById(R.id.vp_content)).setCurrentItem(1);
        ListView english = albums(search, R.id.english_story_list);
        // The album opens from a click on the row's inner layout, not from an item click on the
        // list.
        click(shownRow(english, 0).findViewById(R.id.story_fragment_relative));
        StoryTitleActivitySearch album = follow(StoryTitleActivitySearch.class);
        ListView stories = album.findViewById(R.id.listview);
        // This waits for exactly 2 rows, not just a non-empty list, because the first row is read
        // next.
        waitFor("the album's stories", () -> stories.getAdapter() != null && stories.getAdapter().getCount() == 2);
        assertEquals("英语1-1", ((TextView) shownRow(stories, 0).findViewById(R.id.content_txt)).getText().toString());
    }
}
