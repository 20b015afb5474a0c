/*
 * Robolectric tests that drive the circle tab and the screens it opens, checking the feed,
 * creating and editing posts, the picture pager, the post page, delete, report and share. Other
 * users' posts are seeded straight through the server with api calls, and results are checked in
 * several places: the feed adapter, dialogs and toasts, and the static CircleApi lists. Those
 * lists are cleared before every test. circleTab must run first in most tests, because it sets the
 * shared fields me and tab that later steps and server handlers read.
 */
package com.alnevan.midou.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.MenuFunction.activity.MainActivity;
import com.alnevan.midou.MenuFunction.activity.SelectedActivity;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.MidouContactsActivity2;
import com.alnevan.midou.MenuFunction.activity.midouActivity.MidouMyVoiceActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.VideoWebViewActivity2;
import com.alnevan.midou.MenuFunction.activity.midouActivity.SelectChannleActivity;
import com.alnevan.midou.MenuFunction.activity.midouCircleActivity.CreateActivity;
import com.alnevan.midou.MenuFunction.activity.midouCircleActivity.ImagePagerActivity;
import com.alnevan.midou.MenuFunction.activity.midouCircleActivity.ReportMIdouCircleActiviyt;
import com.alnevan.midou.MenuFunction.activity.midouCircleActivity.VideoWebViewActivity;
import com.alnevan.midou.MenuFunction.activity.midouCircleActivity.MiDouCircleActivity;
import com.alnevan.midou.MenuFunction.bean.midouCircle.MiDouCircleData;
import com.alnevan.midou.stub.CircleApi;
import com.alnevan.midou.untils.SharedPreUtil;
import com.example.midou.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** The circle tab: the feed, posting, the post's pictures and page, delete/report/share. */
public class CircleTest extends CircleTestBase {

    /**
     * Controller of the circle tab built by circleTab. Tests call tab.pause().resume() after a
     * post is saved on another screen, so the feed reloads and the new row can be awaited.
     */
    protected ActivityController<MiDouCircleActivity> tab;
    /**
     * me[0] is used as the user id: it keys server.tokens and is matched against r.uid. Both
     * entries are passed to api as credentials. It is null until circleTab runs, which is why the
     * failing-feed handler checks it.
     */
    protected String[] me;

    /** Each test starts from an empty circle. */
    @Before
    public void emptyCircle() {
        // The lists are static, so without clearing them, counts such as getCount() == 1 or
        // voices.isEmpty() would depend on the tests that ran before.
        CircleApi.posts.clear();
        CircleApi.voices.clear();
    }

    /** me: a new user with a bound device, logged in from the app's start, on the circle tab. */
    protected MiDouCircleActivity circleTab() throws Exception {
        // me is assigned before the tab is built. A server handler that compares me[0] with the
        // request's uid therefore already sees this user when the tab asks for its first page
        // during setup().
        me = logInWithDevice("小明");
        // 主界面的标签由宿主打开
        tab = Robolectric.buildActivity(MiDouCircleActivity.class,
                shadowOf(shadowOf(main.getTabHost()).getSpecByTag("circle")).getContentAsIntent()).setup();
        // setup() has created, started and resumed the activity, but the feed request may still be
        // pending, so callers wait on the adapter before touching rows.
        return tab.get();
    }


    /** Another user posts: text and one voice. */
    protected static String post(String[] user, String text) throws Exception {
        // The circle-feed tests send isCircle 1, while the voice-list tests send 0. The config
        // entry url0 points the post's voice at a file served by the test server.
        JSONObject r = api("POST", "/preservedVoices/create", user[0], user[1], new JSONObject().put("description", text)
                .put("isCircle", 1).put("deviceId", "1").put("config", new JSONObject().put("url0", server.url() + "/files/v.amr")));
        // The server answers with the new post's id under datas.id.
        return r.getJSONObject("datas").getString("id");
    }

    protected static ListView list(MiDouCircleActivity a) {
        // PullToRefreshListView wraps the real ListView. Adapters, header counts and rows are read
        // from the inner view, while pull() is given the wrapper so its own touch handling sees
        // the gesture.
        return ((PullToRefreshListView) a.findViewById(R.id.midou_circle_list)).getRefreshableView();
    }

    /** A finger pulls the list down (dy > 0) or up (dy < 0) and lets go. */
    protected static void pull(View v, float dy) {
        // All four events share downTime t, and their event times step 10 ms apart, so they form
        // one gesture.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        // Moving halfway first gives two move events. With dy = 600 the finger goes 400 → 700 →
        // 1000; with dy = -600 it goes 400 → 100 → -200.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 400 + dy / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 400 + dy, 0));
        // The pull-to-refresh view decides between refresh and load-more when the finger lifts, so
        // ACTION_UP is sent at the final position.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 400 + dy, 0));
    }





    @Test
    public void postNeedsABoundDevice() throws Exception {
        // This user logs in without binding a device, which is the case the refusal dialog is
        // about.
        MiDouCircleActivity circle = tab(newUserLoggedIn("小刚", "pw1234"), "circle");
        // Waiting for the adapter makes sure the first feed load has finished before the post
        // button is pressed.
        waitFor("feed", () -> list(circle).getAdapter() != null);
        click(circle, R.id.midou_circle_phone);
        awaitDialog("您还没有购买咪豆，暂不能发布信息！");
    }

    @Test
    public void anEmptyPostIsRefused() throws Exception {
        MiDouCircleActivity circle = circleTab();
        waitFor("feed", () -> list(circle).getAdapter() != null);
        click(circle, R.id.midou_circle_phone);
        // The latest dialog is the chooser opened by midou_circle_phone. created_img leads to
        // CreateActivity, while selected_img (used in editMyVoicePostAndShareOne) leads to
        // SelectedActivity.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.created_img));
        CreateActivity create = follow(CreateActivity.class);
        click(create, R.id.save);
        awaitDialog("请添加留声或上传照片");
        // Saving with neither a voice nor a picture must send nothing to the server.
        assertTrue(CircleApi.voices.isEmpty());
    }

    @Test
    public void anExpiredLoginOnTheFeedGoesToLogin() throws Exception {
        MiDouCircleActivity circle = circleTab();
        waitFor("feed", () -> list(circle).getAdapter() != null);
        // Replacing the server's token for me[0] makes the token the app holds stale, as when
        // another phone logs in with the same account.
        server.tokens.put(me[0], "another phone logged in");
        // A pull-down refresh makes the app send a request with the stale token.
        pull(circle.findViewById(R.id.midou_circle_list), 600);
        follow(LoginActivity.class);
        // Besides opening the login screen, the app must have removed the stored token.
        assertEquals(null, pref(CommonUtil.TOKEN));
    }

    @Test
    public void postTextAndTwoPictures() throws Exception {
        MiDouCircleActivity circle = circleTab();
        waitFor("feed", () -> list(circle).getAdapter() != null);
        click(circle, R.id.midou_circle_phone);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.created_img));
        CreateActivity create = follow(CreateActivity.class);
        type(create, R.id.intro_txt, "今天去公园");
        GridView grid = create.findViewById(R.id.gridview1);
        // In an empty grid, cell 0 is the add-picture cell, and clicking it starts the gallery for
        // a result.
        click(shownRow(grid, 0));
        Intent gallery = shadowOf(create).getNextStartedActivityForResult().intent;
        Intent picked = new Intent();
        // Two pictures come back in the ClipData, as a multi-select returns them: 40×30 and then
        // 20×10.
        picked.setClipData(ClipData.newRawUri("", picture(40, 30)));
        picked.getClipData().addItem(new ClipData.Item(picture(20, 10)));
        shadowOf(create).receiveResult(gallery, Activity.RESULT_OK, picked);
        // Three cells are the two picked pictures plus the add-picture cell.
        assertEquals(3, grid.getAdapter().getCount());
        click(create, R.id.save);
        waitFor("saved", create::isFinishing);
        // Resuming the tab makes it reload. advance(600) lets any delayed list update run before
        // the count is awaited.
        tab.pause().resume();
        advance(600);
        waitFor("the post in the feed", () -> list(circle).getAdapter().getCount() == 1);
        MiDouCircleData row = (MiDouCircleData) list(circle).getAdapter().getItem(0);
        assertEquals("今天去公园", row.getDescription());
        assertEquals(2, row.getPicImg().length());
        // Stripping everything up to the last slash leaves the file name, which must be a key of
        // server.files, proving the second picture was uploaded.
        assertTrue(server.files.containsKey(row.getPicImg().getJSONObject(1).getString("url").replaceAll(".*/", "")));
    }

    /** A post with pictures, through the server's API as the app sends it. */
    protected static String postPictures(String[] user, String text, int count) throws Exception {
        JSONObject imgs = new JSONObject();
        for (int i = 0; i < count; i++) {
            // picture returns a Uri to a file on disk, and its bytes are read and base64-encoded.
            // Widths of 10 + i keep the picture files distinct.
            byte[] png = java.nio.file.Files.readAllBytes(new File(picture(10 + i, 10).getPath()).toPath());
            // Pictures go under keys l0, l1, … in the imgs object, each with its size and
            // extension.
            imgs.put("l" + i, new JSONObject().put("img", java.util.Base64.getEncoder().encodeToString(png))
                    .put("width", 10).put("height", 10).put("extension", "png"));
        }
        return api("POST", "/preservedVoices/create", user[0], user[1], new JSONObject().put("description", text)
                .put("isCircle", 1).put("deviceId", "1").put("imgs", imgs)).getJSONObject("datas").getString("id");
    }

    /** The feed's row for the item at that position, freshly bound. */
    protected static View row(MiDouCircleActivity circle, int position) {
        ListView list = list(circle);
        // Header views come before the data rows, so position 0 here is the first post, not the
        // first header.
        return shownRow(list, position + list.getHeaderViewsCount());
    }



    @Test
    public void theTypedTextOutlivesARotation() throws Exception {
        MiDouCircleActivity circle = circleTab();
        waitFor("feed", () -> list(circle).getAdapter() != null);
        click(circle, R.id.midou_circle_phone);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.created_img));
        // followScreen returns the controller rather than the activity, so the test can recreate
        // it.
        ActivityController<CreateActivity> screen = followScreen(CreateActivity.class);
        type(screen.get(), R.id.intro_txt, "今天去公园");
        // recreate() destroys the activity and builds a new one as a configuration change does, so
        // the typed text must come back through saved state.
        screen.recreate();
        assertEquals("今天去公园", ((TextView) screen.get().findViewById(R.id.intro_txt)).getText().toString());
    }

    @Test
    public void pullingUpBeforeTheFirstPageCameIn() throws Exception {
        // the first page fails for this user (as on a lost network)
        server.on("*", "/midouCircle/index/", r -> {
            // Only this user's feed requests fail. Every other request, including those made
            // before circleTab sets me, is handed on unchanged by server.passOn.
            if (me != null && me[0].equals(r.uid)) {
                throw new java.io.IOException("no network");
            }
            return server.passOn(r, CircleTest.class);
        });
        MiDouCircleActivity circle = circleTab();
        // The failed first page is reported in a dialog whose text contains the network-fault
        // wording.
        waitFor("the failure shown", () -> dialogText().contains("网络故障"));
        // A pull up while no page is loaded must end with the "no more" toast rather than an
        // error.
        pull(circle.findViewById(R.id.midou_circle_list), -600);
        advance(1000);
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void postWithAVoiceFromAChannel() throws Exception {
        MiDouCircleActivity circle = circleTab();
        // The bound device records a three-byte voice for the family, and the returned JSON's
        // message is the voice URL compared at the end.
        JSONObject voice = CircleApi.deviceSays(server, "" + device, "" + family, new byte[] { 1, 2, 3 }, 3);
        click(circle, R.id.midou_circle_phone);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.created_img));
        CreateActivity create = follow(CreateActivity.class);
        // The image button on the create screen opens the channel chooser.
        click(create, R.id.image);
        SelectChannleActivity channels = follow(SelectChannleActivity.class);
        ListView list = channels.findViewById(R.id.lv_midoulistener_item);
        // Exactly one channel is listed, and position 0 opens its messages.
        waitFor("channels", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        MidouContactsActivity2 messages = follow(MidouContactsActivity2.class);
        ListView msgs = messages.findViewById(R.id.msg_listView);
        waitFor("messages", () -> msgs.getAdapter() != null && msgs.getAdapter().getCount() > msgs.getHeaderViewsCount());
        // Data rows start after the headers, so this checks the first message's box.
        find(shownRow(msgs, msgs.getHeaderViewsCount()), CheckBox.class).setChecked(true);
        // The edit button confirms the selection and finishes the messages screen, sending the
        // choice back toward the create screen.
        click(messages, R.id.edit);
        assertTrue(messages.isFinishing());
        // Idling the main looper delivers the pending result to the create screen before save is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        click(create, R.id.save);
        waitFor("saved", create::isFinishing);
        JSONObject saved = CircleApi.voices.get(CircleApi.voices.size() - 1);
        // The chosen message's URL must be the first entry of the saved post's urlList.
        assertEquals(voice.getString("message"), saved.getJSONArray("urlList").getString(0));
    }

    @Test
    public void editMyVoicePostAndShareOne() throws Exception {
        MiDouCircleActivity circle = circleTab();
        // This voice post (isCircle 0) belongs to me, uses my device and carries one 12×12 picture
        // under l0.
        String id = api("POST", "/preservedVoices/create", me[0], me[1], new JSONObject().put("description", "我的留声")
                .put("isCircle", 0).put("deviceId", "" + device).put("imgs", new JSONObject().put("l0", new JSONObject()
                        .put("img", java.util.Base64.getEncoder().encodeToString(java.nio.file.Files.readAllBytes(
                                new File(picture(12, 12).getPath()).toPath()))).put("extension", "png"))))
                .getJSONObject("datas").getString("id");

        // 咪豆的留声：打开一条，编辑文字，再加一张图
        MidouMyVoiceActivity voices = launch(new Intent(app, MidouMyVoiceActivity.class));
        ListView list = ((PullToRefreshListView) voices.findViewById(R.id.voice_listview)).getRefreshableView();
        waitFor("voice posts", () -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        // Clicking ll_par on a row opens that post's page.
        click(shownRow(list, list.getHeaderViewsCount()).findViewById(R.id.ll_par));
        ActivityController<VideoWebViewActivity2> pageScreen = followScreen(VideoWebViewActivity2.class);
        VideoWebViewActivity2 page = pageScreen.get();
        click(page, R.id.more);
        // Menu item 0 on my own post's page opens it for editing.
        pickItem(0);
        CreateActivity edit = follow(CreateActivity.class);
        assertEquals("我的留声", ((TextView) edit.findViewById(R.id.intro_txt)).getText().toString());
        type(edit, R.id.intro_txt, "改过的留声");
        GridView grid = edit.findViewById(R.id.gridview1);
        // Cell 0 now holds the existing picture, so cell 1 is the add-picture cell.
        click(shownRow(grid, 1));
        Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture(30, 20)));
        click(edit, R.id.save);
        waitFor("edited", () -> dialogText().contains("编辑成功！"));
        JSONObject v = CircleApi.find(CircleApi.voices, id);
        assertEquals("改过的留声", v.getString("description"));
        // The two images are the original one plus the one added in the editor.
        assertEquals(2, v.getJSONArray("imgs").length());

        // 咪豆圈：选我的一条留声分享出去，文字已带上
        pageScreen.pause().stop().destroy();
        click(circle, R.id.midou_circle_phone);
        // selected_img leads to the list of my own voice posts to share into the circle.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.selected_img));
        SelectedActivity selected = follow(SelectedActivity.class);
        ListView mine = ((PullToRefreshListView) selected.findViewById(R.id.voice_listview)).getRefreshableView();
        waitFor("my voice posts", () -> mine.getAdapter() != null && mine.getAdapter().getCount() > mine.getHeaderViewsCount());
        click(shownRow(mine, mine.getHeaderViewsCount()).findViewById(R.id.ll_par));
        CreateActivity share = follow(CreateActivity.class);
        // Picking the post prefills the create screen with its edited text.
        assertEquals("改过的留声", ((TextView) share.findViewById(R.id.intro_txt)).getText().toString());
        click(share, R.id.save);
        waitFor("shared", share::isFinishing);
        tab.pause().resume();
        advance(600);
        waitFor("in the feed", () -> list(circle).getAdapter().getCount() == 1);
        assertEquals("改过的留声", ((MiDouCircleData) list(circle).getAdapter().getItem(0)).getDescription());
    }

    @Test
    public void pullingUpPastMyLastVoicePostAddsNoCopies() throws Exception {
        circleTab();
        String[] other = otherUser("小红");
        // Her post uses the next device id, while mine uses my device, so the selected list should
        // hold only mine.
        api("POST", "/preservedVoices/create", other[0], other[1], new JSONObject().put("description", "她的留声")
                .put("isCircle", 0).put("deviceId", "" + (device + 1)).put("config", new JSONObject().put("url0", server.url() + "/files/v.amr")));
        api("POST", "/preservedVoices/create", me[0], me[1], new JSONObject().put("description", "我的留声")
                .put("isCircle", 0).put("deviceId", "" + device).put("config", new JSONObject().put("url0", server.url() + "/files/v.amr")));
        SelectedActivity selected = launch(new Intent(app, SelectedActivity.class));
        View ptr = selected.findViewById(R.id.voice_listview);
        ListView mine = ((PullToRefreshListView) ptr).getRefreshableView();
        // Exactly one data row past the headers: her post is not listed.
        waitFor("my voice post", () -> mine.getAdapter() != null && mine.getAdapter().getCount() == mine.getHeaderViewsCount() + 1);
        advance(1000);
        // 上拉：没有更多了，再要的第一页也只有我的那一条
        pull(ptr, -600);
        advance(1000);
        // Waiting until the server has no request in progress and answered over 300 ms ago ensures
        // the load-more reply has been applied before counting.
        waitFor("answered", () -> server.busy.get() == 0 && System.currentTimeMillis() - server.lastAnswer > 300);
        advance(1000);
        // Still one data row, so loading more did not append a copy of my post.
        assertEquals(mine.getHeaderViewsCount() + 1, mine.getAdapter().getCount());
    }

    @Test
    public void openPicturesAndThePage() throws Exception {
        // Three pictures are posted by another user before the tab opens, so the first page
        // already holds the post.
        postPictures(otherUser("小红"), "三张", 3);
        MiDouCircleActivity circle = circleTab();
        waitFor("feed", () -> list(circle).getAdapter() != null && list(circle).getAdapter().getCount() == 1);
        MiDouCircleData post = (MiDouCircleData) list(circle).getAdapter().getItem(0);
        GridView grid = row(circle, 0).findViewById(R.id.pic_gridview);
        grid.performItemClick(null, 0, 0);
        ImagePagerActivity pager = follow(ImagePagerActivity.class);
        // The pager receives the URL list and a start index. The URL at that index must be picture
        // 2 of the post.
        String[] urls = pager.getIntent().getStringArrayExtra("image_urls");
        // 第一格显示的是最后一张
        assertEquals(post.getPicImg().getJSONObject(2).getString("url"), urls[pager.getIntent().getIntExtra("image_index", -1)]);
        assertEquals("1/3", ((TextView) pager.findViewById(R.id.indicator)).getText().toString());

        click(row(circle, 0).findViewById(R.id.ll_par));
        VideoWebViewActivity page = follow(VideoWebViewActivity.class);
        // The post page's WebView loads the post's share URL.
        assertEquals(post.getShareUrl(), shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl());
        // The share page is a file on the test server, named by the URL's last segment, and its
        // HTML contains the post text.
        assertTrue(new String(server.files.get(post.getShareUrl().replaceAll(".*/", "")), "UTF-8").contains("三张"));
    }

    @Test
    public void deleteMineReportAndShareAnothers() throws Exception {
        postPictures(otherUser("小红"), "别人的", 1);
        MiDouCircleActivity circle = circleTab();
        waitFor("feed", () -> list(circle).getAdapter() != null && list(circle).getAdapter().getCount() == 1);
        // 我也发了一条（在别处），下拉刷新
        postPictures(me, "我的", 1);
        pull(circle.findViewById(R.id.midou_circle_list), 600);
        waitFor("refreshed", () -> list(circle).getAdapter() != null && list(circle).getAdapter().getCount() == 2);
        advance(800); // the list shows the new page 800 ms after the pull
        // The test relies on the newer post, mine, being first and hers second.
        String mine = ((MiDouCircleData) list(circle).getAdapter().getItem(0)).getId();
        String other = ((MiDouCircleData) list(circle).getAdapter().getItem(1)).getId();

        // On my own post, item 0 of the row menu is delete. Clicking btn_cancel in the following
        // dialog is what carries out the deletion.
        click(row(circle, 0).findViewById(R.id.down));
        pickItem(0);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel));
        waitFor("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list(circle).getAdapter().getCount());
        // find returns null once the id is gone from the server's posts.
        assertTrue(CircleApi.find(CircleApi.posts, mine) == null);

        // Row 0 is now her post, and item 0 of the same menu on it opens the report screen.
        click(row(circle, 0).findViewById(R.id.down));
        pickItem(0);
        ReportMIdouCircleActiviyt report = follow(ReportMIdouCircleActiviyt.class);
        click(report, R.id.submit_txt);
        // An empty report is refused with a toast before anything is sent.
        assertEquals("举报信息不能为空", ShadowToast.getTextOfLatestToast());
        type(report, R.id.edit_txt, "广告");
        click(report, R.id.submit_txt);
        waitFor("reported", report::isFinishing);
        JSONObject sent = CircleApi.reports.get(CircleApi.reports.size() - 1);
        // The report names her post by detail_id and carries the typed text as content.
        assertEquals(other, sent.getString("detail_id"));
        assertEquals("广告", sent.getString("content"));

        click(row(circle, 0).findViewById(R.id.down));
        // Item 1 shares her post into my circle, confirmed again with btn_cancel. The server then
        // stores a copy with my user_id and her description.
        pickItem(1);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel));
        waitFor("shared", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject copy = CircleApi.posts.get(CircleApi.posts.size() - 1);
        assertEquals(me[0], copy.getString("user_id"));
        assertEquals("别人的", copy.getString("description"));
    }

    @Test
    public void shareToMoreReachesWeChat() throws Exception {
        postPictures(otherUser("小红"), "分享我", 1);
        MiDouCircleActivity circle = circleTab();
        waitFor("feed", () -> list(circle).getAdapter() != null && list(circle).getAdapter().getCount() == 1);
        MiDouCircleData post = (MiDouCircleData) list(circle).getAdapter().getItem(0);
        click(row(circle, 0).findViewById(R.id.down));
        // Item 2 opens the dialog listing outside share targets.
        pickItem(2);
        // The WeChat request this click sends will sit at index before in sentReqs.
        int before = WXAPIFactory.sentReqs.size();
        TextView friends = null;
        // Finds the touchable text view labelled 微信好友. If several match, the last one wins, and if
        // none match, friends stays null.
        for (View v : ShadowDialog.getLatestDialog().getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && "微信好友".contentEquals(((TextView) v).getText())) {
                friends = (TextView) v;
            }
        }
        click(friends);
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentReqs.get(before);
        // The request sent to WeChat carries the post's share URL as its webpage URL.
        assertEquals(post.getShareUrl(), req.message.mediaObject.webpageUrl);
    }

    @Test
    public void feedShowsTwentyAPageAndPullsMore() throws Exception {
        String[] other = otherUser("小红");
        // 25 posts with a page size of 20 give 20 rows on page 1 and 5 more on page 2.
        for (int i = 0; i < 25; i++) {
            post(other, "第" + i + "条");
        }
        MiDouCircleActivity circle = circleTab();
        ListView list = list(circle);
        waitFor("page 1", () -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
        View ptr = circle.findViewById(R.id.midou_circle_list);
        // Scrolling to the last row puts the list at its end, so the pull up loads more.
        // advance(100) lets the scroll settle first.
        list.setSelection(19);
        advance(100);
        pull(ptr, -600);
        waitFor("page 2", () -> list.getAdapter().getCount() == 25);
        advance(1000);
        list.setSelection(24);
        advance(100);
        pull(ptr, -600);
        advance(1000);
        // A third page is empty, so pulling up past row 25 shows the "no more" toast.
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
        // 下拉刷新回到第 1 页，再上拉又是第 2 页
        list.setSelection(0);
        advance(100);
        pull(ptr, 600);
        // Refresh drops page 2 and shows only the first 20 again.
        waitFor("refresh", () -> list.getAdapter().getCount() == 20);
        advance(1000);
        list.setSelection(19);
        advance(100);
        pull(ptr, -600);
        // After a refresh the next pull up fetches page 2 again, bringing back the five extra
        // rows.
        waitFor("page 2 again", () -> list.getAdapter().getCount() == 25);
    }
}
