/* Stand-in server: the chat part of the API (see StubServer). */
package com.alnevan.midou.stub;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Chat messages (sent over HTTP, relayed over TCP to a friend, a channel's members or a device, kept
 * for the offline fetch while the receiver is away), friend requests and system notices (pushed over
 * TCP; those a user missed are pushed when the app logs in and asks with frame 25), the heartbeat and the
 * acks of private messages.
 * Channels users make are MeApi's, a device's channels CircleApi's, guardian channels come from the
 * users' deviceList (DeviceApi); what is sent to a channel is also listed for listening (CircleApi).
 * Friends are AccountApi's: users[id].friends (friend id -> remark), filled here when a request is
 * agreed.
 */
public class ChatApi {

    /** every message sent, in order */
    public static final List<JSONObject> messages = Collections.synchronizedList(new ArrayList<>());
    /** messages not yet delivered, by receiver: fetched by GET_OLD_MSG */
    static final Map<String, List<JSONObject>> offline = new ConcurrentHashMap<>();
    /** friend requests and notices of each user: {id, type, body, delivered}; missed ones go after frame 25 */
    static final Map<String, List<JSONObject>> notices = new ConcurrentHashMap<>();
    /** pending friend requests by id: {id, from, to, note, remark} */
    static final Map<String, JSONObject> requests = new ConcurrentHashMap<>();
    /** time (ms) of each user's last heartbeat */
    static final Map<String, Long> heartbeats = new ConcurrentHashMap<>();
    /** message ids each user acked (frame 1 to 36) */
    static final Map<String, List<String>> acks = new ConcurrentHashMap<>();

    static void register(StubServer s) {
        s.frameListeners.add((uid, f) -> {
            if (f.type == 1 && f.to == 36) {
                acks.computeIfAbsent(uid, k -> Collections.synchronizedList(new ArrayList<>())).add(f.body.trim());
            } else if (f.type == 1) {
                heartbeats.put(uid, System.currentTimeMillis());
            } else if (f.type == 25) {
                // 登录后：补发 sys_notice_id 之后的通知
                long since = f.body.trim().matches("\\d+") ? Long.parseLong(f.body.trim()) : 0;
                for (JSONObject n : new ArrayList<>(list(notices, uid))) {
                    if (n.getLong("id") > since && !n.getBoolean("delivered")) {
                        n.put("delivered", s.push(uid, n.getInt("type"), 0, Integer.parseInt(uid), n.getString("body")));
                    }
                }
            }
        });
        // 发消息：文字、语音、图片；给好友 (type 0)、频道 (2, 10)
        s.on("POST", "/message/sendMessage", r -> {
            JSONObject b = r.body;
            String to = b.optString("toId");
            int type = b.optInt("type", -1);
            int msgType = b.optInt("msgType", 0);
            if (to.isEmpty() || type < 0) {
                return StubServer.err(400, "参数错误");
            }
            String text = b.optString("message");
            if (msgType != 0) {
                if (b.optString("file").isEmpty()) {
                    return StubServer.err(400, "文件为空");
                }
                text = s.putFile(Base64.getDecoder().decode(b.getString("file")), b.optString("extension", "dat"));
            } else if (text.isEmpty()) {
                return StubServer.err(400, "消息为空");
            }
            List<String> receivers = new ArrayList<>();
            if (type == 0) {
                if (!s.users.get(r.uid).getJSONObject("friends").has(to)) {
                    return StubServer.err(400, "还不是您的好友");
                }
                receivers.add(to);
            } else {
                receivers = members(s, to);
                if (!receivers.remove(r.uid)) {
                    return StubServer.err(400, "您不在该频道");
                }
            }
            JSONObject m = new JSONObject().put("messageId", s.newId()).put("from_id", r.uid).put("from_type", 0)
                    .put("to_id", to).put("type", type == 0 ? "0" : "2").put("message", text)
                    .put("msg_type", String.valueOf(msgType)).put("client_id", b.optString("clientId", "0"))
                    .put("create_time", (int) (System.currentTimeMillis() / 1000)).put("size", b.optString("size", "0"));
            messages.add(m);
            if (type != 0) {
                CircleApi.heard(s, m);
            }
            for (String id : receivers) {
                deliver(s, id, type == 0 ? 31 : 32, m);
            }
            return StubServer.ok(new JSONObject().put("id", m.getInt("messageId")).put("create_time", m.getInt("create_time")));
        });
        // 咪豆发来的语音转成 wav：给出转好的文件地址
        s.on("*", "/Message/decodeMessage", r -> {
            String url = r.body.optString("url");
            byte[] voice = s.files.get(url.substring(url.lastIndexOf('/') + 1));
            if (voice == null) {
                return StubServer.err(400, "语音不存在");
            }
            return StubServer.ok(new JSONObject().put("url", s.putFile(voice.clone(), "wav")));
        });
        // 离线消息：按会话分组，新的在前
        s.on("*", "/Message/getOffLineMessage", r -> {
            String t = strip(r.tail);
            long since = t.matches("\\d+") ? Long.parseLong(t) : 0;
            Map<String, List<JSONObject>> byChat = new LinkedHashMap<>();
            List<JSONObject> mine = list(offline, r.uid);
            synchronized (mine) {
                for (JSONObject m : mine) {
                    if (m.getLong("create_time") >= since) {
                        String key = m.getString("type").equals("0") ? "0-" + m.getString("from_id") : "2-" + m.getString("to_id");
                        byChat.computeIfAbsent(key, k -> new ArrayList<>()).add(0, m);
                    }
                }
                mine.clear();
            }
            JSONArray data = new JSONArray();
            for (List<JSONObject> msgs : byChat.values()) {
                JSONArray arr = new JSONArray();
                for (JSONObject m : msgs) {
                    arr.put(offlineMsg(m));
                }
                data.put(new JSONObject().put("message", arr).put("info", offlineMsg(msgs.get(0)).put("sum", msgs.size())));
            }
            return StubServer.ok(new JSONObject().put("data", data));
        });
        // 好友申请
        s.on("*", "/friend/askFor", r -> {
            String to = r.body.optString("userId");
            JSONObject target = s.users.get(to);
            if (target == null || to.equals(r.uid)) {
                return StubServer.err(400, "用户不存在");
            }
            if (target.getJSONObject("friends").has(r.uid)) {
                return StubServer.err(400, "已经是好友了");
            }
            JSONObject me = s.users.get(r.uid);
            String id = String.valueOf(s.newId());
            requests.put(id, new JSONObject().put("id", id).put("from", r.uid).put("to", to)
                    .put("note", r.body.optString("note")).put("remark", r.body.optString("remark")));
            notice(s, to, 41, new JSONObject().put("sys_notice_id", id).put("userId", r.uid)
                    .put("nickName", me.getString("nick_name")).put("avatar", me.getString("avatar"))
                    .put("note", r.body.optString("note")));
            return StubServer.err(0, "好友申请已发送");
        });
        // 等待验证的好友申请（给我的）
        s.on("*", "/friend/getApplicationFriendList", r -> {
            JSONArray datas = new JSONArray();
            for (JSONObject q : requests.values()) {
                if (q.getString("to").equals(r.uid)) {
                    JSONObject u = s.users.get(q.getString("from"));
                    datas.put(new JSONObject().put("id", q.getString("id")).put("friend_id", q.getString("from"))
                            .put("nick_name", u.getString("nick_name")).put("avatar", u.getString("avatar"))
                            .put("note", q.getString("note")).put("type", "1"));
                }
            }
            return StubServer.ok(datas);
        });
        // 同意好友申请：/friend/agree/<申请人id>
        s.on("*", "/friend/agree/", r -> {
            String from = strip(r.tail);
            JSONObject q = null;
            for (JSONObject x : requests.values()) {
                if (x.getString("from").equals(from) && x.getString("to").equals(r.uid)) {
                    q = x;
                }
            }
            if (q == null) {
                return StubServer.err(400, "没有该好友申请");
            }
            requests.values().removeIf(x -> x.optString("from").equals(from) && x.optString("to").equals(r.uid));
            settled(r.uid, q.getString("id"));
            JSONObject me = s.users.get(r.uid);
            me.getJSONObject("friends").put(from, "");
            s.users.get(from).getJSONObject("friends").put(r.uid, q.getString("remark"));
            notice(s, from, 43, new JSONObject().put("userId", r.uid).put("nickName", me.getString("nick_name"))
                    .put("avatar", me.getString("avatar")).put("note", "我们已是好友，开始聊天吧").put("type", 0));
            return StubServer.err(0, "已添加好友");
        });
        // 删除好友申请：/friend/delTemp/<申请id>
        s.on("*", "/friend/delTemp/", r -> {
            JSONObject q = requests.get(strip(r.tail));
            if (q == null || !q.getString("to").equals(r.uid)) {
                return StubServer.err(400, "没有该好友申请");
            }
            requests.remove(q.getString("id"));
            settled(r.uid, q.getString("id"));
            return StubServer.ok(null);
        });
    }

    /** Pushes a chat message to a receiver that is online, or keeps it for GET_OLD_MSG. */
    static void deliver(StubServer s, String uid, int frameType, JSONObject m) throws Exception {
        if (!s.push(uid, frameType, m.getInt("from_id"), Integer.parseInt(uid), m.toString())) {
            list(offline, uid).add(m);
        }
    }

    /** Keeps a notice (41 friend request, 43 friend added, 702 team notice, ...) and pushes it if online. */
    static void notice(StubServer s, String uid, int type, JSONObject body) throws Exception {
        long id = body.has("sys_notice_id") ? body.getLong("sys_notice_id") : s.newId();
        list(notices, uid).add(new JSONObject().put("id", id).put("type", type).put("body", body.toString())
                .put("delivered", s.push(uid, type, 0, Integer.parseInt(uid), body.toString())));
    }

    /** A friend request answered elsewhere (e.g. on the new friends screen) is no longer to be pushed. */
    private static void settled(String uid, String requestId) throws Exception {
        for (JSONObject n : list(notices, uid)) {
            if (n.getInt("type") == 41 && String.valueOf(n.getLong("id")).equals(requestId)) {
                n.put("delivered", true);
            }
        }
    }

    /** A team notice (702) to a user, as the operators send it. */
    public static void teamNotice(StubServer s, String uid, String title, String text) throws Exception {
        String id = String.valueOf(s.newId());
        notice(s, uid, 702, new JSONObject().put("sys_notice_id", id).put("title", title).put("text", text)
                .put("createTime", System.currentTimeMillis() / 1000));
    }

    /** A kept message as GET_OLD_MSG gives it: ids and numbers as ints. */
    private static JSONObject offlineMsg(JSONObject m) throws Exception {
        return new JSONObject().put("id", m.getInt("messageId")).put("message", m.getString("message"))
                .put("to_id", Integer.parseInt(m.getString("to_id"))).put("from_id", Integer.parseInt(m.getString("from_id")))
                .put("msg_type", Integer.parseInt(m.getString("msg_type"))).put("create_time", m.getInt("create_time"))
                .put("from_type", m.getInt("from_type")).put("client_id", m.getString("client_id").matches("-?\\d+") ? Long.parseLong(m.getString("client_id")) : 0)
                .put("type", Integer.parseInt(m.getString("type"))).put("size", Integer.parseInt(m.getString("size")));
    }

    /**
     * The members of a channel: of one users made (MeApi's), of a device's channel CircleApi holds (its
     * members, and the users holding a member device), or of a device's guardian channel (users whose
     * deviceList holds it, and the device itself).
     */
    static List<String> members(StubServer s, String channelId) throws Exception {
        List<String> ids = MeApi.channelMembers(channelId);
        if (!ids.isEmpty()) {
            return ids;
        }
        JSONObject ch = CircleApi.channels.get(channelId);
        JSONArray m = ch == null ? new JSONArray() : CircleApi.members(s, ch);
        Set<String> in = new LinkedHashSet<>();
        for (int i = 0; i < m.length(); i++) {
            String id = m.getJSONObject(i).get("userId").toString();
            in.add(id);
            for (JSONObject u : s.users.values()) {
                if (m.getJSONObject(i).getInt("userType") == 2 && CircleApi.owns(u, id)) {
                    in.add(u.get("id").toString());
                }
            }
        }
        if (!in.isEmpty()) {
            return new ArrayList<>(in);
        }
        String device = null;
        for (JSONObject u : s.users.values()) {
            JSONArray list = u.optJSONArray("deviceList");
            for (int i = 0; list != null && i < list.length(); i++) {
                if (list.getJSONObject(i).optString("channelInfoId").equals(channelId)) {
                    ids.add(u.get("id").toString());
                    device = list.getJSONObject(i).get("deviceId").toString();
                }
            }
        }
        if (device != null) {
            ids.add(device);
        }
        return ids;
    }

    static String strip(String tail) {
        return tail.replaceAll("^/+|/+$", "");
    }

    private static List<JSONObject> list(Map<String, List<JSONObject>> map, String uid) {
        return map.computeIfAbsent(uid, k -> Collections.synchronizedList(new ArrayList<>()));
    }
}
