/* Stand-in server: the account part of the API (see StubServer). */
package com.alnevan.midou.stub;

import java.util.Iterator;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Register (code by "SMS", kept in smsCodes), log in, forgotten and changed password, the profile,
 * the friend list and the guardian channel of each device.
 * A user is a JSONObject in s.users holding the Profile fields plus:
 * password (as the app sends it), deviceList (JSONArray of the Profile's device entries, filled by
 * DeviceApi), friends (JSONObject friend id -> remark, filled by ChatApi).
 */
class AccountApi {

    private static final Random random = new Random();

    static void register(StubServer s) {
        s.open("*", "/user/registerSms", r -> {
            String phone = strip(r.tail);
            if (byPhone(s, phone) != null) {
                return StubServer.err(400, "该手机号已注册");
            }
            return sms(s, phone);
        });
        s.open("*", "/user/register", r -> {
            String phone = r.body.optString("phoneNumber");
            String err = checkCode(s, phone, r.body.optString("verifyCode"));
            if (err != null) {
                return StubServer.err(400, err);
            }
            if (byPhone(s, phone) != null) {
                return StubServer.err(400, "该手机号已注册");
            }
            String nick = r.body.optString("nickName");
            if (nick.isEmpty() || nick.length() > 10 || r.body.optString("password").isEmpty()) {
                return StubServer.err(400, "信息不完整");
            }
            String id = String.valueOf(s.newId());
            JSONObject u = new JSONObject().put("id", Integer.parseInt(id)).put("phone_number", phone)
                    .put("nick_name", nick).put("password", r.body.getString("password")).put("avatar", "")
                    .put("address", "").put("city", "").put("province", "").put("area", "").put("remark", "")
                    .put("capacity", "").put("backgroup", "").put("deviceToken", "")
                    .put("deviceList", new JSONArray()).put("friends", new JSONObject());
            s.users.put(id, u);
            s.smsCodes.remove(phone);
            return StubServer.ok(new JSONObject().put("userId", id).put("token", newToken(s, id)));
        });
        s.open("*", "/user/login", r -> {
            JSONObject u = byPhone(s, r.body.optString("phoneNumber"));
            if (u == null) {
                return StubServer.err(400, "该手机号未注册");
            }
            if (!u.getString("password").equals(r.body.optString("password"))) {
                return StubServer.err(400, "密码错误");
            }
            String id = u.get("id").toString();
            return StubServer.ok(new JSONObject().put("userId", id).put("token", newToken(s, id))
                    .put("nickName", u.getString("nick_name")));
        });
        s.open("*", "/user/forgetSms", r -> {
            String phone = strip(r.tail);
            if (byPhone(s, phone) == null) {
                return StubServer.err(400, "该手机号未注册");
            }
            return sms(s, phone);
        });
        s.open("*", "/user/forget", r -> {
            String phone = r.body.optString("phoneNumber");
            String err = checkCode(s, phone, r.body.optString("verifyCode"));
            JSONObject u = byPhone(s, phone);
            if (err != null || u == null) {
                return StubServer.err(400, err != null ? err : "该手机号未注册");
            }
            u.put("password", r.body.getString("password"));
            s.smsCodes.remove(phone);
            return StubServer.ok(null);
        });
        s.on("*", "/user/rePassword", r -> {
            JSONObject u = s.users.get(r.uid);
            if (!u.getString("password").equals(r.body.optString("password"))) {
                return StubServer.err(400, "原密码错误");
            }
            u.put("password", r.body.getString("newPassword"));
            return StubServer.err(0, "修改成功");
        });
        s.on("*", "/user/getInfo", r -> {
            String id = strip(r.tail);
            JSONObject u = s.users.get(id.isEmpty() ? r.uid : id);
            if (u == null) {
                return StubServer.err(400, "用户不存在");
            }
            return StubServer.ok(profile(u));
        });
        // 按手机号找用户（加好友）
        s.on("*", "/user/getUser", r -> {
            JSONObject u = byPhone(s, strip(r.tail));
            if (u == null) {
                return StubServer.err(400, "用户不存在");
            }
            String id = u.get("id").toString();
            boolean friend = s.users.get(r.uid).getJSONObject("friends").has(id);
            return StubServer.ok(profile(u).put("isFriend", friend ? 1 : 0));
        });
        s.on("*", "/Friend/friendList", r -> StubServer.ok(friendList(s, r.uid)));
        // 修改好友备注；没有 id 时 400（TCP 断线后的探测请求）
        s.on("*", "/Friend/update", r -> {
            String id = strip(r.tail);
            JSONObject friends = s.users.get(r.uid).getJSONObject("friends");
            if (id.isEmpty() || !friends.has(id)) {
                return StubServer.err(400, "还不是您的好友");
            }
            friends.put(id, r.body.optString("remark"));
            return StubServer.ok(null);
        });
        s.on("*", "/channel/show", r -> {
            JSONObject c = guardianChannel(s, strip(r.tail));
            return c == null ? StubServer.err(400, "频道不存在") : StubServer.ok(c);
        });
    }

    static String strip(String tail) {
        return tail.replaceAll("^/+|/+$", "");
    }

    static JSONObject byPhone(StubServer s, String phone) {
        for (JSONObject u : s.users.values()) {
            if (u.optString("phone_number").equals(phone) && !phone.isEmpty()) {
                return u;
            }
        }
        return null;
    }

    private static JSONObject sms(StubServer s, String phone) throws Exception {
        if (!phone.matches("\\d{11}")) {
            return StubServer.err(400, "手机号码不正确");
        }
        // No text message is sent: the code is only kept in smsCodes, even though the reply says
        // it went to the phone.
        s.smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
        return StubServer.err(0, "验证码已发送到" + phone);
    }

    private static String checkCode(StubServer s, String phone, String code) {
        String sent = s.smsCodes.get(phone);
        return sent != null && sent.equals(code) ? null : "验证码错误";
    }

    /** A new login: the user's earlier token is no longer known. */
    private static String newToken(StubServer s, String id) {
        String token = UUID.randomUUID().toString().replace("-", "");
        s.tokens.put(id, token);
        return token;
    }

    /** The Profile JSON's datas: every field but the password and the friends. */
    static JSONObject profile(JSONObject u) throws Exception {
        JSONObject p = new JSONObject(u.toString());
        p.remove("password");
        p.remove("friends");
        return p;
    }

    /** datas{<first letter>:[{userId, nickName, remark, userAvatar, first, deviceList}]} */
    static JSONObject friendList(StubServer s, String uid) throws Exception {
        JSONObject datas = new JSONObject();
        JSONObject friends = s.users.get(uid).getJSONObject("friends");
        for (Iterator<String> it = friends.keys(); it.hasNext();) {
            String id = it.next();
            JSONObject f = s.users.get(id);
            if (f == null) {
                continue;
            }
            String nick = f.getString("nick_name");
            String first = nick.isEmpty() || !Character.isLetter(nick.charAt(0)) || nick.charAt(0) > 'z' ? "#"
                    : nick.substring(0, 1).toUpperCase();
            JSONArray group = datas.optJSONArray(first);
            if (group == null) {
                group = new JSONArray();
                datas.put(first, group);
            }
            String remark = friends.optString(id);
            group.put(new JSONObject().put("userId", id).put("nickName", nick)
                    .put("remark", remark.isEmpty() ? nick : remark).put("userAvatar", f.getString("avatar"))
                    .put("first", first).put("deviceList", f.getJSONArray("deviceList")));
        }
        return datas;
    }

    /** The guardian channel of a device: its users and the device itself. */
    static JSONObject guardianChannel(StubServer s, String channelId) throws Exception {
        JSONObject device = null;
        JSONArray members = new JSONArray();
        for (JSONObject u : s.users.values()) {
            JSONArray list = u.getJSONArray("deviceList");
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).get("channelInfoId").toString().equals(channelId)) {
                    device = list.getJSONObject(i);
                    members.put(new JSONObject().put("id", u.get("id")).put("remark", u.getString("nick_name"))
                            .put("avatar", u.getString("avatar")).put("user_type", 1));
                }
            }
        }
        if (device == null) {
            return null;
        }
        members.put(new JSONObject().put("id", device.get("deviceId")).put("remark", device.getString("nickName"))
                .put("avatar", device.getString("deviceAvatar")).put("user_type", 2));
        return new JSONObject().put("id", Integer.parseInt(channelId)).put("remark", device.getString("nickName"))
                .put("avatar", device.getString("deviceAvatar")).put("userList", members);
    }
}
