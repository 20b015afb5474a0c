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
    }

    static String strip(String tail) {
        return tail.replace("/", "").trim();
    }

    static JSONObject user(StubServer s, JSONObject p) throws Exception {
        JSONObject u = s.users.get(p.getString("user_id"));
        return u == null ? new JSONObject() : u;
    }

    static JSONObject find(List<JSONObject> list, String id) throws Exception {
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
