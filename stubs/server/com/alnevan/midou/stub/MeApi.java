/* Stand-in server: the me part of the API (see StubServer). */
package com.alnevan.midou.stub;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The profile (nickname, avatar, region), the regions, feedback, the about and help pages; the
 * friends' side of the contacts (friend list, profiles, removal) and the channels users make with
 * their friends.
 * Friends are AccountApi's: users[id].friends (friend id -> remark); requests and their agreement are
 * ChatApi's. Channels live here in {@link #channels}; {@link #channelMembers} gives their members.
 */
public class MeApi {

    /** provinces: code -> {region_code, region_name, cities: [{region_code, region_name}]} (seed) */
    static final Map<String, JSONObject> provinces = Collections.synchronizedMap(new java.util.LinkedHashMap<>());
    /** feedback sent through /Report/create (type 2): {userId, type, content} */
    public static final List<JSONObject> feedback = Collections.synchronizedList(new ArrayList<>());
    /** channels made by users: id -> {id, remark, avatar, creator, members: [user ids], saved: {uid: true}} */
    public static final Map<String, JSONObject> channels = new ConcurrentHashMap<>();
    /** the newest app version the server offers */
    static final String LATEST = "1.1";

    static void register(StubServer s) {
        seed();

        // 修改个人信息：昵称、头像、地区
        s.on("*", "/user/update", r -> {
            JSONObject u = s.users.get(r.uid);
            String id = r.body.optString("id", r.uid);
            if (!id.equals(r.uid)) {
                return StubServer.err(400, "不能修改他人的信息");
            }
            if (r.body.has("nickName")) {
                String nick = r.body.optString("nickName").trim();
                if (nick.isEmpty() || nick.length() > 10) {
                    return StubServer.err(400, "昵称须为1到10个字");
                }
                u.put("nick_name", nick);
            }
            if (r.body.has("avatar")) {
                byte[] pic = Base64.getMimeDecoder().decode(r.body.getString("avatar"));
                if (pic.length == 0) {
                    return StubServer.err(400, "图片为空");
                }
                u.put("avatar", s.putFile(pic, r.body.optString("extension", "jpg")));
            }
            if (r.body.has("area")) {
                String code = r.body.optString("area");
                JSONObject[] pc = city(code);
                if (pc == null) {
                    return StubServer.err(400, "地区不存在");
                }
                u.put("area", code).put("province", pc[0].getString("region_name"))
                        .put("city", pc[1].getString("region_name"));
            }
            return StubServer.err(0, "修改成功");
        });
        // 地区：不带编码是省份，带省份编码是它的城市
        s.on("*", "/user/region", r -> {
            String code = strip(r.tail);
            JSONArray list = new JSONArray();
            if (code.isEmpty() || code.equals("0")) {
                for (JSONObject p : provinces.values()) {
                    list.put(region(p));
                }
            } else {
                JSONObject p = provinces.get(code);
                if (p == null) {
                    return StubServer.err(400, "地区不存在");
                }
                JSONArray cities = p.getJSONArray("cities");
                for (int i = 0; i < cities.length(); i++) {
                    list.put(region(cities.getJSONObject(i)));
                }
            }
            return StubServer.ok(new JSONObject().put("list", list));
        });
        // 意见反馈 (type 2)；举报是另一部分的
        s.on("*", "/Report/create", r -> {
            if (r.body.optInt("type") != 2) {
                return s.passOn(r, MeApi.class);
            }
            String content = r.body.optString("content").trim();
            if (content.isEmpty()) {
                return StubServer.err(400, "内容不能为空");
            }
            feedback.add(new JSONObject().put("userId", r.uid).put("type", r.body.optInt("type")).put("content", content));
            return StubServer.err(0, "提交成功");
        });
        // 关于：检查更新、联系我们、帮助
        s.on("*", "/Version/check", r -> {
            String version = r.body.optString("version", r.query.getOrDefault("version", ""));
            boolean newer = newer(LATEST, version);
            return StubServer.ok(new JSONObject().put("status", newer ? 1 : 0).put("title", "咪豆 " + LATEST)
                    .put("description", newer ? "新版本 " + LATEST + "：故事更多，聊天更稳定" : "已是最新版本")
                    .put("isUpdate", newer ? 1 : 0).put("confirm", 0));
        });
        s.on("*", "/version/inter", r -> {
            if (!s.files.containsKey("contact.png")) {
                s.files.put("contact.png", image());
            }
            return StubServer.ok(new JSONObject().put("phone", "400-000-0000").put("email", "service@midou.example")
                    .put("qrcode", s.url() + "/files/contact.png"));
        });
        s.on("*", "/help/index", r -> {
            String[] titles = { "咪豆怎么连接WiFi？", "怎么给咪豆发故事？", "怎么添加好友？" };
            JSONArray list = new JSONArray();
            for (int i = 0; i < titles.length; i++) {
                list.put(new JSONObject().put("id", i + 1).put("title", titles[i]));
            }
            return StubServer.ok(list);
        });

        // 我收藏的咪豆圈（收藏本身是 CircleApi 的）
        s.on("PATCH", "/midouCircle/collect/", r -> {
            if (!strip(r.tail).isEmpty()) {
                return s.passOn(r, MeApi.class);
            }
            JSONArray list = new JSONArray();
            for (String id : new ArrayList<>(CircleApi.collections.getOrDefault(r.uid, new ArrayList<>()))) {
                JSONObject p = CircleApi.find(CircleApi.posts, id);
                if (p != null) {
                    JSONObject u = s.users.get(p.getString("user_id"));
                    list.put(new JSONObject().put("id", id).put("description", p.optString("description"))
                            .put("create_time", p.optString("create_time")).put("remark", u == null ? "" : u.getString("nick_name"))
                            .put("avatar", u == null ? "" : u.getString("avatar")));
                }
            }
            return StubServer.ok(list);
        });

        // 用户信息：AccountApi 的答复，别人的另带 isFriend，好友的 remark 是我给他的备注
        s.on("*", "/user/getInfo/", r -> {
            String id = strip(r.tail);
            JSONObject a = s.passOn(r, MeApi.class);
            JSONObject p = a.optJSONObject("datas");
            if (a.optInt("code") == 0 && p != null && !id.isEmpty() && !id.equals(r.uid)) {
                JSONObject friends = s.users.get(r.uid).getJSONObject("friends");
                boolean friend = friends.has(id);
                if (friend && !friends.getString(id).isEmpty()) {
                    p.put("remark", friends.getString(id));
                }
                p.put("isFriend", friend ? 1 : 0);
            }
            return a;
        });
        // 联系人：好友和他们的咪豆
        s.on("*", "/friend/getFriendList", r -> StubServer.ok(AccountApi.friendList(s, r.uid)));
        // 删除好友：双方都删
        s.on("*", "/Friend/remove/", r -> {
            String id = strip(r.tail);
            JSONObject friends = s.users.get(r.uid).getJSONObject("friends");
            if (!friends.has(id)) {
                return StubServer.err(400, "还不是您的好友");
            }
            friends.remove(id);
            JSONObject other = s.users.get(id);
            if (other != null) {
                other.getJSONObject("friends").remove(r.uid);
            }
            return StubServer.err(0, "删除成功");
        });

        // 频道
        // 可选的联系人（带频道 id 时标出已在频道里的）
        s.on("*", "/Channel/linkman/", r -> {
            JSONObject c = channels.get(strip(r.tail));
            JSONObject datas = AccountApi.friendList(s, r.uid);
            for (Iterator<String> it = datas.keys(); it.hasNext();) {
                JSONArray group = datas.getJSONArray(it.next());
                for (int i = 0; i < group.length(); i++) {
                    JSONObject f = group.getJSONObject(i);
                    f.put("exist", c != null && has(c.getJSONArray("members"), f.getString("userId")) ? 1 : 0);
                }
            }
            return StubServer.ok(datas);
        });
        // 和好友建频道（不带 id）或加成员（带 id）
        s.on("*", "/Channel/create/", r -> {
            if (r.body.optJSONArray("userList") != null) {
                // 咪豆的频道 (userList 是数组) 是另一部分的；邀请到的好友的咪豆，它的主人收到推送 42
                JSONObject a = s.passOn(r, MeApi.class);
                JSONArray add = r.body.getJSONArray("userList");
                for (int i = 0; a.optInt("code") == 0 && i < add.length(); i++) {
                    JSONObject m = add.getJSONObject(i);
                    String dev = m.get("userId").toString();
                    for (String owner : owners(s, dev)) {
                        if (m.optInt("userType") == 2 && !owner.equals(r.uid)) {
                            s.push(owner, 42, Integer.parseInt(r.uid), Integer.parseInt(owner), new JSONObject().put("type", 42)
                                    .put("channelInfoId", a.getJSONObject("datas").getInt("id")).put("user_id", Integer.parseInt(dev))
                                    .put("user_type", 2).put("from_user", Integer.parseInt(r.uid)).toString());
                        }
                    }
                }
                return a;
            }
            String id = strip(r.tail);
            JSONObject c;
            if (id.isEmpty()) {
                id = String.valueOf(s.newId());
                JSONObject me = s.users.get(r.uid);
                c = new JSONObject().put("id", Integer.parseInt(id)).put("creator", r.uid)
                        .put("avatar", me.getString("avatar")).put("members", new JSONArray().put(r.uid))
                        .put("saved", new JSONObject());
            } else {
                c = channels.get(id);
                if (c == null || !has(c.getJSONArray("members"), r.uid)) {
                    return StubServer.err(400, "频道不存在");
                }
            }
            JSONObject list = r.body.optJSONObject("userList");
            if (list == null || list.length() == 0) {
                return StubServer.err(400, "没有选择联系人");
            }
            JSONArray members = c.getJSONArray("members");
            for (Iterator<String> it = list.keys(); it.hasNext();) {
                JSONObject m = list.getJSONObject(it.next());
                String uid = m.get("userId").toString();
                if (s.users.containsKey(uid) && !has(members, uid)) {
                    members.put(uid);
                }
            }
            if (!c.has("remark")) {
                StringBuilder name = new StringBuilder();
                for (int i = 0; i < members.length() && i < 3; i++) {
                    name.append(i > 0 ? "、" : "").append(s.users.get(members.getString(i)).getString("nick_name"));
                }
                c.put("remark", name.length() > 10 ? name.substring(0, 10) : name.toString());
            }
            channels.put(id, c);
            return StubServer.ok(new JSONObject().put("id", c.getInt("id")).put("remark", c.getString("remark"))
                    .put("avatar", c.getString("avatar")));
        });
        // 频道信息：用户建的频道，否则是咪豆的监护人频道
        s.on("*", "/channel/show/", r -> {
            String id = strip(r.tail);
            JSONObject c = channels.get(id);
            if (c == null) {
                return s.passOn(r, MeApi.class);
            }
            JSONArray users = new JSONArray();
            JSONArray members = c.getJSONArray("members");
            for (int i = 0; i < members.length(); i++) {
                JSONObject u = s.users.get(members.getString(i));
                users.put(new JSONObject().put("id", u.get("id")).put("remark", u.getString("nick_name"))
                        .put("avatar", u.getString("avatar")).put("user_type", 1));
            }
            return StubServer.ok(new JSONObject().put("id", c.getInt("id")).put("remark", c.getString("remark"))
                    .put("avatar", c.getString("avatar")).put("userList", users));
        });
        // 频道改名：只有建频道的人可以
        s.on("*", "/channel/update/", r -> {
            JSONObject c = channels.get(strip(r.tail));
            String remark = r.body.optString("remark").trim();
            if (c == null || !c.getString("creator").equals(r.uid)) {
                return StubServer.err(400, "您没有权限修改频道名称");
            }
            if (remark.isEmpty() || remark.length() > 10) {
                return StubServer.err(400, "名称须为1到10个字");
            }
            c.put("remark", remark);
            return StubServer.err(0, "修改成功");
        });
        // 保存到通讯录 (isSave "1") 或取消 ("0")
        s.on("*", "/channel/save/", r -> {
            JSONObject c = channels.get(strip(r.tail));
            if (c == null || !has(c.getJSONArray("members"), r.uid)) {
                return StubServer.err(400, "频道不存在");
            }
            if ("1".equals(r.body.optString("isSave"))) {
                c.getJSONObject("saved").put(r.uid, true);
            } else {
                c.getJSONObject("saved").remove(r.uid);
            }
            return StubServer.ok(null);
        });
        // 保存到通讯录的频道
        s.on("*", "/channel/saveChannel", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject c : channels.values()) {
                if (c.getJSONObject("saved").has(r.uid) && has(c.getJSONArray("members"), r.uid)) {
                    list.put(new JSONObject().put("channel_info_id", c.getInt("id")).put("avatar", c.getString("avatar"))
                            .put("remark", c.getString("remark")));
                }
            }
            return StubServer.ok(list);
        });
        // 退出频道；没人了频道就没了
        s.on("*", "/channel/quit/", r -> {
            String id = strip(r.tail);
            JSONObject c = channels.get(id);
            if (c == null) {
                return s.passOn(r, MeApi.class);
            }
            String uid = r.body.optString("userId", r.uid);
            if (!uid.equals(r.uid) || !has(c.getJSONArray("members"), uid)) {
                return StubServer.err(400, "您不在该频道中");
            }
            JSONArray members = c.getJSONArray("members");
            for (int i = members.length() - 1; i >= 0; i--) {
                if (members.getString(i).equals(uid)) {
                    members.remove(i);
                }
            }
            c.getJSONObject("saved").remove(uid);
            if (members.length() == 0) {
                channels.remove(id);
            }
            return StubServer.err(0, "已退出频道");
        });
    }

    /** The user ids of a channel made by users; empty when there is no such channel. */
    public static List<String> channelMembers(String channelId) throws Exception {
        List<String> ids = new ArrayList<>();
        JSONObject c = channels.get(channelId);
        if (c != null) {
            JSONArray members = c.getJSONArray("members");
            for (int i = 0; i < members.length(); i++) {
                ids.add(members.getString(i));
            }
        }
        return ids;
    }

    /** The users whose deviceList holds the device. */
    static List<String> owners(StubServer s, String deviceId) throws Exception {
        List<String> ids = new ArrayList<>();
        for (JSONObject u : s.users.values()) {
            JSONArray list = u.optJSONArray("deviceList");
            for (int i = 0; list != null && i < list.length(); i++) {
                if (list.getJSONObject(i).get("deviceId").toString().equals(deviceId)) {
                    ids.add(u.get("id").toString());
                }
            }
        }
        return ids;
    }

    static boolean has(JSONArray a, String id) throws Exception {
        for (int i = 0; i < a.length(); i++) {
            if (a.get(i).toString().equals(id)) {
                return true;
            }
        }
        return false;
    }

    static String strip(String tail) {
        return tail.replaceAll("^/+|/+$", "");
    }

    /** Whether version a is above version b ("1.1" > "1.0"; an unknown b counts as older). */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    private static JSONObject region(JSONObject r) throws Exception {
        return new JSONObject().put("region_code", r.getString("region_code")).put("region_name", r.getString("region_name"));
    }

    /** {province, city} of a city code, or null. */
    private static JSONObject[] city(String code) throws Exception {
        for (JSONObject p : provinces.values()) {
            JSONArray cities = p.getJSONArray("cities");
            for (int i = 0; i < cities.length(); i++) {
                if (cities.getJSONObject(i).getString("region_code").equals(code)) {
                    return new JSONObject[] { p, cities.getJSONObject(i) };
                }
            }
        }
        return null;
    }

    private static void seed() {
        if (!provinces.isEmpty()) {
            return;
        }
        String[][] seed = { { "110000", "北京市", "110100", "北京市" },
                { "440000", "广东省", "440100", "广州市", "440300", "深圳市", "440400", "珠海市" },
                { "330000", "浙江省", "330100", "杭州市", "330200", "宁波市" },
                { "510000", "四川省", "510100", "成都市", "510700", "绵阳市" } };
        try {
            for (String[] p : seed) {
                JSONArray cities = new JSONArray();
                for (int i = 2; i < p.length; i += 2) {
                    cities.put(new JSONObject().put("region_code", p[i]).put("region_name", p[i + 1]));
                }
                provinces.put(p[0], new JSONObject().put("region_code", p[0]).put("region_name", p[1]).put("cities", cities));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A small picture for the contact page's code. */
    private static byte[] image() {
        try {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics g = img.getGraphics();
            g.setColor(new Color(0x33, 0x99, 0xcc));
            g.fillRect(0, 0, 64, 64);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
