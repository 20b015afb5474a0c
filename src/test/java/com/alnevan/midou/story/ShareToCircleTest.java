/*
 * Opens the editor's picks, shares the second pick to the story circle with an intro, and checks
 * the post that reaches the store. The post is found by this test's user id, because the store is
 * a static object shared by every test.
 */
package com.alnevan.midou.story;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnevan.midou.MenuFunction.activity.ShareStoryActivity;
import com.alnevan.midou.MenuFunction.activity.storyActivity.NewStoryActivity;
import com.alnevan.midou.MenuFunction.activity.storyActivity.RecommendActivity;
import com.example.midou.R;

/** Share one of the editor's picks to the story circle with an intro. */
public class ShareToCircleTest extends StoryTestBase {

    @Test
    public void shareStoryWithIntro() throws Exception {
        login(null);
        NewStoryActivity story = storyTab();
        click(story, R.id.xiaobian_more);
        RecommendActivity picks = follow(RecommendActivity.class);
        ListView list = picks.findViewById(R.id.listview);
        waitFor("the picks", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        View row = shownRow(list, 1);
        // The share entry of the row is clicked after the row's oval button.
        click(row.findViewById(R.id.oval_btn_image));
        click(row.findViewById(R.id.share_relative));

        ShareStoryActivity share = follow(ShareStoryActivity.class);
        int id = store.recommend.get(1);
        // Index 1 of store.recommend is the shared story, so the share screen's title must be its
        // name.
        assertEquals(store.stories.get(id).getString("name"), ((TextView) share.findViewById(R.id.share_title_txt)).getText().toString());
        type(share, R.id.edit_txt, "好听的故事");
        click(share, R.id.share_txt);
        // Filtering by user_id finds this user's post among those other tests left in the shared
        // store.
        waitFor("the post", () -> store.posts.stream().anyMatch(p -> uid.equals(p.optString("user_id"))));
        JSONObject post = store.posts.stream().filter(p -> uid.equals(p.optString("user_id"))).findFirst().get();
        assertEquals("好听的故事", post.getString("intro"));
        // A story share is posted with type "0" and the story's id as detailId.
        assertEquals("0", post.getString("type"));
        assertEquals(id, post.getInt("detailId"));
        // The title empties once the server has answered; advancing the clock 2500 ms then lets
        // the screen finish.
        waitFor("the answer", () -> ((TextView) share.findViewById(R.id.share_title_txt)).getText().length() == 0);
        advance(2500);
        assertEquals(true, share.isFinishing());
    }
}
