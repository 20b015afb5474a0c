/*
 * Drives the app's "me" area end to end under Robolectric, with each test signing up a fresh
 * account on the stub server, logging in from the start screen and opening the me tab through
 * meTab. From there the tests click through real screens. They check the result in three places:
 * on-screen text, shared preferences read through pref, and the stub server's users, files and
 * feedback records. Results that one screen hands back to another are replayed by hand with
 * shadowOf(...).receiveResult. resume re-runs onResume for screens that only refresh then. JUnit
 * makes a new instance per test, so PHONE differs per test, and uid exists only after meTab, so
 * user() and notice need meTab or personScreen first.
 */
package com.alnevan.midou.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alnevan.midou.AppTestBase;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.MenuFunction.activity.MainActivity;
import com.alnevan.midou.MenuFunction.activity.NextActivity;
import com.alnevan.midou.MenuFunction.activity.XiuActivity;
import com.alnevan.midou.MenuFunction.activity.ModifyPasswordActivity;
import com.alnevan.midou.MenuFunction.activity.myInfoActivity.AboutMidouActivity;
import com.alnevan.midou.MenuFunction.activity.myInfoActivity.AboutMidouDetailActivity;
import com.alnevan.midou.MenuFunction.activity.myInfoActivity.AccountSafetyActivity;
import com.alnevan.midou.MenuFunction.activity.myInfoActivity.CityActivity;
import com.alnevan.midou.MenuFunction.activity.myInfoActivity.FeedBackActivity;
import com.alnevan.midou.MenuFunction.activity.myInfoActivity.HelpDetailActivity;
import com.alnevan.midou.MenuFunction.activity.myInfoActivity.HelpPerActivity;
import com.alnevan.midou.MenuFunction.activity.myInfoActivity.ImageDialog;
import com.alnevan.midou.MenuFunction.activity.myInfoActivity.InteractDetailActivity;
import com.alnevan.midou.MenuFunction.activity.myInfoActivity.MiDouCirCollectionActivity;
import com.alnevan.midou.MenuFunction.activity.myInfoActivity.MidouVersionInfoActivity;
import com.alnevan.midou.MenuFunction.activity.myInfoActivity.MipcaActivityCapture;
import com.alnevan.midou.MenuFunction.activity.myInfoActivity.MyInfoActivity;
import com.alnevan.midou.MenuFunction.activity.myInfoActivity.NewActivity;
import com.alnevan.midou.MenuFunction.activity.myInfoActivity.PersonActivity;
import com.alnevan.midou.MenuFunction.activity.myInfoActivity.PersonRemarkActivity;
import com.alnevan.midou.MenuFunction.activity.myInfoActivity.ProvinceActivity;
import com.alnevan.midou.MenuFunction.adapter.myAdapter.ProAdapter;
import com.alnevan.midou.MenuFunction.bean.myBean.ProBean;
import com.alnevan.midou.stub.CircleApi;
import com.alnevan.midou.stub.MeApi;
import com.alnevan.midou.untils.Base64Coder;
import com.alnevan.midou.db.LitePal.po.MessagePo;
import com.example.midou.R;

import org.litepal.crud.DataSupport;

/** The me tab, each test from the app's start: login, the me tab, its rows. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeTest extends AppTestBase {

    /**
     * A field initializer, so each test instance signs up with its own number from newPhone, and
     * accounts from different tests do not collide.
     */
    final String PHONE = newPhone();
    /**
     * Set by meTab from signUp's first element, the same position CircleTest reads as the user id;
     * null until then.
     */
    String uid;

    /** Signs up, logs in from the app's start and opens the me tab of the main screen. */
    MyInfoActivity meTab() {
        uid = signUp(PHONE, "小红", "secret1")[0];
        MainActivity main = logIn(toLogin(), PHONE, "secret1");
        // The login is done only once the phone number preference is stored; opening the tab
        // before that could show a profile not yet saved.
        waitFor("profile", () -> pref(CommonUtil.PHONE_NUMBER) != null);
        return tab(main, "me");
    }

    PersonActivity personScreen() {
        // Builds on meTab, so the account is created and logged in before the person row is
        // clicked.
        click(meTab(), R.id.person_relativelayout);
        return follow(PersonActivity.class);
    }

    static String text(Activity a, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void resume(Activity a) {
        // Calls onResume directly without a pause first; the tests use it to make a screen re-read
        // data that another screen changed.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
    }

    JSONObject user() {
        // The stub server's record for this test's user; null before meTab has set uid.
        return server.users.get(uid);
    }

    /** A JPEG of one colour, as a camera or the gallery would write it. */
    static void writeJpeg(File f, int color) throws Exception {
        // A 300 by 300 bitmap filled with one colour gives a real, decodable JPEG at quality 90;
        // try-with-resources closes the stream so the file is complete before the app reads it.
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void meTabShowsNameAndPersonScreenShowsPhoneAndRegion() {
        MyInfoActivity me = meTab();
        assertEquals("小红", text(me, R.id.myinfo_head_name));
        click(me, R.id.person_relativelayout);
        PersonActivity person = follow(PersonActivity.class);
        assertEquals("小红", text(person, R.id.myinfo_head_name));
        assertEquals(PHONE, text(person, R.id.myinfo_person_phone));
        // No region is given at sign-up, so the address row shows the placeholder 未填写.
        assertEquals("未填写", text(person, R.id.myinfo_person_address));
    }

    @Test
    public void nicknameChangesAndOverTenCharactersIsRefused() throws Exception {
        MyInfoActivity me = meTab();
        click(me, R.id.person_relativelayout);
        PersonActivity person = follow(PersonActivity.class);
        click(person, R.id.person_name_relativelayout);
        PersonRemarkActivity remark = follow(PersonRemarkActivity.class);
        // Eleven characters (一 to 十, then 一 again), one past the ten the test's name allows, so
        // saving must be refused.
        type(remark, R.id.person_remark_edittext, "一二三四五六七八九十一");
        click(remark, R.id.save);
        // The refusal shows a dialog with CommonUtil.noCommit and keeps the edit screen open
        // rather than finishing it.
        awaitDialog(CommonUtil.noCommit);
        assertFalse(remark.isFinishing());

        type(remark, R.id.person_remark_edittext, "小红帽");
        click(remark, R.id.save);
        // The edit screen finishes only after the save, so the server record can be checked right
        // after.
        waitFor("saved", remark::isFinishing);
        assertEquals("小红帽", user().getString("nick_name"));
        // The person screen started the edit screen for a result; its shadow recorded that
        // request, and receiveResult replays the edit screen's code and intent into the person
        // screen's onActivityResult.
        ShadowActivity.IntentForResult asked = shadowOf(person).getNextStartedActivityForResult();
        shadowOf(person).receiveResult(asked.intent, shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
        assertEquals("小红帽", text(person, R.id.myinfo_head_name));
        // The me tab shows the new name only after onResume, which this triggers.
        resume(me);
        assertEquals("小红帽", text(me, R.id.myinfo_head_name));
    }

    /**
     * Picks the avatar's source on a screen that shows it, hands in the picture and the crop; the server keeps
     * it. The camera (item 0) writes where ImageDialog keeps its picture, as the person screen asks.
     */
    void changeAvatar(Activity screen, int item, int color) throws Exception {
        // Kept so the wait below can tell a new avatar from the old one.
        String before = user().getString("avatar");
        click(screen, R.id.myinfo_head_image);
        // The latest alert dialog lists the sources; item 0 is the camera and item 1 the gallery,
        // as the two branches below treat them.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        ShadowActivity.IntentForResult source = shadowOf(screen).getNextStartedActivityForResult();
        if (item == 0) {
            // The camera result carries no data, so the picture is written to the path
            // ImageDialog.getCurrentUri gives, before RESULT_OK with a null intent is reported.
            writeJpeg(new File(ImageDialog.getCurrentUri().getPath()), color);
            shadowOf(screen).receiveResult(source.intent, Activity.RESULT_OK, null);
        } else {
            // The gallery result carries the picked file's URI as its data, which the screen reads
            // instead of the camera path.
            File picked = new File(app.getCacheDir(), "picked.jpg");
            writeJpeg(picked, color);
            shadowOf(screen).receiveResult(source.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        }
        // Each source result makes the screen start a crop request next, whose action is checked
        // before its output is written.
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop's target URI comes from the request's EXTRA_OUTPUT; a 200 by 200 image is
        // written there through the content resolver before RESULT_OK is reported.
        try (OutputStream out = app.getContentResolver().openOutputStream(crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            b.eraseColor(color);
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // Both conditions must hold: the server has a new avatar and the stored AVATAR preference
        // equals it, so the upload and the local save are both done.
        waitFor("new avatar", () -> !user().optString("avatar").equals(before)
                && user().optString("avatar").equals(pref(CommonUtil.AVATAR)));
        // Strips everything up to "/files/" to get the key into server.files; a URL ending in
        // /files/abc.jpg gives abc.jpg.
        String name = user().getString("avatar").replaceAll(".*/files/", "");
        // The uploaded file must have bytes, not just a name.
        assertTrue(server.files.get(name).length > 0);
    }

    @Test
    public void avatarFromTheGalleryAndFromTheCamera() throws Exception {
        PersonActivity person = personScreen();
        changeAvatar(person, 1, Color.RED);
        // The second call's before value is the first call's avatar, so the camera path must also
        // produce a new one.
        changeAvatar(person, 0, Color.BLUE);
    }

    @Test
    public void avatarFromTheMeTabsHeader() throws Exception {
        changeAvatar(meTab(), 1, Color.GREEN);
    }

    @Test
    public void provinceRowOfTheSpareAdapterOpensItsCities() throws Exception {
        // Only logs in and opens the me tab; its return value is not needed here.
        meTab();
        ProBean pro = new ProBean();
        pro.setRegion_code("440000");
        pro.setRegion_name("广东省");
        // Builds a ProAdapter with one province outside any screen and clicks that row's rl_city;
        // getView gets null for both the recycled view and the parent.
        new ProAdapter(new ArrayList<>(Collections.singletonList(pro))).getView(0, null, null).findViewById(R.id.rl_city).performClick();
        CityActivity city = follow(CityActivity.class);
        clickRow(city.findViewById(R.id.lv_city), "深圳市", R.id.tv_city_item, R.id.city_res);
        waitFor("city saved", city::isFinishing);
        // The PROVINCE preference holds the province name that was set on the bean.
        assertEquals("广东省", pref(CommonUtil.PROVINCE));
    }

    @Test
    public void provinceThenCityShowOnThePersonScreen() throws Exception {
        PersonActivity person = personScreen();
        click(person, R.id.select_city);
        ProvinceActivity pro = follow(ProvinceActivity.class);
        clickRow(pro.findViewById(R.id.lv_gr), "广东省", R.id.tv_pro_item, R.id.rl_city);
        CityActivity city = follow(CityActivity.class);
        clickRow(city.findViewById(R.id.lv_city), "深圳市", R.id.tv_city_item, R.id.city_res);
        waitFor("city saved", city::isFinishing);
        // The server keeps the chosen city's code, 440300 for 深圳市, as area.
        assertEquals("440300", user().getString("area"));
        resume(person);
        // After resume the address row joins the province and the city with a single space.
        assertEquals("广东省 深圳市", text(person, R.id.myinfo_person_address));
    }

    /** Waits for the list and clicks the part of the row that shows the text. */
    static void clickRow(ListView lv, String text, int textId, int clickId) {
        // Rows come from a load, so the wait lasts until the adapter exists and has at least one
        // row.
        waitFor("list", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // shownRow gives the rendered row at position i; the text is read from textId and the
            // click goes to clickId, which may be another child, such as rl_city beside
            // tv_pro_item.
            View row = shownRow(lv, i);
            if (((TextView) row.findViewById(textId)).getText().toString().equals(text)) {
                click(row.findViewById(clickId));
                return;
            }
        }
        // No row showing the text is a test failure, not a silent pass.
        throw new AssertionError("no row " + text);
    }

    @Test
    public void myQrCardDecodesToMyPhone() throws Exception {
        MyInfoActivity me = meTab();
        click(me, R.id.myinfo_head_code);
        Dialog card = ShadowDialog.getLatestDialog();
        // The card's image must hold a BitmapDrawable; its bitmap is what is decoded next.
        Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.scan_image)).getDrawable()).getBitmap();
        // The QR content is decoded by MipcaActivityCapture.decode and then Base64-decoded; it
        // must equal "qrcodeIphone:" followed by this test's phone.
        assertEquals("qrcodeIphone:" + PHONE, Base64Coder.decode(MipcaActivityCapture.decode(qr)));
        assertEquals("小红", ((TextView) card.findViewById(R.id.pic_name)).getText().toString());
    }

    /** Switches sound off and vibration on, then vibration off: a pushed notice vibrates only in between. */
    @Test
    public void soundAndVibrationSwitchesAndTheChatFollowsThem() throws Exception {
        MyInfoActivity me = meTab();
        click(me, R.id.new_relativelayout);
        NewActivity sw = follow(NewActivity.class);
        // The defaults before any click are sound on and vibration off.
        assertEquals("true", pref(CommonUtil.PLAY_VOICE));
        assertEquals("false", pref(CommonUtil.SHOCK));
        // Each click flips its own preference, so one click each gives sound off and vibration on.
        click(sw, R.id.rl_voice_btn);
        click(sw, R.id.rl_shock_btn);
        assertEquals("false", pref(CommonUtil.PLAY_VOICE));
        assertEquals("true", pref(CommonUtil.SHOCK));
        online(uid);
        // The shadow of the vibrator service records whether a vibration is running.
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        notice(1);
        assertTrue(vibrator.isVibrating());

        click(sw, R.id.rl_shock_btn);
        assertEquals("false", pref(CommonUtil.SHOCK));
        ((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
        notice(2);
        assertFalse(vibrator.isVibrating());
    }

    /** A team notice pushed over TCP; waits until the app has stored the n-th. */
    void notice(int n) throws Exception {
        // The same 702 sent here is matched as the stored type below; sys_notice_id is "7" plus n,
        // so notice 2 gets "72", and createTime grows with n, keeping each notice distinct.
        server.push(uid, 702, 0, Integer.parseInt(uid), new JSONObject().put("sys_notice_id", "7" + n).put("title", "通知")
                .put("text", "第" + n + "条").put("createTime", 1500000000 + n).toString());
        // The wait is for exactly n stored rows of this user and type, so notices must be pushed
        // in order 1, 2 and so on.
        waitFor("notice " + n, () -> DataSupport.where("own_id = ? and type = ?", uid, "702").find(MessagePo.class).size() == n);
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() {
        MyInfoActivity me = meTab();
        click(me, R.id.rl_about_feedback);
        FeedBackActivity fb = follow(FeedBackActivity.class);
        // MeApi.feedback is static and may already hold entries, so the count and index are taken
        // relative to its size now.
        int before = MeApi.feedback.size();
        // Whitespace only counts as empty and is refused with a toast.
        type(fb, R.id.et_feedbackdetail, "   ");
        click(fb, R.id.tv_feedback_submit);
        assertEquals("反馈内容不能空", ShadowToast.getTextOfLatestToast());
        type(fb, R.id.et_feedbackdetail, "故事很好听");
        click(fb, R.id.tv_feedback_submit);
        waitFor("sent", fb::isFinishing);
        assertEquals(before + 1, MeApi.feedback.size());
        // The new entry sits at the old size's index, the first slot after what was there before.
        assertEquals("故事很好听", MeApi.feedback.get(before).optString("content"));
    }

    @Test
    public void aboutShowsTheVersionAndOpensEachPage() {
        MyInfoActivity me = meTab();
        click(me, R.id.rl_myinfo_about);
        AboutMidouActivity about = follow(AboutMidouActivity.class);
        assertEquals("MIDOU(咪豆) 1.0", text(about, R.id.tv_version));
        click(about, R.id.rl_about_introduce);
        // The about screen stays running; each row below is clicked on it again, and each opens
        // its own screen.
        follow(AboutMidouDetailActivity.class);
        click(about, R.id.rl_about_grade);
        MidouVersionInfoActivity version = follow(MidouVersionInfoActivity.class);
        // The title comes from a load, so the test waits for it instead of reading it at once.
        waitFor("version", () -> text(version, R.id.tv_version_title).equals("咪豆 1.1"));
        click(about, R.id.rl_about_help);
        HelpPerActivity help = follow(HelpPerActivity.class);
        ListView lv = help.findViewById(R.id.lv_help);
        waitFor("help list", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
        // Clicks position 0 with a null view and id 0, enough for the list's item listener to open
        // the detail screen.
        lv.performItemClick(null, 0, 0);
        follow(HelpDetailActivity.class);
        click(about, R.id.rl_about_contact);
        InteractDetailActivity contact = follow(InteractDetailActivity.class);
        waitFor("contact", () -> text(contact, R.id.tv_interact_phone).equals("400-000-0000"));
        click(about, R.id.rl_about_feedback);
        follow(FeedBackActivity.class);
    }

    @Test
    public void myCircleCollectionListsWhatICollected() throws Exception {
        MyInfoActivity me = meTab();
        String token = pref(CommonUtil.TOKEN);
        // The post is added straight to the static CircleApi.posts; an id of "9" plus uid keeps it
        // apart from other tests' posts.
        CircleApi.posts.add(new JSONObject().put("id", "9" + uid).put("user_id", uid).put("description", "第一次讲故事")
                .put("create_time", "1500000000"));
        // A code of 0 is what the test takes as a successful collect through the API.
        assertEquals(0, api("POST", "/midouCircle/collect/9" + uid, uid, token, new JSONObject()).getInt("code"));
        click(me, R.id.midoiucir_cir);
        MiDouCirCollectionActivity list = follow(MiDouCirCollectionActivity.class);
        ListView lv = list.findViewById(R.id.lv_collection);
        waitFor("collection", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        // The collection row joins the author's name and the description with a full-width colon.
        assertEquals("小红：第一次讲故事", lv.getAdapter().getItem(0));
    }

    /** Screens no code starts: each opens (the help image, the animated exit screen, the empty one). */
    @Test
    public void unreachedScreensOpen() {
        // Each screen is launched directly and must still be running right after it starts.
        assertFalse(launch(new Intent(app, HelpDetailActivity.class)).isFinishing());
        assertFalse(launch(new Intent(app, XiuActivity.class)).isFinishing());
        assertFalse(launch(new Intent(app, NextActivity.class)).isFinishing());
    }

    @Test
    public void accountScreenOpensPasswordChangeAndLogsOut() {
        PersonActivity person = personScreen();
        click(person, R.id.person_account_relativelayout);
        AccountSafetyActivity account = follow(AccountSafetyActivity.class);
        click(account, R.id.modify_relativelayout);
        follow(ModifyPasswordActivity.class);
        // A new account screen is launched directly, rather than returning from the password
        // screen, before testing logout.
        account = launch(new Intent(app, AccountSafetyActivity.class));
        click(account, R.id.exit_btn);
        // In this confirm dialog the view with id btn_cancel is the one whose click logs out, as
        // the wait below shows.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel));
        waitFor("logged out", () -> pref(CommonUtil.USER_ID) == null);
        // Logout clears the token as well as the user id.
        assertNull(pref(CommonUtil.TOKEN));
    }
}
