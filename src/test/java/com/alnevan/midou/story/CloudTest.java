/*
 * Tests the cloud collection screen. openCloud collects one story and one album through the stub
 * API, then opens the cloud list from the story tab; its rows are a header at 0, the album at 1
 * and the story at 2. The tests play a story, queue downloads for the device, and share a story
 * and an album to the circle. They also create an album with a cropped cover, move a story into
 * it, and delete the story and then the album. Row actions go through each row's ··· button and a
 * list dialog picked by menu(item), whose item meanings are noted inline.
 */
package com.alnevan.midou.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alnevan.midou.MenuFunction.activity.myInfoActivity.ImageDialog;
import com.alnevan.midou.MenuFunction.activity.storyActivity.CloudActivity;
import com.alnevan.midou.MenuFunction.activity.storyActivity.CloudShareActivity;
import com.alnevan.midou.MenuFunction.activity.storyActivity.CollectionStoryListActivity;
import com.alnevan.midou.MenuFunction.activity.storyActivity.NewCreatedActivity;
import com.alnevan.midou.MenuFunction.activity.storyActivity.SearchStroyCollectionActivity;
import com.alnevan.midou.MenuFunction.activity.storyActivity.VoiceBroadCastActivity;
import com.alnevan.midou.stub.StoryApi;
import com.example.midou.R;

/** My cloud collection, its albums, sending and sharing from it. */
public class CloudTest extends StoryTestBase {

    /** The user collects a story and an album (as the players and lists do), then opens the cloud. */
    private CloudActivity openCloud(int story, int album) throws Exception {
        String token = server.tokens.get(uid);
        // The story is collected with its id nested in an object keyed by the id plus "id" and the
        // type as the string "0"; the album uses a plain string id and type 2.
        api("POST", "/Story/collect", uid, token, new JSONObject().put("id", new JSONObject().put(story + "id", story)).put("type", "0"));
        api("POST", "/Story/collect", uid, token, new JSONObject().put("id", "" + album).put("type", 2));
        click(storyTab(), R.id.rel_cloun_collection);
        CloudActivity cloud = follow(CloudActivity.class);
        ListView list = cloud.findViewById(R.id.listview);
        waitFor("the cloud", () -> list.getAdapter().getCount() == 3); // header + album + story
        return cloud;
    }

    private static void writeJpeg(File f) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A 40 by 40 bitmap with its default pixels, compressed at quality 90, is enough for a
            // readable JPEG.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static View row(Activity a, int position) {
        ListView list = a.findViewById(R.id.listview);
        return shownRow(list, position);
    }

    private static void menu(int item) {
        // Clicks the item at that index in the most recent alert dialog, which is the menu that a
        // row's ··· button opens.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void playSendAndShareFromTheCloud() throws Exception {
        // Logs in with "706", the same value queue reads as the device whose download list is
        // checked below.
        login("706");
        int story = store.recommend.get(2);
        CloudActivity cloud = openCloud(story, store.albums.keySet().iterator().next());
        // Row 2 is the collected story, so its title is the story's name.
        assertEquals(store.stories.get(story).getString("name"), ((TextView) row(cloud, 2).findViewById(R.id.title)).getText().toString());

        click(row(cloud, 2).findViewById(R.id.item_relative));
        VoiceBroadCastActivity player = follow(VoiceBroadCastActivity.class);
        assertEquals(story + "", player.getIntent().getStringExtra("num"));
        // The collect control is hidden when a story is played from the cloud, since it is
        // collected already.
        assertEquals(View.GONE, player.findViewById(R.id.tv_shoucang).getVisibility());
        waitFor("playing", () -> playing(player));

        click(row(cloud, 2).findViewById(R.id.oval_btn_image));
        menu(3); // 下载
        waitFor("the device's queue", () -> queue("706").length() == 1);
        // One download request lands in the queue, with type "3".
        assertEquals("3", queue("706").getJSONObject(0).getString("type"));

        // two stories of the collected album at once
        click(row(cloud, 1).findViewById(R.id.item_relative));
        CollectionStoryListActivity album = follow(CollectionStoryListActivity.class);
        ListView stories = album.findViewById(R.id.listview);
        waitFor("the album's stories", () -> stories.getAdapter() != null && stories.getAdapter().getCount() == 4);
        // The title button switches the list to selection, so tapping rows 1 and 2 picks two
        // stories that are downloaded together, which brings the queue from 1 to 3.
        click(album, R.id.story_title_btn);
        tapRow(stories, 1);
        tapRow(stories, 2);
        click(album, R.id.download_relative);
        waitFor("the device's queue", () -> queue("706").length() == 3);

        click(row(cloud, 2).findViewById(R.id.oval_btn_image));
        menu(0); // 分享
        CloudShareActivity share = follow(CloudShareActivity.class);
        assertEquals(store.stories.get(story).getString("name"), ((TextView) share.findViewById(R.id.share_title_txt)).getText().toString());
        // The text ends in an emoji written as a surrogate pair; the stored intro below is 睡前听
        // without it.
        type(share, R.id.edit_txt, "睡前听\uD83D\uDE00");
        click(share, R.id.share_txt);
        waitFor("the post", () -> store.posts.stream().anyMatch(p -> uid.equals(p.optString("user_id"))));
        JSONObject post = store.posts.stream().filter(p -> uid.equals(p.optString("user_id"))).findFirst().get();
        assertEquals("睡前听", post.getString("intro"));
        assertEquals(story, post.getInt("detailId"));
        // A post shared from the cloud has fromType "0", unlike the fromType 1 used when the
        // circle test creates posts through the API.
        assertEquals("0", post.getString("fromType"));

        click(row(cloud, 1).findViewById(R.id.oval_btn_image));
        menu(0); // 分享 the album
        CloudShareActivity shareAlbum = follow(CloudShareActivity.class);
        click(shareAlbum, R.id.share_txt);
        waitFor("the album's post", () -> store.posts.stream().filter(p -> uid.equals(p.optString("user_id"))).count() == 2);
        // The album share is the newest post, type "1", and points at the user's first cloud
        // album.
        assertEquals("1", store.posts.get(store.posts.size() - 1).getString("type"));
        assertEquals(store.cloudAlbums.get(uid).get(0).intValue(), store.posts.get(store.posts.size() - 1).getInt("detailId"));
    }

    @Test
    public void createAlbumMoveDeleteStoryDeleteAlbum() throws Exception {
        login(null);
        int story = store.recommend.get(3);
        CloudActivity cloud = openCloud(story, store.albums.keySet().iterator().next());

        click(cloud, R.id.created_btn);
        NewCreatedActivity created = follow(NewCreatedActivity.class);
        // the cover: a picture from the gallery, cropped
        click(created, R.id.phone_img);
        // Item 1 takes the cover from the gallery; the pick result carries the file's URI, and the
        // crop comes next.
        menu(1);
        File picked = new File(created.getCacheDir(), "gallery.jpg");
        writeJpeg(picked);
        Intent pick = shadowOf(created).getNextStartedActivityForResult().intent;
        shadowOf(created).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(created).getNextStartedActivityForResult().intent;
        writeJpeg(new File(ImageDialog.getCurrentUri().getPath())); // the crop writes the picture there
        // The crop result is an empty intent, since the picture is already at the path written
        // just above.
        shadowOf(created).receiveResult(crop, Activity.RESULT_OK, new Intent());
        type(created, R.id.name_txt, "我的专辑");
        type(created, R.id.intro_txt, "晚上听");
        click(created, R.id.finishBtn);
        waitFor("the new album", created::isFinishing);
        List<Integer> mine = store.cloudAlbums.get(uid);
        // The new album is the last in this user's cloud albums.
        int album = mine.get(mine.size() - 1);
        assertEquals("我的专辑", store.albums.get(album).getString("title"));
        String cover = store.albums.get(album).getString("cover");
        // The cover's file name is taken after the last slash of its URL, and the upload must be
        // over 100 bytes.
        assertTrue(server.files.get(cover.substring(cover.lastIndexOf('/') + 1)).length > 100);

        InstrumentationRegistry.getInstrumentation().callActivityOnResume(cloud);
        ListView list = cloud.findViewById(R.id.listview);
        // With the new album the cloud shows four rows: the header, two albums and the story at 3.
        waitFor("the cloud again", () -> list.getAdapter().getCount() == 4);
        click(row(cloud, 3).findViewById(R.id.oval_btn_image));
        menu(2); // 移动
        SearchStroyCollectionActivity move = follow(SearchStroyCollectionActivity.class);
        ListView albums = move.findViewById(R.id.lv);
        // The move screen lists three rows, and row 2 is clicked as the new album, as the check
        // below requires.
        waitFor("the albums", () -> albums.getAdapter() != null && albums.getAdapter().getCount() == 3);
        click(shownRow(albums, 2).findViewById(R.id.item_relative));
        waitFor("the move", move::isFinishing);
        assertTrue(store.albumStories.get(album).contains(story));
        // A move takes the story out of the loose cloud stories as well as adding it to the album.
        assertFalse(store.cloudStories.get(uid).contains(story));

        InstrumentationRegistry.getInstrumentation().callActivityOnResume(cloud);
        // After the move the cloud is back to three rows, and row 2 is now the new album.
        waitFor("the cloud again", () -> list.getAdapter().getCount() == 3);
        click(row(cloud, 2).findViewById(R.id.item_relative));
        CollectionStoryListActivity inAlbum = follow(CollectionStoryListActivity.class);
        ListView stories = inAlbum.findViewById(R.id.listview);
        waitFor("the album's stories", () -> stories.getAdapter() != null && stories.getAdapter().getCount() == 3); // header, story, footer
        View first = shownRow(stories, 1);
        assertEquals(store.stories.get(story).getString("name"), ((TextView) first.findViewById(R.id.content_txt)).getText().toString());
        click(first.findViewById(R.id.oval_btn_image)); // ··· opens the row's actions
        // Time is advanced before the delete click, so the actions the ··· button reveals are
        // shown when it lands.
        advance(300);
        click(first.findViewById(R.id.cloud_relative)); // 删除
        // The btn_cancel view in this confirm dialog is the one that confirms the delete.
        click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(R.id.btn_cancel));
        waitFor("the story deleted", () -> store.albumStories.get(album).isEmpty());

        click(row(cloud, 2).findViewById(R.id.oval_btn_image));
        menu(1); // 删除
        // Item 1 on an album row deletes it, once the positive button confirms.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor("the album deleted", () -> !store.cloudAlbums.get(uid).contains(album));
    }
}
