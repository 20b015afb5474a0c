/* Stand-in server: the device part of the API (see StubServer). */
package com.alnevan.midou.stub;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The devices (each a baby's profile, bound to a piece of hardware by its MAC or not) and the
 * stand-in hardware itself: a spare device waits for its WiFi set-up (UP_MAC, or the soft-AP
 * POST /nothing at midou.device), then comes online with its MAC (TCP 1004 to the user on the
 * quick path) and can be bound. A bound device downloads the stories queued for it
 * (StoryApi's queue), one every downloadMillis, and keeps its settings and its story list. Its TCP
 * login (21 with its id) tells the users holding it that it is online (22, a body the app does not read).
 * Each user's "deviceList" in s.users is rebuilt from this state after every change.
 */
public class DeviceApi {

    /** the secret the app mixes into `verify`: URLData.KEY_SECOND */
    static final String KEY_SECOND = "YOUR_KEY_SECOND";
    /** how long the device takes to download one queued story */
    public static volatile long downloadMillis = 2000;
    /** devices by id: the profile, the guardian, assistants, the MAC bound, settings, stories */
    public static final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
    /** MACs of hardware that has a network (set up), to the SSID it joined */
    public static final Map<String, String> online = new ConcurrentHashMap<>();
    /** the MAC of the spare device that waits for its set-up (12 upper-case hex digits) */
    public static volatile String spareMac = newMac();

    /** stories sent to each device and not yet downloaded (StoryApi.deviceQueue is this map) */
    public static final Map<String, List<JSONObject>> queues = new ConcurrentHashMap<>();

    private static StubServer server;
    private static final Map<String, String> helpPages = new ConcurrentHashMap<>();

    static void register(StubServer s) {
        server = s;
        // 绑定的咪豆登录 TCP (21，带它的 id)：拿着它的用户（监护人、助理）收到它上线 (22)
        s.frameListeners.add((uid, f) -> {
            JSONObject d = devices.get(uid);
            if (f.type == 21 && d != null && !d.getString("mac").isEmpty()) {
                for (JSONObject u : s.users.values()) {
                    if (CircleApi.owns(u, uid)) {
                        s.push(u.get("id").toString(), 22, Integer.parseInt(uid), Integer.parseInt(u.get("id").toString()), "");
                    }
                }
            }
        });
        // 宝贝头像 {id, avatar: base64, extension}
        s.on("*", "/Device/avatar/", r -> {
            JSONObject d = mine(r, strip(r.tail));
            if (d == null) {
                return StubServer.err(400, "设备不存在");
            }
            byte[] img = Base64.getMimeDecoder().decode(r.body.optString("avatar"));
            if (img.length == 0) {
                return StubServer.err(400, "图片为空");
            }
            d.put("deviceAvatar", s.putFile(img, r.body.optString("extension", "jpg")));
            sync();
            return StubServer.ok(new JSONObject().put("avatar", d.getString("deviceAvatar")));
        });
        // 宝贝名字、生日
        s.on("*", "/device/update/", r -> {
            JSONObject d = mine(r, strip(r.tail));
            if (d == null) {
                return StubServer.err(400, "设备不存在");
            }
            String name = r.body.optString("nickName", d.getString("nickName")).trim();
            if (name.isEmpty() || name.length() > 10) {
                return StubServer.err(400, "名字不能为空，且不超过10个字");
            }
            d.put("nickName", name);
            if (r.body.has("birthday")) {
                d.put("birthday", r.body.getString("birthday"));
            }
            sync();
            return StubServer.err(0, "修改成功");
        });
        s.on("*", "/Device/shutdown/", r -> {
            JSONObject d = mine(r, strip(r.tail));
            if (d == null || !isOn(d)) {
                return StubServer.err(400, "咪豆不在线");
            }
            d.put("power", 0);
            return StubServer.err(0, "咪豆已关机");
        });
        s.on("*", "/device/powerSaving/", r -> {
            JSONObject d = mine(r, strip(r.tail));
            int status = r.body.optInt("status", -1);
            if (d == null || (status != 0 && status != 1)) {
                return StubServer.err(400, "设置失败");
            }
            d.put("powerSaving", status);
            sync();
            return StubServer.err(0, status == 1 ? "省电模式已开启" : "省电模式已关闭");
        });
        // 设为助理: the friend gets the device and the 1002 push
        s.on("*", "/CustodyRelation/Assistant", r -> {
            JSONObject d = guarded(r, r.body.optString("deviceId"));
            String goal = r.body.optString("goalId");
            JSONObject friend = s.users.get(goal);
            if (d == null || friend == null || goal.equals(r.uid)) {
                return StubServer.err(400, "不能添加该用户");
            }
            JSONArray helpers = d.getJSONArray("assistants");
            for (int i = 0; i < helpers.length(); i++) {
                if (helpers.getString(i).equals(goal)) {
                    return StubServer.err(400, "已经是您的助理了");
                }
            }
            helpers.put(goal);
            sync();
            JSONObject me = s.users.get(r.uid);
            s.push(goal, 1002, Integer.parseInt(r.uid), Integer.parseInt(goal), new JSONObject()
                    .put("channelInfoId", d.getInt("channelInfoId")).put("nickName", me.getString("nick_name"))
                    .put("deviceNickName", d.getString("nickName")).put("avatar", d.getString("deviceAvatar"))
                    .put("deviceId", d.getInt("deviceId")).put("sys_notice_id", s.newId()).toString());
            return StubServer.err(0, "添加成功");
        });
        // 解除绑定: the profile stays, unbound; isClear 1 (清空频道) also takes it out of its channels
        s.on("*", "/CustodyRelation/unBuild", r -> {
            JSONObject d = guarded(r, r.body.optString("deviceId"));
            if (d == null || d.getString("mac").isEmpty()) {
                return StubServer.err(400, "咪豆未绑定");
            }
            online.remove(d.getString("mac"));
            d.put("mac", "").put("power", 0);
            if (r.body.optInt("isClear") == 1) {
                clearChannels(d.get("deviceId").toString());
            }
            sync();
            return StubServer.err(0, "解绑成功");
        });
        // 空间 (G): 每个故事约 0.02G
        s.on("*", "/Device/getSpace/", r -> {
            JSONObject d = mine(r, strip(r.tail));
            if (d == null) {
                return StubServer.err(400, "设备不存在");
            }
            tick(d);
            double used = 0;
            JSONArray stories = d.getJSONArray("stories");
            for (int i = 0; i < stories.length(); i++) {
                used += stories.getJSONObject(i).optDouble("size", 0.02);
            }
            return StubServer.ok(new JSONObject().put("storageSpace", d.getInt("storageSpace"))
                    .put("userdSpace", Math.round(used * 100) / 100.0));
        });
        s.on("*", "/deviceStory/index", r -> {
            JSONObject d = mine(r, r.body.optString("deviceId"));
            if (d == null) {
                return StubServer.err(400, "设备不存在");
            }
            tick(d);
            JSONArray show = new JSONArray(), hidden = new JSONArray(), loading = new JSONArray();
            JSONArray stories = d.getJSONArray("stories");
            for (int i = 0; i < stories.length(); i++) {
                JSONObject st = stories.getJSONObject(i);
                if (st.getBoolean("hidden")) {
                    hidden.put(row(st));
                } else {
                    show.put(row(st).put("sort", show.length() + 1));
                }
            }
            for (JSONObject st : queue(d)) {
                loading.put(row(st));
            }
            return StubServer.ok(new JSONObject().put("showList", show).put("hiddenList", hidden)
                    .put("showListLoading", loading));
        });
        // 隐藏 / 显示 {ids:{k:id}, deviceId, is_show}
        s.on("*", "/DeviceStory/setPlayList", r -> {
            JSONObject d = mine(r, r.body.optString("deviceId"));
            List<String> ids = ids(r.body);
            if (d == null || ids.isEmpty()) {
                return StubServer.err(400, "请选择故事");
            }
            boolean hide = r.body.optInt("is_show") == 0;
            JSONArray stories = d.getJSONArray("stories");
            for (int i = 0; i < stories.length(); i++) {
                if (ids.contains(stories.getJSONObject(i).get("id").toString())) {
                    stories.getJSONObject(i).put("hidden", hide);
                }
            }
            return StubServer.err(0, hide ? "故事已从播放列表移除!" : "故事已添加到播放列表!");
        });
        // 删除：咪豆上的故事和下载队列里的故事
        s.on("*", "/DeviceStory/del", r -> {
            JSONObject d = mine(r, r.body.optString("deviceId"));
            List<String> ids = ids(r.body);
            if (d == null || ids.isEmpty()) {
                return StubServer.err(400, "请选择故事");
            }
            JSONArray stories = d.getJSONArray("stories");
            for (int i = stories.length() - 1; i >= 0; i--) {
                if (ids.contains(stories.getJSONObject(i).get("id").toString())) {
                    stories.remove(i);
                }
            }
            queue(d).removeIf(st -> ids.contains(st.opt("id").toString()));
            return StubServer.err(0, "删除成功!");
        });
        // 排序 {deviceId, sortList:[{"from":"to"}]}, places 1-based in the shown list
        s.on("*", "/deviceStory/change", r -> {
            JSONObject d = mine(r, r.body.optString("deviceId"));
            JSONArray moves = r.body.optJSONArray("sortList");
            if (d == null || moves == null || moves.length() == 0) {
                return StubServer.err(400, "排序失败");
            }
            List<JSONObject> shown = new ArrayList<>(), hidden = new ArrayList<>();
            JSONArray stories = d.getJSONArray("stories");
            for (int i = 0; i < stories.length(); i++) {
                (stories.getJSONObject(i).getBoolean("hidden") ? hidden : shown).add(stories.getJSONObject(i));
            }
            for (int i = 0; i < moves.length(); i++) {
                JSONObject m = moves.getJSONObject(i);
                for (Iterator<String> it = m.keys(); it.hasNext();) {
                    String from = it.next();
                    int f = Integer.parseInt(from) - 1, t = Integer.parseInt(m.get(from).toString()) - 1;
                    if (f < 0 || t < 0 || f >= shown.size() || t >= shown.size()) {
                        return StubServer.err(400, "排序失败");
                    }
                    shown.add(t, shown.remove(f));
                }
            }
            shown.addAll(hidden);
            d.put("stories", new JSONArray(shown));
            return StubServer.err(0, "排序成功");
        });
        // 试听: the device plays it now
        s.on("*", "/DeviceStory/sendSingleStory", r -> {
            JSONObject d = mine(r, r.body.optString("deviceId"));
            if (d == null || !isOn(d)) {
                return StubServer.err(400, "咪豆不在线");
            }
            JSONArray stories = d.getJSONArray("stories");
            for (int i = 0; i < stories.length(); i++) {
                if (stories.getJSONObject(i).get("id").toString().equals(r.body.optString("id"))) {
                    d.put("playing", stories.getJSONObject(i).get("id"));
                    return StubServer.err(0, "试听成功！");
                }
            }
            return StubServer.err(400, "咪豆上没有这个故事");
        });
        s.on("*", "/help/ipconfig", r -> StubServer.ok(new JSONObject().put("auto", help("auto", "一键配置"))
                .put("base", help("base", "传统直连")).put("error", help("error", "配置失败的原因"))));
        // 一键配置: the spare device takes the network and tells the user its MAC
        s.on("*", "/CustodyRelation/autoBuild", r -> {
            String ssid = r.body.optString("ssid");
            if (ssid.isEmpty()) {
                return StubServer.err(400, "没有WiFi");
            }
            String mac = setUp(ssid);
            new Thread(() -> {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                try {
                    s.push(r.uid, 1004, 0, Integer.parseInt(r.uid), new JSONObject().put("msg", mac).toString());
                } catch (Exception e) {
                }
            }).start();
            return StubServer.err(0, "配置已发送");
        });
        // 传统直连: the form the device's own web server takes
        s.open("POST", "/nothing", r -> {
            Map<String, String> form = form(new String(r.raw, StandardCharsets.UTF_8));
            if (!"Add".equals(form.get("__SL_P_USC")) || form.getOrDefault("__SL_P_USD", "").isEmpty()) {
                return StubServer.err(400, "no network");
            }
            setUp(form.get("__SL_P_USD"));
            return StubServer.err(0, "ok");
        });
        // 绑定一个新宝贝 {identify, time, nick_name, birthday?, avatar?, extension?, verify}
        s.on("*", "/CustodyRelation/Build", r -> {
            String mac = r.body.optString("identify"), time = r.body.optString("time");
            String nick = r.body.optString("nick_name").trim();
            String want = md5(md5(mac + KEY_SECOND) + time
                    + Base64.getEncoder().encodeToString(nick.getBytes(StandardCharsets.UTF_8)));
            if (!want.equalsIgnoreCase(r.body.optString("verify")) || nick.isEmpty()) {
                return StubServer.err(403, "校验失败");
            }
            String err = bindable(mac);
            if (err != null) {
                return StubServer.err(err.equals("bound") ? 400 : 404, err.equals("bound") ? "该设备已被绑定" : err);
            }
            JSONObject d = newDevice(r.uid, nick, r.body.optString("birthday"));
            if (r.body.has("avatar")) {
                d.put("deviceAvatar", s.putFile(Base64.getMimeDecoder().decode(r.body.getString("avatar")),
                        r.body.optString("extension", "jpg")));
            }
            d.put("mac", mac).put("power", 1);
            sync();
            JSONObject me = s.users.get(r.uid);
            JSONArray users = new JSONArray().put(new JSONObject().put("userId", r.uid)
                    .put("nick_name", me.getString("nick_name")).put("avatar", me.getString("avatar")));
            return StubServer.ok(new JSONObject().put("id", d.getInt("channelInfoId")).put("user_id", Integer.parseInt(r.uid))
                    .put("device_id", d.getInt("deviceId")).put("avatar", d.getString("deviceAvatar"))
                    .put("remark", d.getString("nickName")).put("userList", users)).put("msg", "绑定成功");
        });
        // 把新设备绑定到已有的宝贝 {deviceId, isClear, identify, time, verify}
        s.on("*", "/CustodyRelation/buildForDevice", r -> {
            String mac = r.body.optString("identify");
            if (!md5(md5(mac + KEY_SECOND) + r.body.optString("time")).equalsIgnoreCase(r.body.optString("verify"))) {
                return StubServer.err(403, "校验失败");
            }
            JSONObject d = guarded(r, r.body.optString("deviceId"));
            if (d == null) {
                return StubServer.err(400, "宝贝不存在");
            }
            String err = bindable(mac);
            if (err != null) {
                return StubServer.err(400, err.equals("bound") ? "该咪豆已被绑定，请先解除绑定" : err);
            }
            if (!d.getString("mac").isEmpty()) {
                return StubServer.err(400, "该宝贝已绑定了咪豆");
            }
            d.put("mac", mac).put("power", 1);
            // isClear 1 (下载): the baby's stories go onto the new device; 0: it starts empty
            if (r.body.optInt("isClear") == 0) {
                d.put("stories", new JSONArray());
            }
            sync();
            return StubServer.err(0, "绑定成功");
        });
    }

    /** The device leaves its channels 2-9 (CircleApi keeps the channels); 1, its guardian channel, stays. */
    private static void clearChannels(String deviceId) throws Exception {
        JSONObject slots = CircleApi.slots.get(deviceId);
        for (int n = 2; slots != null && n <= 9; n++) {
            JSONObject ch = CircleApi.channels.get(slots.optString("" + n));
            JSONArray members = ch == null ? new JSONArray() : ch.getJSONArray("members");
            for (int i = members.length() - 1; i >= 0; i--) {
                JSONObject m = members.getJSONObject(i);
                if (m.opt("userId").toString().equals(deviceId) && m.optInt("userType") == 2) {
                    members.remove(i);
                }
            }
            slots.remove("" + n);
        }
    }

    /** A device for tests and the seed: a new baby bound to new hardware, owned by uid. */
    public static JSONObject addBound(String uid, String nickName, String birthday) throws Exception {
        JSONObject d = newDevice(uid, nickName, birthday);
        String mac = setUp("seed");
        d.put("mac", mac).put("power", 1);
        sync();
        return d;
    }

    private static JSONObject newDevice(String uid, String nickName, String birthday) throws Exception {
        String id = String.valueOf(server.newId());
        JSONObject d = new JSONObject().put("deviceId", Integer.parseInt(id)).put("nickName", nickName)
                .put("birthday", birthday).put("deviceAvatar", "").put("versionTitle", "V1.0.3")
                .put("deviceVersion", "1.0.3").put("deviceType", 0).put("powerSaving", 1)
                .put("channelInfoId", server.newId()).put("guardian", uid).put("assistants", new JSONArray())
                .put("mac", "").put("power", 0).put("storageSpace", 8).put("stories", new JSONArray())
                .put("busySince", 0L);
        devices.put(id, d);
        return d;
    }

    /** The spare device joins the network: it is online with its MAC, and a new spare waits. */
    private static synchronized String setUp(String ssid) {
        String mac = spareMac;
        online.put(mac, ssid);
        spareMac = newMac();
        return mac;
    }

    private static String newMac() {
        StringBuilder b = new StringBuilder("D0");
        for (int i = 0; i < 5; i++) {
            b.append(String.format("%02X", (int) (Math.random() * 256)));
        }
        return b.toString();
    }

    /** null when the hardware may be bound; "bound", or why not */
    private static String bindable(String mac) {
        if (!online.containsKey(mac)) {
            return "设备未联网";
        }
        for (JSONObject d : devices.values()) {
            if (d.optString("mac").equals(mac)) {
                return "bound";
            }
        }
        return null;
    }

    private static boolean isOn(JSONObject d) {
        return !d.optString("mac").isEmpty() && d.optInt("power") == 1;
    }

    /** The device if the user is its guardian or an assistant. */
    private static JSONObject mine(StubServer.Req r, String id) throws Exception {
        JSONObject d = devices.get(id);
        if (d == null) {
            return null;
        }
        if (d.getString("guardian").equals(r.uid)) {
            return d;
        }
        JSONArray helpers = d.getJSONArray("assistants");
        for (int i = 0; i < helpers.length(); i++) {
            if (helpers.getString(i).equals(r.uid)) {
                return d;
            }
        }
        return null;
    }

    /** The device if the user is its guardian. */
    private static JSONObject guarded(StubServer.Req r, String id) {
        JSONObject d = devices.get(id);
        return d != null && d.optString("guardian").equals(r.uid) ? d : null;
    }

    /** Rebuilds every user's deviceList (what GETINFO gives) from the devices. */
    static synchronized void sync() throws Exception {
        for (Map.Entry<String, JSONObject> u : server.users.entrySet()) {
            JSONArray list = new JSONArray();
            // entries of devices this part does not keep (put there by hand) stay
            JSONArray old = u.getValue().optJSONArray("deviceList");
            for (int i = 0; old != null && i < old.length(); i++) {
                if (!devices.containsKey(old.getJSONObject(i).opt("deviceId") + "")) {
                    list.put(old.getJSONObject(i));
                }
            }
            List<JSONObject> all = new ArrayList<>(devices.values());
            all.sort((a, b) -> Integer.compare(a.optInt("deviceId"), b.optInt("deviceId")));
            for (JSONObject d : all) {
                int custody = d.getString("guardian").equals(u.getKey()) ? 1 : 0;
                JSONArray helpers = d.getJSONArray("assistants");
                for (int i = 0; custody == 0 && i < helpers.length(); i++) {
                    custody = helpers.getString(i).equals(u.getKey()) ? 2 : 0;
                }
                if (custody == 0 || (custody == 2 && d.getString("mac").isEmpty())) {
                    continue;
                }
                list.put(new JSONObject().put("deviceId", d.getInt("deviceId")).put("nickName", d.getString("nickName"))
                        .put("birthday", d.getString("birthday")).put("deviceAvatar", d.getString("deviceAvatar"))
                        .put("channelInfoId", d.getInt("channelInfoId")).put("versionTitle", d.getString("versionTitle"))
                        .put("deviceVersion", d.getString("deviceVersion")).put("deviceType", d.getInt("deviceType"))
                        .put("powerSaving", d.getInt("powerSaving")).put("custodyType", custody)
                        .put("buildDevice", d.getString("mac").isEmpty() ? 0 : 1));
            }
            u.getValue().put("deviceList", list);
        }
    }

    /** The stories sent to the device that it has not downloaded yet (StoryApi's queue). */
    private static List<JSONObject> queue(JSONObject d) {
        return queues.computeIfAbsent(d.opt("deviceId").toString(), k -> new CopyOnWriteArrayList<>());
    }

    /** The device downloads its queue while it is on, one story every downloadMillis. */
    private static synchronized void tick(JSONObject d) throws Exception {
        List<JSONObject> q = queue(d);
        long now = System.currentTimeMillis();
        if (!isOn(d) || q.isEmpty()) {
            d.put("busySince", 0L);
            return;
        }
        if (d.getLong("busySince") == 0) {
            d.put("busySince", now);
        }
        while (!q.isEmpty() && now - d.getLong("busySince") >= downloadMillis) {
            JSONObject st = q.remove(0);
            JSONArray stories = d.getJSONArray("stories");
            boolean has = false;
            for (int i = 0; i < stories.length(); i++) {
                has |= stories.getJSONObject(i).get("id").toString().equals(st.opt("id").toString());
            }
            if (!has) {
                stories.put(new JSONObject(st.toString()).put("hidden", false));
            }
            d.put("busySince", d.getLong("busySince") + downloadMillis);
        }
    }

    private static JSONObject row(JSONObject st) throws Exception {
        return new JSONObject().put("id", Integer.parseInt(st.opt("id").toString())).put("name", st.optString("name"))
                .put("address", st.optString("address")).put("cover", st.optString("cover"))
                .put("description", st.optString("description")).put("create_time", st.optString("create_time"));
    }

    /** The ids of {ids:{key:id}} */
    private static List<String> ids(JSONObject body) {
        List<String> ids = new ArrayList<>();
        JSONObject m = body.optJSONObject("ids");
        if (m != null) {
            for (Iterator<String> it = m.keys(); it.hasNext();) {
                ids.add(m.opt(it.next()).toString());
            }
        }
        return ids;
    }

    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> m = new ConcurrentHashMap<>();
        for (String kv : body.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return m;
    }

    private static String help(String key, String title) {
        return helpPages.computeIfAbsent(key, k -> server.putFile(("<html><body><h1>" + title
                + "</h1><p>打开咪豆，连上家里的WiFi后按提示操作。</p></body></html>").getBytes(StandardCharsets.UTF_8), "html"));
    }

    private static String strip(String tail) {
        return tail.replaceAll("^/+|/+$", "");
    }

    static String md5(String text) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            b.append(String.format("%02x", x & 0xff));
        }
        return b.toString();
    }
}
