/*
 * Drives the real login, register, forgotten-password, change-password and account screens from
 * the UI and checks the outcomes against both the app's shared preferences and the server state
 * exposed by AppTestBase, such as users, tokens and SMS codes. The helpers chain screens together:
 * click starts a screen and follow takes the Activity it opened, so each step must wait on the
 * previous one. Server-side results come back asynchronously, which is why checks wait with
 * waitFor, awaitDialog or awaitToast. A toast raised before any request is read directly instead.
 * signUp creates a user straight on the server and returns its id first and its token second.
 */
package com.alnevan.midou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.MenuFunction.activity.MainActivity;
import com.alnevan.midou.MenuFunction.activity.ModifyPasswordActivity;
import com.alnevan.midou.MenuFunction.activity.login.ForgetPasswordActivity;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.MenuFunction.activity.login.RegisterActivity;
import com.alnevan.midou.MenuFunction.activity.myInfoActivity.AccountSafetyActivity;
import com.alnevan.midou.MenuFunction.activity.myInfoActivity.MyInfoActivity;
import com.alnevan.midou.MenuFunction.activity.myInfoActivity.PersonActivity;
import com.alnevan.midou.db.LitePal.po.Category;
import com.alnevan.midou.db.LitePal.po.MessagePo;
import com.alnevan.midou.untils.SharedPreUtil;
import com.example.midou.R;

/** Register, log in, forgotten password, change password, log out, 401. */
public class AccountTest extends AppTestBase {

    /** The account screen: the me tab, the person screen, its account row. */
    private AccountSafetyActivity accountScreen(MainActivity main) {
        // Each click starts the next screen, and follow hands back that screen, so the three steps
        // must run in this order.
        MyInfoActivity me = tab(main, "me");
        click(me, R.id.person_relativelayout);
        click(follow(PersonActivity.class), R.id.person_account_relativelayout);
        return follow(AccountSafetyActivity.class);
    }

    private void logOut(MainActivity main) throws Exception {
        // the main screen's socket service (its client is what logs out on close_tcp)
        startServices();
        click(accountScreen(main), R.id.exit_btn);
        // This pins the layout detail that the button with id btn_cancel is the one labelled
        // confirm, so the click below confirms the logout and does not cancel it.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定", ((TextView) d.findViewById(R.id.btn_cancel)).getText().toString());
        click(d.findViewById(R.id.btn_cancel));
    }

    /** Registers a new user on the register screen the login screen opens; the main screen follows. */
    private RegisterActivity register(LoginActivity login, String phone, String name) {
        click(login, R.id.rl_log);
        RegisterActivity reg = follow(RegisterActivity.class);
        type(reg, R.id.register_phone, phone);
        click(reg, R.id.register_save_code_btn);
        // The code appears on the server only after the request arrives, so the test waits for it
        // before typing it in.
        waitFor("sms code", () -> server.smsCodes.containsKey(phone));
        awaitDialog("验证码已发送到" + phone);
        type(reg, R.id.register_phone_code, server.smsCodes.get(phone));
        type(reg, R.id.register_phone_name, name);
        type(reg, R.id.register_phone_pass, "secret1");
        click(reg, R.id.register_btn);
        // Registering succeeds only if the main screen is started. follow takes that Activity, so
        // the caller finds no leftover start.
        follow(MainActivity.class);
        return reg;
    }

    @Test
    public void registerOpensMainScreenAndServerHoldsUser() throws Exception {
        LoginActivity login = toLogin();
        String phone = "147" + newPhone().substring(3); // 14x、17x 的号码也是手机号
        RegisterActivity reg = register(login, phone, "小明");
        // The user id that the app stored must point to a server user with this phone number, and
        // the stored token must equal the one the server issued.
        String uid = pref(CommonUtil.USER_ID);
        assertEquals(phone, server.users.get(uid).getString("phone_number"));
        assertEquals(server.tokens.get(uid), pref(CommonUtil.TOKEN));
        // The profile is fetched after the main screen opens, so the test waits for the phone
        // number before checking the nickname.
        waitFor("profile", () -> phone.equals(pref(CommonUtil.PHONE_NUMBER)));
        assertEquals("小明", pref(CommonUtil.NICKNAME));
        // Both the register screen and the login screen must close once registration succeeds.
        assertTrue(reg.isFinishing() && login.isFinishing());
    }

    @Test
    public void registerRejectsEmptyFieldLongNameAndWrongCode() {
        click(toLogin(), R.id.rl_log);
        RegisterActivity reg = follow(RegisterActivity.class);
        String phone = newPhone();
        type(reg, R.id.register_phone, phone);
        click(reg, R.id.register_save_code_btn);
        waitFor("sms code", () -> server.smsCodes.containsKey(phone));
        awaitDialog("验证码已发送到" + phone);
        // The name field is left empty on purpose, so the first attempt fails the empty-field
        // check on the client.
        type(reg, R.id.register_phone_pass, "secret1");
        type(reg, R.id.register_phone_code, server.smsCodes.get(phone));
        click(reg, R.id.register_btn);
        awaitToast("填写的信息任何一项都不能为空");
        // An 11-character name, all other fields filled, is rejected with the noCommit dialog.
        type(reg, R.id.register_phone_name, "一二三四五六七八九十一");
        click(reg, R.id.register_btn);
        awaitDialog(CommonUtil.noCommit);
        type(reg, R.id.register_phone_name, "小明");
        // Prefixing an x makes the code wrong while keeping everything else valid, so only the
        // server's code check can fail.
        type(reg, R.id.register_phone_code, "x" + server.smsCodes.get(phone));
        click(reg, R.id.register_btn);
        awaitDialog("验证码错误");
        // None of the three rejected attempts may have created a server user with this phone
        // number.
        for (JSONObject u : server.users.values()) {
            assertNotEquals(phone, u.optString("phone_number"));
        }
    }

    @Test
    public void logInOpensMainScreenOnceAndStoresProfileAndFriends() throws Exception {
        String phone = newPhone();
        String uid = signUp(phone, "妈妈", "pw1234")[0];
        String friend = signUp(newPhone(), "Bob", "pw")[0];
        // The friend map goes from a user id to the remark this user gave that friend.
        server.users.get(uid).getJSONObject("friends").put(friend, "Bob叔叔");
        // a device of this user (DeviceApi binds them; here put straight into the server's state)
        int channel = server.newId(), device = server.newId();
        // The device entry is written straight into the user's deviceList. Its deviceId and
        // channelInfoId are checked after login.
        server.users.get(uid).getJSONArray("deviceList").put(new JSONObject().put("custodyType", "1")
                .put("birthday", "2015-06-01").put("channelInfoId", channel).put("versionTitle", "1.0")
                .put("nickName", "豆豆").put("deviceType", "1").put("deviceVersion", "1").put("powerSaving", "0")
                .put("buildDevice", 1).put("deviceAvatar", "").put("deviceId", device));
        LoginActivity login = toLogin();
        logIn(login, phone, "pw1234");
        waitFor("friend list", () -> pref(CommonUtil.FRIEND_LIST_INFO) != null);
        // Moves the clock forward 1000 so that any delayed second start would happen, then drains
        // every started intent. logIn has already taken the first main screen, so any later one
        // fails the test.
        advance(1000);
        for (Intent i; (i = nextStarted()) != null;) {
            assertTrue("main screen opened twice", i.getComponent() == null
                    || !MainActivity.class.getName().equals(i.getComponent().getClassName()));
        }
        assertEquals(uid, pref(CommonUtil.USER_ID));
        assertEquals(phone, pref(CommonUtil.PHONE_NUMBER));
        assertEquals("妈妈", pref(CommonUtil.NICKNAME));
        // The stored friend list is grouped by letter, and Bob sits under B, carrying the remark
        // set above and not his own name.
        JSONArray group = new JSONObject(pref(CommonUtil.FRIEND_LIST_INFO)).getJSONObject("datas").getJSONArray("B");
        assertEquals("Bob叔叔", group.getJSONObject(0).getString("remark"));
        assertTrue(login.isFinishing());
        // The device id is stored as an int under the user id followed by MIDOUID.
        assertEquals(device, SharedPreUtil.getInt(app, uid + "MIDOUID"));
        waitFor("guardian channel", () -> pref(CommonUtil.CHANNEL_JSON + channel) != null);
        assertTrue(pref(CommonUtil.CHANNEL_JSON + channel).contains("豆豆"));
        // The guardian channel becomes a local Category row with messageType 10, named from the
        // device nickname.
        List<Category> rows = DataSupport.where("ownId = ? and messageType = ?", uid, "10").find(Category.class);
        assertEquals("豆豆-(监护人频道)", rows.get(0).getUserName());
    }

    @Test
    public void logInWithWrongPasswordShowsServerMessage() throws Exception {
        String phone = newPhone();
        signUp(phone, "妈妈", "pw1234");
        LoginActivity login = toLogin();
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_phone_pass, "wrong");
        click(login, R.id.login_btn);
        // The dialog text comes from the server's error, and no token may be stored for the failed
        // login.
        awaitDialog("密码错误");
        assertNull(pref(CommonUtil.TOKEN));
    }

    @Test
    public void forgottenPasswordThenLogInWithNewOne() throws Exception {
        String phone = "177" + newPhone().substring(3);
        signUp(phone, "妈妈", "old111");
        LoginActivity login = toLogin();
        click(login, R.id.forget_pass_text);
        ForgetPasswordActivity forget = follow(ForgetPasswordActivity.class);
        type(forget, R.id.forget_phone, phone);
        click(forget, R.id.forget_save_code_btn);
        waitFor("sms code", () -> server.smsCodes.containsKey(phone));
        awaitDialog("验证码已发送到" + phone);
        // A wrong code first, checked before the right one, so the password can only change on the
        // second request.
        type(forget, R.id.forget_phone_code, "x" + server.smsCodes.get(phone));
        type(forget, R.id.forget_phone_pass, "new222");
        click(forget, R.id.forget_btn);
        awaitDialog("验证码错误");
        type(forget, R.id.forget_phone_code, server.smsCodes.get(phone));
        click(forget, R.id.forget_btn);
        awaitDialog("修改成功,请登录");
        // The screen closes after a delay. 2500 of test time covers that delay before finishing is
        // checked.
        advance(2500);
        assertTrue(forget.isFinishing());
        // The original login screen is still open underneath, so the new password is typed there.
        logIn(login, phone, "new222");
        assertNotNull(pref(CommonUtil.TOKEN));
    }

    @Test
    public void changePasswordThenLogInWithNewOne() throws Exception {
        String phone = newPhone();
        String uid = signUp(phone, "妈妈", "old111")[0];
        MainActivity main = logIn(toLogin(), phone, "old111");
        waitFor("profile", () -> phone.equals(pref(CommonUtil.PHONE_NUMBER)));
        click(accountScreen(main), R.id.modify_relativelayout);
        ModifyPasswordActivity modify = follow(ModifyPasswordActivity.class);
        type(modify, R.id.old_password_name, "old111");
        type(modify, R.id.new_password_name, "new222");
        type(modify, R.id.verify_password_name, "new333");
        click(modify, R.id.modify_btn);
        // The mismatch check runs before any request, so the toast is read at once with no
        // waiting.
        assertEquals("两次填写的密码不一致", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.verify_password_name, "new222");
        String before = pref(CommonUtil.TOKEN);
        click(modify, R.id.modify_btn);
        awaitToast("修改成功");
        // the screen logs in again with the new password
        waitFor("new token", () -> !before.equals(pref(CommonUtil.TOKEN)));
        // The stored token must match the server's current one, showing that the screen logged in
        // again with the new password.
        assertEquals(server.tokens.get(uid), pref(CommonUtil.TOKEN));
        assertTrue(modify.isFinishing());
        // Logging out and back in proves the server accepts the new password.
        logOut(main);
        logIn(follow(LoginActivity.class), phone, "new222");
        assertEquals(server.tokens.get(uid), pref(CommonUtil.TOKEN));
    }

    @Test
    public void changePasswordWithWrongOldOneShowsServerMessage() throws Exception {
        String phone = newPhone();
        String uid = signUp(phone, "妈妈", "old111")[0];
        MainActivity main = logIn(toLogin(), phone, "old111");
        click(accountScreen(main), R.id.modify_relativelayout);
        ModifyPasswordActivity modify = follow(ModifyPasswordActivity.class);
        // All fields empty: the client rejects this with a toast straight away.
        click(modify, R.id.modify_btn);
        assertEquals("信息不能为空", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.old_password_name, "bad");
        type(modify, R.id.new_password_name, "new222");
        type(modify, R.id.verify_password_name, "new222");
        click(modify, R.id.modify_btn);
        awaitToast("原密码错误");
        // The server stores passwords salted, so the unchanged check compares against
        // salted("old111").
        assertEquals(salted("old111"), server.users.get(uid).getString("password"));
    }

    @Test
    public void logOutOpensLoginAndNextStartToo() throws Exception {
        String phone = newPhone();
        signUp(phone, "妈妈", "pw1234");
        MainActivity main = logIn(toLogin(), phone, "pw1234");
        logOut(main);
        follow(LoginActivity.class);
        // Logging out must clear both the user id and the token and close the main screen.
        assertNull(pref(CommonUtil.USER_ID));
        assertNull(pref(CommonUtil.TOKEN));
        assertTrue(main.isFinishing());
        // A cold restart after logout must open the login screen again, and follow below checks
        // that.
        closeAll();
        startApp();
        // 登出后注册的新用户：聊天连接读到好友的消息
        register(follow(LoginActivity.class), newPhone(), "Kenji");
        String uid = pref(CommonUtil.USER_ID);
        startServices();
        // The user must show as online on the server's TCP side before the friend's message is
        // sent, otherwise nothing would be pushed.
        waitFor("tcp login", () -> server.isOnline(uid));
        String[] bob = signUp(newPhone(), "Bob", "pw");
        // The friend asks and the new user agrees, with each call made under the caller's own id
        // and token from signUp or from prefs.
        api("POST", "/friend/askFor", bob[0], bob[1], new JSONObject().put("userId", uid).put("note", "hi").put("remark", ""));
        api("PATCH", "/friend/agree/" + bob[0], uid, pref(CommonUtil.TOKEN), new JSONObject());
        api("POST", "/message/sendMessage", bob[0], bob[1], new JSONObject().put("toId", uid).put("type", "0")
                .put("message", "你好呀").put("msgType", 0).put("clientId", "1"));
        // Exactly one stored row is expected, so both a lost message and a stored duplicate fail
        // the test.
        waitFor("the message", () -> DataSupport.where("own_id = ? and from_id = ? and message = ?", uid, bob[0], "你好呀")
                .find(MessagePo.class).size() == 1);
    }

    @Test
    public void unknownTokenOpensLoginWithExpiredDialog() throws Exception {
        String phone = newPhone();
        String uid = signUp(phone, "妈妈", "pw1234")[0];
        MainActivity main = logIn(toLogin(), phone, "pw1234");
        // the same account logs in on another phone: this one's token is no longer known
        api("POST", "/user/login", null, null, new JSONObject().put("phoneNumber", phone).put("password", salted("pw1234")));
        click(accountScreen(main), R.id.modify_relativelayout);
        ModifyPasswordActivity modify = follow(ModifyPasswordActivity.class);
        type(modify, R.id.old_password_name, "pw1234");
        type(modify, R.id.new_password_name, "new222");
        type(modify, R.id.verify_password_name, "new222");
        // The password change goes out with the stale token. The app must then open the login
        // screen with the expired dialog and clear the stored token.
        click(modify, R.id.modify_btn);
        follow(LoginActivity.class);
        awaitDialog("您的登录已过期");
        assertNull(pref(CommonUtil.TOKEN));
        // The rejected request must leave the server password unchanged.
        assertEquals(salted("pw1234"), server.users.get(uid).getString("password"));
    }
}
