/* Stand-in server: the circle part of the API (see StubServer). */
package com.alnevan.midou.stub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The midou circle (posts, paged 20 a page), the saved voice posts of a device ("留声"), reports
 * and collections. Pictures sent as Base64 and each post's page are kept and served by putFile.
 * A post / voice post is a JSONObject: id, user_id, deviceId, description, imgs [{url}],
 * urlList [voice urls], create_time (seconds), shareUrl.
 */
public class CircleApi {

    static final int PAGE = 20;

    /** circle posts, newest last */
    public static final List<JSONObject> posts = Collections.synchronizedList(new ArrayList<>());
    /** voice posts, newest last */
    public static final List<JSONObject> voices = Collections.synchronizedList(new ArrayList<>());
    /** reports as sent: uid, type, detail_id, content */
    public static final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<>());
    /** post ids each user collected */
    public static final Map<String, List<String>> collections = new ConcurrentHashMap<>();

    static void register(StubServer s) {
        s.on("*", "/midouCircle/index/", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject p : page(posts, r.tail, null)) {
                out.put(item(s, p).put("avatar", user(s, p).optString("avatar"))
                        .put("remark", user(s, p).optString("nick_name")));
            }
            return StubServer.ok(out);
        });
        // 留声：保存，isCircle 为 1 时同时发到咪豆圈
        s.on("*", "/preservedVoices/create", r -> {
            JSONObject v = newPost(s, r.uid, r.body);
            v.put("imgs", pictures(s, r.body.optJSONObject("imgs")));
            v.put("urlList", voiceUrls(r.body.optJSONObject("config")));
            if (v.getJSONArray("imgs").length() == 0 && v.getJSONArray("urlList").length() == 0) {
                return StubServer.err(400, "请添加留声或上传照片");
            }
            voices.add(writePage(s, v));
            if (r.body.optInt("isCircle") == 1) {
                posts.add(copy(s, v, r.uid).put("affixId", v.getString("id")));
            }
            return StubServer.ok(new JSONObject().put("id", v.getString("id")));
        });
        s.on("*", "/preservedVoices/update/", r -> {
            JSONObject v = find(voices, r.tail);
            if (v == null || !v.getString("user_id").equals(r.uid)) {
                return StubServer.err(400, "没有这条留声");
            }
            if (r.body.has("description")) {
                v.put("description", r.body.getString("description"));
            }
            if ("1".equals(r.body.optString("isImgs"))) {
                v.put("imgs", pictures(s, r.body.optJSONObject("imgs")));
            }
            if ("1".equals(r.body.optString("isConfig"))) {
                v.put("urlList", voiceUrls(r.body.optJSONObject("config")));
            }
            writePage(s, v);
            return StubServer.ok(null);
        });
        s.on("*", "/preservedVoices/index/", r -> {
            String dev = r.body.optString("deviceId", "");
            JSONArray out = new JSONArray();
            for (JSONObject v : page(voices, r.tail, dev.isEmpty() ? null : dev)) {
                out.put(item(s, v).put("img", user(s, v).optString("avatar")));
            }
            return StubServer.ok(out);
        });
        s.on("*", "/preservedVoices/del/", r -> {
            JSONObject v = find(voices, r.tail);
            if (v == null || !v.getString("user_id").equals(r.uid)) {
                return StubServer.err(400, "没有这条留声");
            }
            voices.remove(v);
            return StubServer.ok(null);
        });
        // 把我的一条留声分享到咪豆圈
        s.on("*", "/midouCircle/create", r -> {
            JSONObject v = find(voices, r.body.optString("affixId"));
            if (v == null) {
                return StubServer.err(400, "没有这条留声");
            }
            JSONObject p = copy(s, v, r.uid).put("affixId", v.getString("id"))
                    .put("description", r.body.optString("description"));
            if ("1".equals(r.body.optString("isImgs"))) {
                p.put("imgs", pictures(s, r.body.optJSONObject("imgs")));
            }
            posts.add(writePage(s, p));
            return StubServer.ok(new JSONObject().put("id", p.getString("id")));
        });
        // 把别人的一条分享到我的咪豆圈
        s.on("*", "/midouCircle/share", r -> {
            JSONObject p = find(posts, r.body.optString("id"));
            if (p == null) {
                return StubServer.err(400, "该信息已删除");
            }
            posts.add(copy(s, p, r.uid));
            return StubServer.ok(null);
        });
        s.on("*", "/midouCircle/del/", r -> {
            JSONObject p = find(posts, r.tail);
            if (p == null || !p.getString("user_id").equals(r.uid)) {
                return StubServer.err(400, "只能删除自己的分享");
            }
            posts.remove(p);
            return StubServer.ok(null);
        });
        s.on("*", "/midouCircle/collect/", r -> {
            String id = strip(r.tail);
            if (find(posts, id) == null) {
                return StubServer.err(400, "该信息已删除");
            }
            List<String> mine = collections.computeIfAbsent(r.uid, k -> Collections.synchronizedList(new ArrayList<>()));
            if (mine.contains(id)) {
                return StubServer.err(400, "已经收藏过了");
            }
            mine.add(id);
            return StubServer.err(0, "收藏成功");
        });
        s.on("*", "/report/create", r -> {
            if (r.body.optString("content").trim().isEmpty()) {
                return StubServer.err(400, "举报信息不能为空");
            }
            reports.add(new JSONObject().put("uid", r.uid).put("type", r.body.optInt("type"))
                    .put("detail_id", r.body.optString("detail_id")).put("content", r.body.getString("content")));
            return StubServer.ok(null);
        });
        registerChannels(s);
    }

    /******************** a device's channels (kept here: no other part holds them) ********************/

    /** channels by id: id, remark, members [{userId, userType}] (1 user, 2 device), temp [{id, userId, userType, from_user}] */
    public static final Map<String, JSONObject> channels = new ConcurrentHashMap<>();
    /** the nine channel slots of each device: deviceId -> {"1": channelId, ...}; "1" is its guardian channel */
    public static final Map<String, JSONObject> slots = new ConcurrentHashMap<>();
    /** each channel's messages (members' and the device's recordings), oldest first, in GET_LIS_BABY_MSG's form */
    public static final Map<String, List<JSONObject>> messages = new ConcurrentHashMap<>();

    static void registerChannels(StubServer s) {
        s.on("*", "/Channel/index/", r -> {
            String dev = strip(r.tail);
            JSONObject sl = slotsOf(s, dev);
            JSONArray rela = new JSONArray();
            for (int n = 1; n <= 9; n++) {
                JSONObject e = new JSONObject().put("channel", n).put("channelRemark", "频道" + n);
                JSONObject ch = channels.get(sl.optString("" + n));
                if (ch != null) {
                    e.put("id", Integer.parseInt(ch.getString("id"))).put("channelRemark", ch.getString("remark"));
                }
                rela.put(e);
            }
            JSONArray temp = new JSONArray();
            for (JSONObject ch : channels.values()) {
                JSONArray t = ch.getJSONArray("temp");
                for (int i = 0; i < t.length(); i++) {
                    JSONObject e = t.getJSONObject(i);
                    if (e.getInt("userType") == 2 && e.getString("userId").equals(dev)) {
                        JSONObject from = s.users.get(e.getString("from_user"));
                        temp.put(new JSONObject().put("id", e.getInt("id")).put("nick_name", from.getString("nick_name"))
                                .put("remark", ch.getString("remark")).put("from_user", e.getInt("from_user"))
                                .put("user_id", Integer.parseInt(dev)).put("avatar", from.getString("avatar"))
                                .put("channel_info_id", Integer.parseInt(ch.getString("id"))));
                    }
                }
            }
            return StubServer.ok(new JSONObject().put("tempChannelData", temp).put("channelRela", rela));
        });
        s.on("*", "/channel/quit/", r -> {
            JSONObject ch = channels.get(strip(r.tail));
            if (ch == null) {
                return StubServer.err(400, "频道不存在");
            }
            String who = r.body.optString("userId");
            remove(ch.getJSONArray("members"), who, r.body.optInt("userType"));
            if (r.body.optInt("userType") == 2) {
                JSONObject sl = slotsOf(s, who);
                for (int n = 2; n <= 9; n++) {
                    if (ch.getString("id").equals(sl.optString("" + n))) {
                        sl.remove("" + n);
                    }
                }
            }
            return StubServer.ok(null);
        });
        s.on("*", "/Channel/change", r -> {
            int a = r.body.optInt("startChannel"), b = r.body.optInt("goalChannel");
            if (a < 2 || b < 2 || a > 9 || b > 9) {
                return StubServer.err(400, "频道1不能与别的频道切换");
            }
            JSONObject sl = slotsOf(s, r.body.optString("deviceId"));
            Object ca = sl.opt("" + a), cb = sl.opt("" + b);
            sl.remove("" + a);
            sl.remove("" + b);
            sl.putOpt("" + a, cb);
            sl.putOpt("" + b, ca);
            return StubServer.ok(null);
        });
        s.on("*", "/Channel/config", r -> {
            JSONObject ch = slotChannel(s, r.body);
            JSONArray member = new JSONArray(), temp = new JSONArray();
            if (ch != null) {
                JSONArray m = members(s, ch);
                for (int i = 0; i < m.length(); i++) {
                    JSONObject p = person(s, r.uid, m.getJSONObject(i));
                    member.put(p.put("userId", p.get("userId").toString()).put("userType", p.get("userType").toString()));
                }
                JSONArray t = ch.getJSONArray("temp");
                for (int i = 0; i < t.length(); i++) {
                    temp.put(person(s, r.uid, t.getJSONObject(i)));
                }
            }
            return StubServer.ok(new JSONObject().put("member", member).put("tempMember", temp));
        });
        // 可以拉进频道的好友和好友的咪豆，exist 为 1 的已在频道里
        s.on("*", "/channel/linkmanForDevice/", r -> {
            JSONObject ch = channels.get(strip(r.tail));
            JSONObject friends = s.users.get(r.uid).getJSONObject("friends");
            JSONArray list = new JSONArray();
            for (Iterator<String> it = friends.keys(); it.hasNext();) {
                String id = it.next();
                JSONObject f = s.users.get(id);
                if (f == null) {
                    continue;
                }
                JSONArray devs = new JSONArray();
                JSONArray dl = f.getJSONArray("deviceList");
                for (int i = 0; i < dl.length(); i++) {
                    JSONObject d = dl.getJSONObject(i);
                    String did = d.get("deviceId").toString();
                    devs.put(new JSONObject().put("nickName", d.optString("nickName")).put("deviceAvatar", d.optString("deviceAvatar"))
                            .put("deviceId", did).put("exist", in(s, ch, did, 2) ? 1 : 0));
                }
                String remark = friends.optString(id);
                list.put(new JSONObject().put("userAvatar", f.getString("avatar")).put("exist", in(s, ch, id, 1) ? 1 : 0)
                        .put("remark", remark.isEmpty() ? f.getString("nick_name") : remark).put("userId", id).put("deviceList", devs));
            }
            return StubServer.ok(new JSONObject().put("#", list));
        });
        // 把好友（直接加入）和好友的咪豆（等对方同意）拉进设备的一个频道，空频道先建出来
        s.on("*", "/Channel/create", r -> {
            String dev = r.body.optString("userId");
            int n = r.body.optInt("channel");
            JSONArray add = r.body.optJSONArray("userList");
            if (n < 2 || n > 9 || add == null || add.length() == 0) {
                return StubServer.err(400, "请选择要添加的好友");
            }
            JSONObject sl = slotsOf(s, dev);
            JSONObject ch = channels.get(sl.optString("" + n));
            if (ch == null) {
                ch = newChannel(s, "频道" + n);
                ch.getJSONArray("members").put(new JSONObject().put("userId", dev).put("userType", 2));
                sl.put("" + n, ch.getString("id"));
            }
            for (int i = 0; i < add.length(); i++) {
                JSONObject e = add.getJSONObject(i);
                String id = e.get("userId").toString();
                int type = Integer.parseInt(e.get("userType").toString());
                if (in(s, ch, id, type)) {
                    continue;
                }
                if (type == 1) {
                    ch.getJSONArray("members").put(new JSONObject().put("userId", id).put("userType", 1));
                } else {
                    ch.getJSONArray("temp").put(new JSONObject().put("id", s.newId()).put("userId", id)
                            .put("userType", 2).put("from_user", Integer.parseInt(r.uid)));
                }
            }
            return StubServer.err(0, "添加成功").put("datas", new JSONObject().put("id", ch.getString("id"))
                    .put("remark", ch.getString("remark")));
        });
        s.on("*", "/Channel/changeRemark", r -> {
            JSONObject ch = slotChannel(s, r.body);
            String remark = r.body.optString("remark").trim();
            if (ch == null || r.body.optInt("channel") == 1 || remark.isEmpty()) {
                return StubServer.err(400, "该频道不能改名");
            }
            ch.put("remark", remark);
            return StubServer.err(0, "修改成功");
        });
        s.on("*", "/channel/agree/", r -> answerTemp(s, strip(r.tail), true));
        s.on("*", "/channel/delTempChannel/", r -> answerTemp(s, strip(r.tail), false));
        // 咪豆的名片：监护人、是否好友、和我（或我的咪豆）同在的频道
        s.on("*", "/Device/show/", r -> {
            String dev = strip(r.tail);
            JSONObject d = device(s, dev);
            if (d == null) {
                return StubServer.err(400, "该咪豆不存在");
            }
            JSONObject owner = null;
            for (JSONObject u : s.users.values()) {
                if (owns(u, dev) && owner == null) {
                    owner = u;
                }
            }
            String oid = owner.get("id").toString();
            boolean friend = oid.equals(r.uid) || s.users.get(r.uid).getJSONObject("friends").has(oid);
            JSONObject list = new JSONObject();
            for (JSONObject ch : channels.values()) {
                if (in(s, ch, dev, 2) && (in(s, ch, r.uid, 1) || hasOwnDevice(s, ch, r.uid))) {
                    list.put(ch.getString("id"), ch.getString("remark"));
                }
            }
            return StubServer.ok(new JSONObject().put("isFriend", friend ? 1 : 0).put("channelList", list)
                    .put("custoryUser", new JSONObject().put("user_id", Integer.parseInt(oid))
                            .put("nick_name", owner.getString("nick_name")).put("avatar", owner.getString("avatar"))));
        });
        // 聆听宝贝：设备的频道，没有频道的位置不带 id
        s.on("*", "/channel/deviceChannel/", r -> {
            JSONObject sl = slotsOf(s, strip(r.tail));
            JSONArray out = new JSONArray();
            for (int n = 1; n <= 9; n++) {
                JSONObject ch = channels.get(sl.optString("" + n));
                JSONObject e = new JSONObject().put("channel", n).put("channelRemark", ch == null ? "频道" + n : ch.getString("remark"));
                out.put(ch == null ? e : e.put("id", Integer.parseInt(ch.getString("id"))));
            }
            return StubServer.ok(out);
        });
        s.on("*", "/Channel/getMyDeviceChannel/", r -> {
            String dev = strip(r.tail);
            JSONObject sl = slotsOf(s, dev);
            JSONObject d = device(s, dev);
            JSONArray out = new JSONArray();
            for (int n = 1; n <= 9; n++) {
                JSONObject ch = channels.get(sl.optString("" + n));
                if (ch != null) {
                    out.put(new JSONObject().put("id", Integer.parseInt(ch.getString("id"))).put("is_family", n == 1 ? 1 : 0)
                            .put("remark", ch.getString("remark")).put("user_id", Integer.parseInt(dev))
                            .put("avatar", d == null ? "" : d.optString("deviceAvatar")).put("channel", n));
                }
            }
            return StubServer.ok(out);
        });
        // 一个频道的消息（成员发的和咪豆录的），每页 10 条，新的在前
        s.on("*", "/Message/getChannelMessage/", r -> {
            List<JSONObject> all = messages.getOrDefault(r.body.optString("channelId"), new ArrayList<>());
            String t = strip(r.tail);
            int n = t.isEmpty() ? 1 : Integer.parseInt(t);
            JSONArray out = new JSONArray();
            synchronized (all) {
                int to = all.size() - (n - 1) * 10;
                for (int i = to - 1; i >= Math.max(0, to - 10); i--) {
                    out.put(all.get(i));
                }
            }
            return StubServer.ok(out);
        });
    }

    /** The device records a voice in one of its channels: kept (each byte plus one, as the app undoes) and listed. */
    public static JSONObject deviceSays(StubServer s, String deviceId, String channelId, byte[] voice, int seconds) throws Exception {
        byte[] shifted = new byte[voice.length];
        for (int i = 0; i < voice.length; i++) {
            shifted[i] = (byte) (voice[i] + 1);
        }
        JSONObject d = device(s, deviceId);
        JSONObject m = new JSONObject().put("id", s.newId()).put("nick_name", d == null ? "" : d.optString("nickName"))
                .put("message", s.putFile(shifted, "amr")).put("to_id", Integer.parseInt(channelId))
                .put("from_id", Integer.parseInt(deviceId)).put("msg_type", 1)
                .put("create_time", String.valueOf(System.currentTimeMillis() / 1000)).put("from_type", 2)
                .put("client_id", 0).put("avatar", d == null ? "" : d.optString("deviceAvatar")).put("type", 2)
                .put("size", String.valueOf(seconds));
        messages.computeIfAbsent(channelId, k -> Collections.synchronizedList(new ArrayList<>())).add(m);
        return m;
    }

    /** A member's message to a channel (as ChatApi keeps it), listed with the device's recordings. */
    static void heard(StubServer s, JSONObject m) throws Exception {
        JSONObject u = s.users.get(m.getString("from_id"));
        messages.computeIfAbsent(m.getString("to_id"), k -> Collections.synchronizedList(new ArrayList<>()))
                .add(new JSONObject().put("id", m.getInt("messageId")).put("nick_name", u.getString("nick_name"))
                        .put("message", m.getString("message")).put("to_id", Integer.parseInt(m.getString("to_id")))
                        .put("from_id", Integer.parseInt(m.getString("from_id"))).put("msg_type", Integer.parseInt(m.getString("msg_type")))
                        .put("create_time", String.valueOf(m.getInt("create_time"))).put("from_type", 0).put("client_id", 0)
                        .put("avatar", u.getString("avatar")).put("type", 2).put("size", m.getString("size")));
    }

    /** The device's entry in its users' deviceList, null if no user has it. */
    static JSONObject device(StubServer s, String dev) throws Exception {
        for (JSONObject u : s.users.values()) {
            JSONArray dl = u.getJSONArray("deviceList");
            for (int i = 0; i < dl.length(); i++) {
                if (dl.getJSONObject(i).get("deviceId").toString().equals(dev)) {
                    return dl.getJSONObject(i);
                }
            }
        }
        return null;
    }

    static boolean owns(JSONObject u, String dev) throws Exception {
        JSONArray dl = u.getJSONArray("deviceList");
        for (int i = 0; i < dl.length(); i++) {
            if (dl.getJSONObject(i).get("deviceId").toString().equals(dev)) {
                return true;
            }
        }
        return false;
    }

    static JSONObject newChannel(StubServer s, String remark) throws Exception {
        JSONObject ch = new JSONObject().put("id", String.valueOf(s.newId())).put("remark", remark)
                .put("members", new JSONArray()).put("temp", new JSONArray());
        channels.put(ch.getString("id"), ch);
        return ch;
    }

    /** The device's slots; slot 1 is its guardian channel (the channelInfoId of its users' entry). */
    static JSONObject slotsOf(StubServer s, String dev) throws Exception {
        JSONObject sl = slots.computeIfAbsent(dev, k -> new JSONObject());
        synchronized (sl) {
            if (!sl.has("1")) {
                JSONObject d = device(s, dev);
                String id = d == null ? String.valueOf(s.newId()) : d.get("channelInfoId").toString();
                if (!channels.containsKey(id)) {
                    channels.put(id, new JSONObject().put("id", id).put("remark", "家庭圈").put("guardianOf", dev)
                            .put("members", new JSONArray()).put("temp", new JSONArray()));
                }
                sl.put("1", id);
            }
        }
        return sl;
    }

    static JSONObject slotChannel(StubServer s, JSONObject body) throws Exception {
        return channels.get(slotsOf(s, body.optString("deviceId")).optString(body.optString("channel")));
    }

    /** The members; a guardian channel always holds its device and the device's users. */
    static JSONArray members(StubServer s, JSONObject ch) throws Exception {
        JSONArray m = new JSONArray(ch.getJSONArray("members").toString());
        String dev = ch.optString("guardianOf");
        if (!dev.isEmpty()) {
            m.put(new JSONObject().put("userId", dev).put("userType", 2));
            for (JSONObject u : s.users.values()) {
                if (owns(u, dev)) {
                    m.put(new JSONObject().put("userId", u.get("id").toString()).put("userType", 1));
                }
            }
        }
        return m;
    }

    static boolean in(StubServer s, JSONObject ch, String id, int type) throws Exception {
        if (ch == null) {
            return false;
        }
        JSONArray m = members(s, ch);
        JSONArray t = ch.getJSONArray("temp");
        for (int i = 0; i < m.length() + t.length(); i++) {
            JSONObject e = i < m.length() ? m.getJSONObject(i) : t.getJSONObject(i - m.length());
            if (e.get("userId").toString().equals(id) && e.getInt("userType") == type) {
                return true;
            }
        }
        return false;
    }

    /** Whether one of uid's devices is a member: its channels are uid's too. */
    static boolean hasOwnDevice(StubServer s, JSONObject ch, String uid) throws Exception {
        JSONArray m = members(s, ch);
        for (int i = 0; i < m.length(); i++) {
            JSONObject e = m.getJSONObject(i);
            if (e.getInt("userType") == 2 && owns(s.users.get(uid), e.get("userId").toString())) {
                return true;
            }
        }
        return false;
    }

    static void remove(JSONArray list, String id, int type) throws Exception {
        for (int i = list.length() - 1; i >= 0; i--) {
            JSONObject e = list.getJSONObject(i);
            if (e.get("userId").toString().equals(id) && e.getInt("userType") == type) {
                list.remove(i);
            }
        }
    }

    /** {avatar, remark, userType, userId} of a member as uid sees it. */
    static JSONObject person(StubServer s, String uid, JSONObject e) throws Exception {
        String id = e.get("userId").toString();
        int type = e.getInt("userType");
        JSONObject p = new JSONObject().put("userType", type).put("userId", Integer.parseInt(id));
        if (type == 1) {
            JSONObject u = s.users.get(id);
            String remark = s.users.get(uid).getJSONObject("friends").optString(id);
            return p.put("avatar", u == null ? "" : u.getString("avatar"))
                    .put("remark", !remark.isEmpty() ? remark : u == null ? id : u.getString("nick_name"));
        }
        JSONObject d = device(s, id);
        return p.put("avatar", d == null ? "" : d.optString("deviceAvatar")).put("remark", d == null ? id : d.optString("nickName"));
    }

    /** A device's answer to an invitation: joins the channel in its first free slot, or drops it. */
    static JSONObject answerTemp(StubServer s, String tempId, boolean agree) throws Exception {
        for (JSONObject ch : channels.values()) {
            JSONArray t = ch.getJSONArray("temp");
            for (int i = 0; i < t.length(); i++) {
                JSONObject e = t.getJSONObject(i);
                if (e.get("id").toString().equals(tempId)) {
                    String dev = e.getString("userId");
                    if (agree) {
                        JSONObject sl = slotsOf(s, dev);
                        int n = 2;
                        while (n <= 9 && sl.has("" + n)) {
                            n++;
                        }
                        if (n > 9) {
                            return StubServer.err(400, "频道已满");
                        }
                        sl.put("" + n, ch.getString("id"));
                        ch.getJSONArray("members").put(new JSONObject().put("userId", dev).put("userType", 2));
                    }
                    t.remove(i);
                    return StubServer.ok(null);
                }
            }
        }
        return StubServer.err(400, "该邀请已失效");
    }

    static String strip(String tail) {
        return tail.replace("/", "").trim();
    }

    static JSONObject user(StubServer s, JSONObject p) throws Exception {
        JSONObject u = s.users.get(p.getString("user_id"));
        return u == null ? new JSONObject() : u;
    }

    public static JSONObject find(List<JSONObject> list, String id) throws Exception {
        synchronized (list) {
            for (JSONObject p : list) {
                if (p.getString("id").equals(strip(id))) {
                    return p;
                }
            }
        }
        return null;
    }

    /** One page (from 1, 20 a page, newest first) of the list, only the device's when dev is given. */
    static List<JSONObject> page(List<JSONObject> list, String tail, String dev) throws Exception {
        String t = strip(tail);
        int n = t.isEmpty() ? 1 : Integer.parseInt(t);
        List<JSONObject> all = new ArrayList<>();
        synchronized (list) {
            for (JSONObject p : list) {
                if (dev == null || dev.equals(p.optString("deviceId"))) {
                    all.add(0, p);
                }
            }
        }
        int from = Math.max(0, (n - 1) * PAGE);
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + PAGE));
    }

    /** A post as the lists give it. */
    static JSONObject item(StubServer s, JSONObject p) throws Exception {
        JSONArray imgs = new JSONArray();
        JSONArray src = p.getJSONArray("imgs");
        for (int i = 0; i < src.length(); i++) {
            imgs.put(new JSONObject().put("url", src.getString(i)));
        }
        return new JSONObject().put("id", p.getString("id")).put("user_id", p.getString("user_id"))
                .put("create_time", p.getString("create_time")).put("description", p.optString("description"))
                .put("imgs", imgs).put("shareUrl", p.getString("shareUrl"))
                .put("data", new JSONObject().put("urlList", p.getJSONArray("urlList")));
    }

    static JSONObject newPost(StubServer s, String uid, JSONObject body) throws Exception {
        return new JSONObject().put("id", String.valueOf(s.newId())).put("user_id", uid)
                .put("deviceId", body.optString("deviceId")).put("description", body.optString("description"))
                .put("create_time", String.valueOf(System.currentTimeMillis() / 1000));
    }

    /** A new post of uid with the content of another one. */
    static JSONObject copy(StubServer s, JSONObject from, String uid) throws Exception {
        JSONObject p = newPost(s, uid, from);
        p.put("imgs", new JSONArray(from.getJSONArray("imgs").toString()))
                .put("urlList", new JSONArray(from.getJSONArray("urlList").toString()));
        return writePage(s, p);
    }

    /** Writes the post's page and keeps its address in shareUrl. */
    static JSONObject writePage(StubServer s, JSONObject p) throws Exception {
        StringBuilder b = new StringBuilder("<html><body><p>").append(p.optString("description")).append("</p>");
        JSONArray imgs = p.optJSONArray("imgs");
        for (int i = 0; imgs != null && i < imgs.length(); i++) {
            b.append("<img src=\"").append(imgs.getString(i)).append("\"/>");
        }
        JSONArray urls = p.optJSONArray("urlList");
        for (int i = 0; urls != null && i < urls.length(); i++) {
            b.append("<audio src=\"").append(urls.getString(i)).append("\"></audio>");
        }
        return p.put("shareUrl", s.putFile(b.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8), "html"));
    }

    /** Keeps each picture ({img: Base64, extension}) and gives their URLs: "url.." keys first, then by number. */
    static JSONArray pictures(StubServer s, JSONObject imgs) throws Exception {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = imgs == null ? Collections.emptyIterator() : imgs.keys(); it.hasNext();) {
            keys.add(it.next());
        }
        keys.sort((a, b) -> {
            String pa = a.replaceAll("[0-9]", ""), pb = b.replaceAll("[0-9]", "");
            if (!pa.equals(pb)) {
                return pa.equals("url") ? -1 : pb.equals("url") ? 1 : pa.compareTo(pb);
            }
            return Integer.compare(Integer.parseInt("0" + a.replaceAll("[^0-9]", "")),
                    Integer.parseInt("0" + b.replaceAll("[^0-9]", "")));
        });
        JSONArray out = new JSONArray();
        for (String k : keys) {
            JSONObject img = imgs.getJSONObject(k);
            byte[] data = Base64.getMimeDecoder().decode(img.getString("img"));
            out.put(s.putFile(data, img.optString("extension", "jpg")));
        }
        return out;
    }

    /** The voice URLs of a config {url0: .., url1: ..}, in order. */
    static JSONArray voiceUrls(JSONObject config) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; config != null && config.has("url" + i); i++) {
            out.put(config.getString("url" + i));
        }
        return out;
    }
}
