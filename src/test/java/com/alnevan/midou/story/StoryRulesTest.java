/*
 * Checks two rules of the story screens. A new cloud album needs a name of at most 10 characters;
 * the empty name gives a toast, the long name gives a dialog, and no album is created. A login
 * whose token the server no longer knows is logged out from the story tab, which clears the stored
 * token and user id.
 */
package com.alnevan.midou.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.widget.TextView;

import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.MenuFunction.activity.storyActivity.CloudActivity;
import com.alnevan.midou.MenuFunction.activity.storyActivity.NewCreatedActivity;
import com.alnevan.midou.untils.SharedPreUtil;
import com.example.midou.R;

/** The rules the story screens rest on: an album's name, an expired login. */
public class StoryRulesTest extends StoryTestBase {

    @Test
    public void albumNameIsNeededAndAtMostTenLong() throws Exception {
        login(null);
        click(storyTab(), R.id.rel_cloun_collection);
        click(follow(CloudActivity.class), R.id.created_btn);
        NewCreatedActivity created = follow(NewCreatedActivity.class);
        // An empty name is refused with a toast before anything is sent.
        click(created, R.id.finishBtn);
        assertEquals("请输入故事集名称", ShadowToast.getTextOfLatestToast());
        // Eleven characters, one over the limit of 10, so a dialog appears and the store still
        // holds no album for this user.
        type(created, R.id.name_txt, "一二三四五六七八九十一");
        click(created, R.id.finishBtn);
        assertEquals("您输入的故事集名称超过10个字符了",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
        assertEquals(0, store.cloudAlbums.get(uid).size());
    }

    @Test
    public void expiredLoginOnTheStoryTabLogsOut() throws Exception {
        login(null);
        // Removing the token on the server makes the story tab's next request meet an expired
        // login.
        server.tokens.remove(uid);
        storyTab();
        // The logout marks "nologin" with "24" and clears the saved token and user id.
        waitFor("the logout", () -> "24".equals(SharedPreUtil.getString(app, "nologin", null)));
        assertNull(SharedPreUtil.getString(app, CommonUtil.TOKEN, null));
        assertNull(SharedPreUtil.getString(app, CommonUtil.USER_ID, null));
    }
}
