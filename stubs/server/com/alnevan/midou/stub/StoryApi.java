/* Stand-in server: the story part of the API (see StubServer). */
package com.alnevan.midou.stub;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import com.alnevan.midou.stub.StubServer.Req;

/**
 * The story catalogue (categories, albums, stories with short WAV files the server serves), the
 * home tabs (week ranking, editor's picks, banners, the elder tab's groups), each user's cloud
 * collection (stories and albums), the story circle and the stories sent to each device.
 */
public class StoryApi {

    /**
     * Stories sent to each device and not yet downloaded (deviceId -> {id, name, cover, address,
     * description, create_time, type, userId}); the device part's queues are this same map.
     */
    public static final Map<String, List<JSONObject>> deviceQueue = DeviceApi.queues;

    /** Categories: 0 故事, 2 英语, 3 音乐 (find story); 4 戏曲, 5 相声, 6 评书, 7 歌曲 (elder tab). */
    static final String[][] CATEGORIES = {{"0", "故事"}, {"2", "英语"}, {"3", "音乐"}, {"4", "戏曲"}, {"5", "相声"},
            {"6", "评书"}, {"7", "歌曲"}};

    public final Map<Integer, JSONObject> stories = new LinkedHashMap<>();
    public final Map<Integer, JSONObject> albums = new LinkedHashMap<>();
    /** the stories of each album (catalogue and users' own) */
    public final Map<Integer, List<Integer>> albumStories = new ConcurrentHashMap<>();
    public final List<Integer> week = new ArrayList<>();
    public final List<Integer> recommend = new ArrayList<>();
    /** each user's cloud: stories outside any album, and their albums (created or collected) */
    public final Map<String, List<Integer>> cloudStories = new ConcurrentHashMap<>();
    public final Map<String, List<Integer>> cloudAlbums = new ConcurrentHashMap<>();
    /** story circle posts, newest last: {id, user_id, type "0"/"1", detailId, fromType, intro, create_time} */
    public final List<JSONObject> posts = new CopyOnWriteArrayList<>();
    public final Map<String, Set<String>> postCollectors = new ConcurrentHashMap<>();

    public static StoryApi last;
    private final StubServer s;
    private String cover;

    StoryApi(StubServer s) {
        this.s = s;
    }

    /** Stands for the server's address in stored URLs: the seed is made before the port is known. */
    static final String HERE = "@here@";

    /** A route whose answer gets the server's address in its URLs. */
    private void on(String prefix, StubServer.Handler h) {
        s.on("*", prefix, r -> new JSONObject(h.handle(r).toString().replace(HERE, s.url())));
    }

    /** Keeps bytes among the server's files; the URL to serve them. */
    private String file(byte[] data, String ext) {
        String name = s.newId() + "." + ext;
        s.files.put(name, data);
        return HERE + "/files/" + name;
    }

    static void register(StubServer s) {
        StoryApi a = new StoryApi(s);
        last = a;
        try {
            a.seed();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // home tabs and catalogue
        a.on("/LiveStory/kuailetongnian", a::happyYoung);
        a.on("/LiveStory/zuimeixiyang", a::beautifulSun);
        a.on("/LiveStory/moreChildren", a::youngMore);
        a.on("/LiveStory/moreOldAge", a::oldMore);
        a.on("/LiveStory/getList", a::albumList);
        a.on("/LiveStory/show/", r -> StubServer.ok(a.storyInfo(r.uid, r.tail)));
        a.on("/liveStory/findStory/", a::findStory);
        a.on("/liveStory/index", a::oldHome);
        a.on("/LiveStory/todayShow/", r -> StubServer.ok(a.storyInfo(r.uid, r.tail)));
        // cloud collection
        a.on("/Story/collect", a::collect);
        a.on("/story/favorite", a::favorite);
        a.on("/Story/show/", r -> StubServer.ok(a.storyInfo(r.uid, r.tail)));
        a.on("/Story/index/", a::albumStoryList);
        a.on("/Story/del", a::deleteStories);
        a.on("/Story/change", a::moveStories);
        a.on("/album/create", a::createAlbum);
        a.on("/album/del/", a::deleteAlbum);
        a.on("/Album/index", a::myAlbums);
        // device
        a.on("/DeviceStory/sendStory", a::sendToDevice);
        // story circle
        a.on("/storyCircle/create", a::share);
        a.on("/StoryCircle/index/", a::circlePage);
        a.on("/StoryCircle/show/", a::circleAlbum);
        a.on("/storyCircle/detail/", r -> StubServer.ok(a.storyInfo(r.uid, r.tail)));
        a.on("/storyCircle/del/", a::deletePost);
    }

    /******************** seed ********************/

    private void seed() throws Exception {
        cover = file(png(), "png");
        byte[] wav = wav();
        String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H"};
        int l = 0;
        for (String[] c : CATEGORIES) {
            int cat = Integer.parseInt(c[0]);
            for (int a = 1; a <= 2; a++) {
                int aid = s.newId();
                JSONObject al = new JSONObject();
                al.put("id", aid).put("class_id", cat).put("type_id", cat).put("title", c[1] + "专辑" + a)
                        .put("cover", cover).put("description", c[1] + "专辑" + a + "的简介").put("user_id", 0)
                        .put("first", letters[l++ % letters.length]).put("size", "1M").put("create_time", now());
                albums.put(aid, al);
                List<Integer> list = new CopyOnWriteArrayList<>();
                for (int k = 1; k <= 2; k++) {
                    int sid = s.newId();
                    JSONObject st = new JSONObject();
                    st.put("id", sid).put("name", c[1] + a + "-" + k).put("cover", cover)
                            .put("address", file(wav, "wav")).put("description", c[1] + "故事" + a + "-" + k)
                            .put("album_id", aid).put("class_id", cat).put("duration", 2).put("collect_number", 0)
                            .put("play_number", 0).put("grade", 5).put("midouplay_number", 0).put("user_id", 0)
                            .put("first", al.getString("first")).put("comment_number", 0).put("size", "16K")
                            .put("title", al.getString("title")).put("type", 0).put("create_time", now());
                    stories.put(sid, st);
                    list.add(sid);
                }
                albumStories.put(aid, list);
            }
        }
        List<Integer> ids = new ArrayList<>(stories.keySet());
        // 本周排行：前三个分类的故事；小编推荐：其余的前六个
        for (int i = 0; i < 6; i++) {
            week.add(ids.get(i));
            recommend.add(ids.get(6 + i));
        }
        stories.get(ids.get(1)).put("type", 1);
    }

    /** seconds since 1970, as the circle's rows read it */
    static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** A 0.2 s mono 8 kHz 16-bit WAV of a 440 Hz tone. */
    static byte[] wav() {
        int n = 1600;
        ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n * 2).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(n * 2);
        for (int i = 0; i < n; i++) {
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0)));
        }
        return b.array();
    }

    static byte[] png() {
        try {
            BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 4; x++) {
                for (int y = 0; y < 4; y++) {
                    img.setRGB(x, y, 0xF5A623);
                }
            }
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            ImageIO.write(img, "png", o);
            return o.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /******************** helpers ********************/

    /** The ids a request names: a map of ids ("<id>id" or id -> id), an array, or one id. */
    static List<Integer> ids(Object o) throws Exception {
        List<Integer> out = new ArrayList<>();
        if (o instanceof JSONObject) {
            JSONObject m = (JSONObject) o;
            for (Iterator<String> it = m.keys(); it.hasNext();) {
                out.add(Integer.parseInt(m.get(it.next()).toString().trim()));
            }
        } else if (o instanceof JSONArray) {
            JSONArray a = (JSONArray) o;
            for (int i = 0; i < a.length(); i++) {
                out.add(Integer.parseInt(a.get(i).toString().trim()));
            }
        } else if (o != null && !o.toString().trim().isEmpty()) {
            out.add(Integer.parseInt(o.toString().trim()));
        }
        return out;
    }

    static int tailId(String tail) {
        String t = tail.replace("/", "").trim();
        return t.isEmpty() ? -1 : Integer.parseInt(t);
    }

    private List<Integer> cloud(String uid) {
        return cloudStories.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>());
    }

    private List<Integer> myAlbumIds(String uid) {
        return cloudAlbums.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>());
    }

    boolean collected(String uid, int sid) throws Exception {
        if (uid == null) {
            return false;
        }
        if (cloud(uid).contains(sid)) {
            return true;
        }
        for (int a : myAlbumIds(uid)) {
            if (albumStories.getOrDefault(a, Collections.emptyList()).contains(sid)) {
                return true;
            }
        }
        return false;
    }

    JSONObject storyInfo(String uid, String tail) throws Exception {
        JSONObject st = stories.get(tailId(tail));
        if (st == null) {
            throw new IllegalArgumentException("no story " + tail);
        }
        return new JSONObject(st.toString()).put("is_collect", collected(uid, st.getInt("id")) ? 1 : 0);
    }

    private JSONArray storyList(List<Integer> ids) throws Exception {
        JSONArray a = new JSONArray();
        for (int id : ids) {
            if (stories.containsKey(id)) {
                a.put(new JSONObject(stories.get(id).toString()));
            }
        }
        return a;
    }

    private JSONObject albumJson(int aid) throws Exception {
        JSONObject al = new JSONObject(albums.get(aid).toString());
        al.put("story_total", albumStories.getOrDefault(aid, Collections.emptyList()).size());
        return al;
    }

    private JSONArray category(int cat) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject al : albums.values()) {
            if (al.getInt("class_id") == cat && al.getInt("user_id") == 0) {
                a.put(albumJson(al.getInt("id")));
            }
        }
        return a;
    }

    private JSONArray banner(int cat) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject st : stories.values()) {
            if (st.getInt("class_id") == cat && a.length() < 3) {
                a.put(new JSONObject().put("address", cover).put("detail", st.getInt("id")).put("type", 0)
                        .put("id", st.getInt("id")));
            }
        }
        return a;
    }

    /******************** home tabs and catalogue ********************/

    JSONObject happyYoung(Req r) throws Exception {
        JSONArray d = new JSONArray();
        d.put(new JSONObject().put("data", storyList(week)));
        d.put(new JSONObject().put("data", storyList(recommend)));
        d.put(new JSONObject().put("data", banner(0)));
        return StubServer.ok(d);
    }

    JSONObject beautifulSun(Req r) throws Exception {
        JSONArray d = new JSONArray();
        for (int cat = 4; cat <= 7; cat++) {
            d.put(new JSONObject().put("data", category(cat)));
        }
        d.put(new JSONObject().put("data", banner(4)));
        return StubServer.ok(d);
    }

    /** key week|recommend; ten a page (page in the query, else the first) */
    JSONObject youngMore(Req r) throws Exception {
        String key = r.query.getOrDefault("key", r.body.optString("key"));
        List<Integer> src = "week".equals(key) ? week : "recommend".equals(key) ? recommend : null;
        if (src == null) {
            return StubServer.err(400, "参数错误");
        }
        int page = Integer.parseInt(r.query.getOrDefault("page", "1"));
        int from = Math.min((page - 1) * 10, src.size());
        return StubServer.ok(storyList(src.subList(from, Math.min(from + 10, src.size()))));
    }

    JSONObject oldMore(Req r) throws Exception {
        String key = r.query.getOrDefault("key", r.body.optString("key"));
        return StubServer.ok(category(Integer.parseInt(key)));
    }

    JSONObject albumList(Req r) throws Exception {
        int aid = Integer.parseInt(r.query.getOrDefault("albumId", r.body.optString("albumId")));
        if (!albums.containsKey(aid)) {
            return StubServer.err(400, "专辑不存在");
        }
        return StubServer.ok(storyList(albumStories.get(aid)));
    }

    /** albums of a category grouped by their first letter */
    JSONObject findStory(Req r) throws Exception {
        JSONArray types = new JSONArray();
        for (String id : new String[] {"0", "2", "3"}) {
            types.put(new JSONObject().put("id", id));
        }
        JSONObject album = new JSONObject();
        JSONArray list = category(tailId(r.tail));
        for (int i = 0; i < list.length(); i++) {
            JSONObject al = list.getJSONObject(i);
            if (!album.has(al.getString("first"))) {
                album.put(al.getString("first"), new JSONArray());
            }
            album.getJSONArray(al.getString("first")).put(al);
        }
        return StubServer.ok(new JSONObject().put("types", types).put("album", album));
    }

    /** the old home: the day's story banner and the picks */
    JSONObject oldHome(Req r) throws Exception {
        int first = recommend.get(0);
        JSONArray banner = new JSONArray().put(new JSONObject().put("address", cover).put("type", 1).put("id", first));
        return StubServer.ok(new JSONObject().put("banner", banner).put("sift", storyList(recommend)));
    }

    /******************** cloud collection ********************/

    /** type 2: an album (copied into the user's albums), 3: a circle post, else stories */
    JSONObject collect(Req r) throws Exception {
        String type = r.body.optString("type");
        List<Integer> ids = ids(r.body.opt("id"));
        if (ids.isEmpty()) {
            return StubServer.err(400, "请选择要收藏的故事");
        }
        if (type.isEmpty() || "null".equals(type)) {
            return StubServer.err(400, "收藏类型不能为空");
        }
        if ("3".equals(type)) {
            for (int pid : ids) {
                JSONObject p = post(pid);
                if (p == null) {
                    return StubServer.err(400, "该分享已删除");
                }
                Set<String> who = postCollectors.computeIfAbsent("" + pid, k -> ConcurrentHashMap.newKeySet());
                if (!who.add(r.uid)) {
                    return StubServer.err(400, "您已经收藏过了");
                }
                if ("0".equals(p.getString("type"))) {
                    addStory(r.uid, p.getInt("detailId"));
                } else {
                    copyAlbum(r.uid, p.getInt("detailId"));
                }
            }
            return StubServer.ok(null);
        }
        if ("2".equals(type)) {
            for (int aid : ids) {
                if (!albums.containsKey(aid)) {
                    return StubServer.err(400, "专辑不存在");
                }
                for (int mine : myAlbumIds(r.uid)) {
                    if (albums.get(mine).optInt("from") == aid) {
                        return StubServer.err(400, "该专辑您已经收藏过了");
                    }
                }
                copyAlbum(r.uid, aid);
            }
            return StubServer.ok(null);
        }
        int added = 0;
        for (int sid : ids) {
            if (!stories.containsKey(sid)) {
                return StubServer.err(400, "故事不存在");
            }
            if (!collected(r.uid, sid)) {
                addStory(r.uid, sid);
                added++;
            }
        }
        return added == 0 ? StubServer.err(400, "该故事您已经收藏过了") : StubServer.ok(null);
    }

    private void addStory(String uid, int sid) throws Exception {
        if (!collected(uid, sid)) {
            cloud(uid).add(sid);
            stories.get(sid).put("collect_number", stories.get(sid).getInt("collect_number") + 1);
        }
    }

    private int copyAlbum(String uid, int aid) throws Exception {
        JSONObject src = albums.get(aid);
        int id = s.newId();
        JSONObject al = new JSONObject(src.toString()).put("id", id).put("user_id", Integer.parseInt(uid)).put("from", aid);
        albums.put(id, al);
        albumStories.put(id, new CopyOnWriteArrayList<>(albumStories.getOrDefault(aid, Collections.emptyList())));
        myAlbumIds(uid).add(id);
        return id;
    }

    JSONObject favorite(Req r) throws Exception {
        JSONArray al = new JSONArray();
        for (int aid : myAlbumIds(r.uid)) {
            al.put(albumJson(aid));
        }
        return StubServer.ok(new JSONObject().put("album", al).put("story", storyList(cloud(r.uid))));
    }

    JSONObject albumStoryList(Req r) throws Exception {
        int aid = tailId(r.tail);
        if (aid == 0) {
            return StubServer.ok(storyList(cloud(r.uid)));
        }
        if (!myAlbumIds(r.uid).contains(aid)) {
            return StubServer.err(400, "专辑不存在");
        }
        return StubServer.ok(storyList(albumStories.get(aid)));
    }

    JSONObject deleteStories(Req r) throws Exception {
        List<Integer> ids = ids(r.body.opt("ids"));
        if (ids.isEmpty()) {
            return StubServer.err(400, "请选择要删除的故事");
        }
        for (Integer sid : ids) {
            cloud(r.uid).remove(sid);
            for (int aid : myAlbumIds(r.uid)) {
                albumStories.get(aid).remove(sid);
            }
        }
        return StubServer.ok(null);
    }

    /** albumId "0" is the cloud itself */
    JSONObject moveStories(Req r) throws Exception {
        List<Integer> ids = ids(r.body.opt("ids"));
        int to = Integer.parseInt(r.body.optString("albumId", "0"));
        if (ids.isEmpty()) {
            return StubServer.err(400, "请选择要移动的故事");
        }
        if (to != 0 && !myAlbumIds(r.uid).contains(to)) {
            return StubServer.err(400, "专辑不存在");
        }
        for (Integer sid : ids) {
            cloud(r.uid).remove(sid);
            for (int aid : myAlbumIds(r.uid)) {
                albumStories.get(aid).remove(sid);
            }
            (to == 0 ? cloud(r.uid) : albumStories.get(to)).add(sid);
        }
        return StubServer.ok(null);
    }

    JSONObject createAlbum(Req r) throws Exception {
        String title = r.body.optString("title").trim();
        if (title.isEmpty()) {
            return StubServer.err(400, "请输入专辑名称");
        }
        String c = r.body.optString("cover");
        String url = c.isEmpty() ? cover : file(Base64.getMimeDecoder().decode(c), r.body.optString("extension", "jpg"));
        int id = s.newId();
        albums.put(id, new JSONObject().put("id", id).put("class_id", -1).put("type_id", -1).put("title", title)
                .put("cover", url).put("description", r.body.optString("description")).put("user_id", Integer.parseInt(r.uid))
                .put("first", "#").put("size", "0").put("create_time", now()));
        albumStories.put(id, new CopyOnWriteArrayList<>());
        myAlbumIds(r.uid).add(id);
        return StubServer.ok(new JSONObject().put("albumId", id));
    }

    JSONObject deleteAlbum(Req r) throws Exception {
        Integer aid = tailId(r.tail);
        if (!myAlbumIds(r.uid).remove(aid)) {
            return StubServer.err(400, "专辑不存在");
        }
        return StubServer.ok(null);
    }

    JSONObject myAlbums(Req r) throws Exception {
        JSONArray a = new JSONArray();
        for (int aid : myAlbumIds(r.uid)) {
            a.put(albumJson(aid));
        }
        return StubServer.ok(a);
    }

    /******************** device ********************/

    /** the stories go into the device's queue (type 1 catalogue, 2 circle, 3 cloud: all story ids here) */
    JSONObject sendToDevice(Req r) throws Exception {
        String deviceId = r.body.optString("deviceId").trim();
        List<Integer> ids = ids(r.body.opt("storyIds"));
        if (deviceId.isEmpty()) {
            return StubServer.err(400, "请选择咪豆设备");
        }
        if (ids.isEmpty()) {
            return StubServer.err(400, "请选择要推送的故事");
        }
        List<JSONObject> q = deviceQueue.computeIfAbsent(deviceId, k -> new CopyOnWriteArrayList<>());
        for (int sid : ids) {
            JSONObject st = stories.get(sid);
            if (st == null) {
                return StubServer.err(400, "故事不存在");
            }
            q.add(new JSONObject().put("id", sid).put("name", st.getString("name")).put("cover", st.getString("cover").replace(HERE, s.url()))
                    .put("address", st.getString("address").replace(HERE, s.url())).put("description", st.getString("description"))
                    .put("create_time", now()).put("type", r.body.optString("type")).put("userId", r.uid));
        }
        return StubServer.ok(null);
    }

    /******************** story circle ********************/

    JSONObject post(int id) throws Exception {
        for (JSONObject p : posts) {
            if (p.getInt("id") == id) {
                return p;
            }
        }
        return null;
    }

    /** type 0 a story, 1 an album; detailId a story id or an album id (catalogue or the user's) */
    JSONObject share(Req r) throws Exception {
        String type = r.body.optString("type");
        int detail = Integer.parseInt(r.body.optString("detailId", "-1"));
        if ("0".equals(type) ? !stories.containsKey(detail) : !"1".equals(type) || !albums.containsKey(detail)) {
            return StubServer.err(400, "分享的内容不存在");
        }
        int id = s.newId();
        posts.add(new JSONObject().put("id", id).put("user_id", r.uid).put("type", type).put("detailId", detail)
                .put("fromType", r.body.optString("fromType")).put("intro", r.body.optString("intro"))
                .put("create_time", now()));
        return StubServer.ok(new JSONObject().put("id", id));
    }

    /** twenty a page, newest first */
    JSONObject circlePage(Req r) throws Exception {
        int page = Math.max(1, tailId(r.tail));
        List<JSONObject> all = new ArrayList<>(posts);
        Collections.reverse(all);
        JSONArray a = new JSONArray();
        for (int i = (page - 1) * 20; i < Math.min(page * 20, all.size()); i++) {
            JSONObject p = all.get(i);
            JSONObject u = s.users.getOrDefault(p.getString("user_id"), new JSONObject());
            JSONObject item = new JSONObject().put("id", p.getInt("id")).put("type", p.getString("type"))
                    .put("intro", p.getString("intro")).put("user_id", p.getString("user_id"))
                    .put("userName", u.optString("nick_name", u.optString("phone_number")))
                    .put("userAvatar", u.optString("avatar").isEmpty() ? cover : u.optString("avatar"))
                    .put("is_collect", postCollectors.getOrDefault("" + p.getInt("id"), Collections.emptySet()).contains(r.uid) ? 1 : 0);
            JSONObject data;
            if ("0".equals(p.getString("type"))) {
                data = new JSONObject(stories.get(p.getInt("detailId")).toString());
            } else {
                data = albumJson(p.getInt("detailId"));
            }
            item.put("data", data.put("create_time", p.getString("create_time")));
            a.put(item);
        }
        return StubServer.ok(a);
    }

    /** the stories of a shared album, by the post's id */
    JSONObject circleAlbum(Req r) throws Exception {
        JSONObject p = post(tailId(r.tail));
        if (p == null || !"1".equals(p.getString("type"))) {
            return StubServer.err(400, "该分享已删除");
        }
        return StubServer.ok(new JSONObject().put("data", storyList(albumStories.get(p.getInt("detailId")))));
    }

    JSONObject deletePost(Req r) throws Exception {
        JSONObject p = post(tailId(r.tail));
        if (p == null) {
            return StubServer.err(400, "该分享已删除");
        }
        if (!p.getString("user_id").equals(r.uid)) {
            return StubServer.err(400, "只能删除自己的分享");
        }
        posts.remove(p);
        return StubServer.ok(null);
    }
}
