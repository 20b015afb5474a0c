/*
 * Launches screens that no code in the app starts, each from an explicit intent, and checks that
 * each does its work. The old story home plays the day's story, the first album list opens the
 * first player, and the second player plays a pick. TestActivity takes a pending reload flag, and
 * the story circle pop-up deletes the user's own post. Screens opened with launch skip the
 * first-tick wait of StoryTestBase.follow, so the second player's wait checks "first" itself.
 */
package com.alnevan.midou.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alnevan.midou.MenuFunction.activity.SelectStoryMyPopupWindow;
import com.alnevan.midou.MenuFunction.activity.storyActivity.StoryActivity;
import com.alnevan.midou.MenuFunction.activity.storyActivity.StoryItemActivity;
import com.alnevan.midou.MenuFunction.activity.storyActivity.StoryTitleActivity;
import com.alnevan.midou.MenuFunction.activity.storyActivity.TestActivity;
import com.alnevan.midou.MenuFunction.activity.storyActivity.VoiceBroadCastActivity;
import com.alnevan.midou.MenuFunction.activity.storyActivity.VoiceBroadCastActivity2;
import com.alnevan.midou.untils.SharedPreUtil;
import com.example.midou.R;

/** The screens no code starts open from an explicit intent and do their work. */
public class UnreachedScreensTest extends StoryTestBase {

    @Test
    public void oldHomeAlbumListAndSecondPlayer() throws Exception {
        login(null);
        // The first pick serves as the day's story and as the story played by the second player.
        int pick = store.recommend.get(0);

        StoryActivity home = launch(new Intent(app, StoryActivity.class));
        ListView picks = home.findViewById(R.id.story_list);
        // Waits until the home list holds more rows than there are picks, then until the screen
        // has its day's story id.
        waitFor("the picks", () -> picks.getAdapter() != null && picks.getAdapter().getCount() > store.recommend.size());
        waitFor("the day's story", () -> ReflectionHelpers.getField(home, "idDay") != null);
        // The body image opens the first player for the day's story, whose id must equal the first
        // pick's.
        click(home.findViewById(R.id.body_image));
        assertEquals(pick + "", follow(VoiceBroadCastActivity.class).getIntent().getStringExtra("num"));

        // The first album id the store yields is used; the album must have two stories.
        int album = store.albums.keySet().iterator().next();
        StoryTitleActivity list = launch(new Intent(app, StoryTitleActivity.class).putExtra("Storytype", "0")
                .putExtra("id", album + "").putExtra("title", "专辑"));
        ListView stories = list.findViewById(R.id.listview);
        waitFor("the album", () -> stories.getAdapter() != null && stories.getAdapter().getCount() == 2);
        tapRow(stories, 1);
        VoiceBroadCastActivity player = follow(VoiceBroadCastActivity.class);
        // Tapping row 1 plays the album's second story, whose id arrives as the "num" extra.
        assertEquals(store.albumStories.get(album).get(1) + "", player.getIntent().getStringExtra("num"));

        // The second player takes its data from extras; story() replaces the "@here@" placeholder
        // with the server's URL, so the cover and audio are fetched from it.
        VoiceBroadCastActivity2 second = launch(new Intent(app, VoiceBroadCastActivity2.class)
                .putExtra("cover", story(pick, "cover")).putExtra("address", story(pick, "address"))
                .putExtra("name", "精选").putExtra("description", "").putExtra("num", pick + "").putExtra("Storytype", "0"));
        // launch does not wait for the player's first tick, so this wait checks both playing and
        // "first".
        waitFor("playing", () -> playing(second) && (int) ReflectionHelpers.getField(second, "first") == 1);
        assertEquals("精选", ((TextView) second.findViewById(R.id.title_txt)).getText().toString());
        // StoryItemActivity is only checked to start.
        assertTrue(launch(new Intent(app, StoryItemActivity.class)) != null);
        // another screen asked for a reload: the list shows and the request is taken
        SharedPreUtil.putString(app, "isUp", "true");
        assertTrue(launch(new Intent(app, TestActivity.class)) != null);
        advance(600);
        assertEquals("false", pref("isUp"));

        // a story circle post of mine deleted from the pop-up
        int post = api("POST", "/storyCircle/create", uid, server.tokens.get(uid), new JSONObject().put("intro", "")
                .put("type", 0).put("fromType", 1).put("detailId", pick)).getJSONObject("datas").getInt("id");
        app.getSharedPreferences("storyshareactivityadapter", Context.MODE_PRIVATE).edit().putString("id", post + "").commit();
        SelectStoryMyPopupWindow pop = launch(new Intent(app, SelectStoryMyPopupWindow.class));
        click(pop, R.id.delete_story_btn);
        // The confirm button of the delete dialog removes the post; the wait ends when no post of
        // this user remains.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor("the post deleted", () -> store.posts.stream().noneMatch(p -> uid.equals(p.optString("user_id"))));
    }
}
