/*
 * Tests the story circle list. Another user seeds 25 posts and this user one more through the stub
 * API; the list is then opened from the story tab and its paging of twenty is checked. The rows
 * then open a shared story and a shared album, and a player's buffering bar is checked. One post
 * is collected and reported, and the user's own post is deleted. Pulls are simulated by calling
 * PullToRefreshBase's startRefreshing through reflection. Private fields of the player are reached
 * the same way. rows waits for exact row counts.
 */
package com.alnevan.midou.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.alnevan.midou.MenuFunction.activity.midouCircleActivity.ReportStoryActivity;
import com.alnevan.midou.MenuFunction.activity.storyActivity.StoryShareActivity;
import com.alnevan.midou.MenuFunction.activity.storyActivity.StoryTitleActivityShare;
import com.alnevan.midou.MenuFunction.activity.storyActivity.VoiceBroadCastActivity4Share;
import com.alnevan.midou.MenuFunction.activity.storyActivity.VoiceBroadCastActivity5Share;
import com.alnevan.midou.stub.CircleApi;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.example.midou.R;

/** The story circle, twenty a page; open, collect, delete and report posts. */
public class CircleTest extends StoryTestBase {

    /** A pull-down (header) or pull-up (footer) let go past the threshold. */
    private static void pull(PullToRefreshListView v, boolean up) {
        // Pull-up refreshes through the "footer" field and pull-down through "header"; the
        // parameter type for the reflective call is the field value's runtime class.
        Object l = ReflectionHelpers.getField(v, up ? "footer" : "header");
        ReflectionHelpers.callInstanceMethod(PullToRefreshBase.class, v, "startRefreshing", ClassParameter.from(l.getClass(), l));
    }

    private static ListView dialogList(View v) {
        // A depth-first search of the view tree that returns the first ListView found, or null if
        // there is none; it finds the list inside a dialog's decor view.
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = dialogList(((ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    private static int rows(ListView list, int n) {
        // Waits for exactly n rows, not at least n, and returns n.
        waitFor(n + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == n);
        return n;
    }

    @Test
    public void pagesOpenCollectDeleteReport() throws Exception {
        String[] other = signUp(newPhone(), "小红", "123456");
        int album = store.albums.keySet().iterator().next();
        int story = store.week.get(3);
        for (int i = 0; i < 25; i++) {
            api("POST", "/storyCircle/create", other[0], other[1], new JSONObject().put("intro", "第" + i + "条")
                    .put("type", i % 2).put("fromType", 1).put("detailId", i % 2 == 0 ? story : album));
        }
        login(null);
        // The own post comes last, making 26 in all; the list shows it first, then post 24 (a
        // story) and post 23 (an album).
        api("POST", "/storyCircle/create", uid, server.tokens.get(uid), new JSONObject().put("intro", "我的")
                .put("type", 0).put("fromType", 1).put("detailId", story));
        click(storyTab(), R.id.storyShare);
        StoryShareActivity circle = follow(StoryShareActivity.class);
        PullToRefreshListView ptr = circle.findViewById(R.id.story_share_list);
        ListView list = ptr.getRefreshableView();
        // The first page holds 20 rows; pulling up adds the remaining 6, and pulling down reloads
        // back to the first page's 20.
        rows(list, 20);
        pull(ptr, true);
        rows(list, 26);
        pull(ptr, false);
        rows(list, 20);
        pull(ptr, true);
        rows(list, 26);

        // a shared story, a shared album
        click(shownRow(list, 1).findViewById(R.id.rl));
        // Row 1 is post 24, a shared story; the player gets the story id as the string extra
        // "num".
        assertEquals(story + "", follow(VoiceBroadCastActivity5Share.class).getIntent().getStringExtra("num"));
        click(shownRow(list, 2).findViewById(R.id.rl));
        ListView stories = follow(StoryTitleActivityShare.class).findViewById(R.id.listview);
        rows(stories, 2);
        tapRow(stories, 1);
        VoiceBroadCastActivity4Share shared = follow(VoiceBroadCastActivity4Share.class);
        // Row 1 of the album's list must open the story at index 1 of that album.
        assertEquals(store.albumStories.get(album).get(1) + "", shared.getIntent().getStringExtra("num"));
        // a stream of unknown length (duration 0) buffers: the bar takes the percent
        waitFor("playing", () -> playing(shared));
        Object voice = ReflectionHelpers.getField(shared, "playVoice");
        MediaPlayer mp = ReflectionHelpers.getField(voice, "mediaPlayer");
        // The shadow's duration is set to 0, and the listener is then called directly with 50
        // percent.
        shadowOf(mp).getMediaInfo().duration = 0;
        ((MediaPlayer.OnBufferingUpdateListener) voice).onBufferingUpdate(mp, 50);
        assertEquals(50, ((SeekBar) ReflectionHelpers.getField(voice, "seekBar")).getSecondaryProgress());

        // collect another's post
        View row = shownRow(list, 2);
        click(row.findViewById(R.id.cloud_txt));
        String post = "" + store.posts.get(23).getInt("id");
        awaitDialog("已收藏！");
        // The server records this user as the post's collector and adds one album to the user's
        // cloud.
        assertTrue(store.postCollectors.get(post).contains(uid));
        assertTrue(store.cloudAlbums.get(uid).size() == 1);

        // report another's post
        click(row.findViewById(R.id.rl_down));
        // The row's menu dialog holds a list; item 0 on another user's post opens the report
        // screen.
        dialogList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 0, 0);
        ReportStoryActivity report = follow(ReportStoryActivity.class);
        type(report, R.id.edit_txt, "不合适");
        click(report, R.id.submit_txt);
        // The report is found by matching its detail_id to the reported post's id.
        waitFor("the report", () -> CircleApi.reports.stream().anyMatch(r -> post.equals(r.optString("detail_id"))));

        // delete my own post
        click(shownRow(list, 0).findViewById(R.id.rl_down));
        // On the user's own post, item 0 of the menu leads to a confirm dialog instead, and its
        // btn_cancel view confirms the delete.
        dialogList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 0, 0);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_cancel));
        // Deleting the only own post leaves no post with this user's id.
        waitFor("my post deleted", () -> store.posts.stream().noneMatch(p -> uid.equals(p.optString("user_id"))));
    }
}
