package com.alnevan.midou.story;

import static org.robolectric.Shadows.shadowOf;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.alnevan.midou.AppTestBase;
import com.alnevan.midou.MenuFunction.activity.MainActivity;
import com.alnevan.midou.MenuFunction.activity.storyActivity.NewStoryActivity;
import com.alnevan.midou.stub.StoryApi;

/** Logs in from the login screen, opens the story tab of the main screen; the players' audio. */
public abstract class StoryTestBase extends AppTestBase {

    protected static StoryApi store = StoryApi.last;
    protected String uid;
    protected MainActivity main;

    @Before
    public void audio() {
        // the story tab keeps its grids' adapters in static fields: a new process starts without them
        ReflectionHelpers.setStaticField(NewStoryActivity.class, "mWeekPic", null);
        ReflectionHelpers.setStaticField(NewStoryActivity.class, "mXiaobainadapter", null);
        // the stand-in's WAV files last 200 ms; the players stream them by URL
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(20000, 0));
    }

    /** A new user (with a bound device when deviceId is given) starts the app and logs in; the main screen opens. */
    protected MainActivity login(String deviceId) throws Exception {
        String phone = newPhone();
        uid = signUp(phone, "小明", "123456")[0];
        if (deviceId != null) {
            server.users.get(uid).getJSONArray("deviceList").put(new JSONObject().put("deviceId", deviceId)
                    .put("nickName", "豆豆").put("deviceAvatar", "").put("custodyType", "1").put("birthday", "")
                    .put("channelInfoId", "9" + deviceId).put("versionTitle", "").put("deviceType", "1")
                    .put("deviceVersion", "").put("powerSaving", "0").put("buildDevice", 1));
        }
        main = logIn(toLogin(), phone, "123456");
        return main;
    }

    /** The story tab: the main screen's TabHost hosts it as a child activity. */
    protected NewStoryActivity storyTab() {
        Intent i = shadowOf(shadowOf(main.getTabHost()).getSpecByTag("story")).getContentAsIntent();
        ActivityController<NewStoryActivity> c = Robolectric.buildActivity(NewStoryActivity.class, i);
        shadowOf(c.get()).setParent(main);
        return c.setup().get();
    }

    /** Taps a row of a list or grid as the user does. */
    protected static void tapRow(AdapterView<?> list, int position) {
        ListAdapter a = (ListAdapter) list.getAdapter();
        View row = a.getView(position, null, list);
        list.performItemClick(row, position, a.getItemId(position));
    }

    /**
     * As the base's, and a player screen is followed until its timer's first tick: that tick closes
     * the loading dialog from the timer's thread, which must not cross the next screen's dialog.
     */
    @Override
    protected <T extends Activity> T follow(Class<T> cls) {
        T a = super.follow(cls);
        if (cls.getSimpleName().startsWith("VoiceBroadCast") || cls.getSimpleName().startsWith("ToPlayer")) {
            waitFor("the player's first tick", () -> (int) ReflectionHelpers.getField(a, "first") == 1);
        }
        return a;
    }

    /** Whether a player screen's MediaPlayer is playing. */
    protected static boolean playing(Activity player) {
        Object voice = ReflectionHelpers.getField(player, "playVoice");
        MediaPlayer mp = voice == null ? null : ReflectionHelpers.getField(voice, "mediaPlayer");
        return mp != null && mp.isPlaying();
    }

    /** A field of a stand-in story as the app receives it. */
    protected static String story(int id, String field) throws Exception {
        return store.stories.get(id).getString(field).replace("@here@", server.url());
    }

    protected static JSONArray queue(String deviceId) {
        return new JSONArray(StoryApi.deviceQueue.getOrDefault(deviceId, java.util.Collections.emptyList()));
    }
}
