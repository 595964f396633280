// Stand-in for the app backend's short-video service and its file storage, which can't be had: videos, likes, plays,
// forwards, comments, blocks, reports and uploaded files in memory, seeded from stubs/data/dynamics.json.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Routes /dynamics/... (every call carries userid and token), the storage's /qiniu/upload (by upload token) and
 * /files/KEY for each stored file. Videos come out newest first, 10 a page, with their files as URLs.
 */
public final class Dynamics {
    static final int PAGE = 10;
    static final String FILES = "https://app.example:8888/files/";
    /** id -> {id, user_id, content, imgpath, viopath (file keys), del (0 new, 2 passed, 1 refused), timestamp (s), play_number, transpond_number}. */
    static final Map<String, Map<String, Object>> VIDEOS = new LinkedHashMap<>();
    /** id -> {id, video, userid, num_id, parent_id, content, timestamp}, oldest first. */
    static final Map<String, Map<String, Object>> COMMENTS = new LinkedHashMap<>();
    static final Map<String, Set<String>> LIKES = new HashMap<>();    // video or comment id -> user ids
    static final Map<String, Set<String>> SHIELDS = new HashMap<>();  // user id -> blocked video ids
    /** Each report: {userid, user_dynamics_id, be_userid, content}. */
    public static final List<Map<String, Object>> REPORTS = new ArrayList<>();
    static final Set<String> UP_TOKENS = new HashSet<>();
    static final Set<String> FILE_KEYS = new HashSet<>();
    private static long next = System.currentTimeMillis() / 1000;

    interface UserHandler {
        Object handle(StubServer.Req r, String user) throws Exception;
    }

    @SuppressWarnings("unchecked")
    static synchronized void register() {
        try {
            Map<String, Object> data = (Map<String, Object>) Json.parse(new String(
                Files.readAllBytes(Paths.get("stubs/data/dynamics.json")), StandardCharsets.UTF_8));
            long now = System.currentTimeMillis() / 1000;
            for (Object o : (List<Object>) data.get("videos")) {
                Map<String, Object> v = new LinkedHashMap<>((Map<String, Object>) o);
                v.put("timestamp", now - 3600 * ((Long) v.remove("hoursAgo")));
                VIDEOS.put((String) v.get("id"), v);
            }
            for (Object o : (List<Object>) data.get("comments")) {
                Map<String, Object> c = new LinkedHashMap<>((Map<String, Object>) o);
                c.put("timestamp", now - 60 * ((Long) c.remove("minutesAgo")));
                COMMENTS.put((String) c.get("id"), c);
            }
            try (java.util.stream.Stream<Path> media = Files.list(Paths.get("stubs/data/media"))) {
                for (Path p : (Iterable<Path>) media::iterator) {
                    store(p.getFileName().toString(), Files.readAllBytes(p));
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        route("dynamicsque", (r, u) -> page(r, u, v -> !refused(v) && !SHIELDS.getOrDefault(u, new HashSet<>()).contains(v.get("id"))));
        route("mydynamicsque", (r, u) -> page(r, u, v -> u.equals(v.get("user_id"))));
        route("dynamicsqueOne", (r, u) -> page(r, u, v -> !refused(v) && String.valueOf(v.get("user_id")).equals(r.str("id"))));
        route("dynamicsthumbsup", (r, u) -> like(r.str("id"), u, true, VIDEOS));
        route("dynamicsthumbsdown", (r, u) -> like(r.str("id"), u, false, VIDEOS));
        route("dynamicsforwardup", (r, u) -> like(r.str("id"), u, true, COMMENTS));
        route("dynamicsforwarddown", (r, u) -> like(r.str("id"), u, false, COMMENTS));
        route("playaddnum", (r, u) -> count(r.str("id"), "play_number"));
        route("forwardaddnum", (r, u) -> count(r.str("id"), "transpond_number"));
        route("dynamicscommentque", (r, u) -> StubServer.ok(comments(r.str("user_dynamics_id"), u)));
        route("dynamicscommentadd", Dynamics::addComment);
        route("dynamicsShieldAdd", (r, u) -> {
            if (!VIDEOS.containsKey(r.str("user_dynamics_id"))) {
                return StubServer.fail(404, "视频不存在");
            }
            SHIELDS.computeIfAbsent(u, k -> new HashSet<>()).add(r.str("user_dynamics_id"));
            return StubServer.ok(null);
        });
        route("dynamicsReportAdd", (r, u) -> {
            if (!VIDEOS.containsKey(r.str("user_dynamics_id")) || r.str("content") == null || r.str("content").isEmpty()) {
                return StubServer.fail(1, "举报内容不完整");
            }
            REPORTS.add(StubServer.map("userid", u, "user_dynamics_id", r.str("user_dynamics_id"),
                "be_userid", r.str("be_userid"), "content", r.str("content")));
            return StubServer.ok(null);
        });
        route("dynamicsdel", (r, u) -> {
            Map<String, Object> v = VIDEOS.get(r.str("id"));
            if (v == null || !u.equals(v.get("user_id"))) {
                return StubServer.fail(403, "只能删除自己的视频");
            }
            VIDEOS.remove(r.str("id"));
            COMMENTS.values().removeIf(c -> v.get("id").equals(c.get("video")));
            return StubServer.ok(null);
        });
        route("getUpToken", (r, u) -> {
            // The upload token is a random UUID that /qiniu/upload accepts only by finding it in
            // UP_TOKENS. A Qiniu upload token is instead a signed string built from an access key
            // and an upload policy, and the service checks it by that signature.
            String token = UUID.randomUUID().toString();
            UP_TOKENS.add(token);
            return StubServer.ok(StubServer.map("uptoken", token));
        });
        route("dynamicsUp", (r, u) -> {
            String img = r.str("imgpath"), vio = r.str("viopath");
            if (img == null || vio == null || !FILE_KEYS.contains(img) || !FILE_KEYS.contains(vio)) {
                return StubServer.fail(1, "文件未上传");
            }
            String id = "v" + (++next);
            VIDEOS.put(id, StubServer.map("id", id, "user_id", u, "content", r.str("content"), "imgpath", img,
                "viopath", vio, "del", 0L, "timestamp", System.currentTimeMillis() / 1000, "play_number", 0L, "transpond_number", 0L));
            return StubServer.ok(StubServer.map("id", id));
        });
        StubServer.route("/qiniu/upload", Dynamics::upload);
    }

    private static void route(String name, UserHandler handler) {
        StubServer.route("/dynamics/" + name, r -> {
            String user = r.str("userid");
            if (!Auth.valid(user, r.str("token"))) {
                return StubServer.fail(401, "登录已失效");
            }
            synchronized (Dynamics.class) {
                return handler.handle(r, user);
            }
        });
    }

    private static void store(String key, byte[] bytes) {
        FILE_KEYS.add(key);
        StubServer.route("/files/" + key, r -> bytes);
    }

    /** The storage's upload: the body is the file; answers {key} as the storage does, or {error}. */
    static synchronized Object upload(StubServer.Req r) {
        if (!UP_TOKENS.contains(r.str("token")) || r.body.length == 0) {
            return StubServer.map("error", "bad token or empty file");
        }
        String name = String.valueOf(r.str("name"));
        // The key is always made here from the counter plus the extension of the name parameter,
        // and no key parameter is read. Qiniu keeps a key given with the upload and, when none is
        // given, names the file by its content hash.
        String key = "f" + (++next) + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
        store(key, r.body);
        // The answer holds only the key, while Qiniu's default answer also carries the file's
        // hash.
        return StubServer.map("key", key);
    }

    private static boolean refused(Map<String, Object> v) {
        return ((Number) v.get("del")).intValue() == 1;
    }

    private static Object page(StubServer.Req r, String user, Predicate<Map<String, Object>> which) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> v : VIDEOS.values()) {
            if (which.test(v)) {
                all.add(0, v);
            }
        }
        all.sort((a, b) -> Long.compare(((Number) b.get("timestamp")).longValue(), ((Number) a.get("timestamp")).longValue()));
        int page = r.str("page") == null ? 1 : Integer.parseInt(r.str("page"));
        List<Object> out = new ArrayList<>();
        for (int i = (page - 1) * PAGE; i >= 0 && i < Math.min(all.size(), page * PAGE); i++) {
            out.add(view(all.get(i), user));
        }
        return StubServer.ok(out);
    }

    /** A video as the user sees it, or null if there is none. */
    public static synchronized Map<String, Object> video(String id, String user) {
        Map<String, Object> v = VIDEOS.get(id);
        return v == null ? null : view(v, user);
    }

    /** The videos of a user, as they see them, newest last. */
    public static synchronized List<Map<String, Object>> videosOf(String user) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> v : VIDEOS.values()) {
            if (user.equals(v.get("user_id"))) {
                out.add(view(v, user));
            }
        }
        return out;
    }

    public static synchronized boolean blocked(String user, String video) {
        return SHIELDS.getOrDefault(user, new HashSet<>()).contains(video);
    }

    private static Map<String, Object> view(Map<String, Object> v, String user) {
        Map<String, Object> out = new LinkedHashMap<>(v);
        Map<String, Object> owner = Im.USERS.getOrDefault(v.get("user_id"), new HashMap<>());
        out.put("_display_name", owner.get("displayName"));
        out.put("_portrait", owner.get("portrait"));
        out.put("imgpath", FILES + v.get("imgpath"));
        out.put("viopath", FILES + v.get("viopath"));
        out.put("time", time(v));
        out.put("Thumbup_number", LIKES.getOrDefault(v.get("id"), new HashSet<>()).size());
        out.put("thumbs_up", liked(v, user));
        out.put("comment_number", COMMENTS.values().stream().filter(c -> v.get("id").equals(c.get("video"))).count());
        return out;
    }

    private static String liked(Map<String, Object> o, String user) {
        return LIKES.getOrDefault(o.get("id"), new HashSet<>()).contains(user) ? "1" : "0";
    }

    private static String time(Map<String, Object> o) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(((Number) o.get("timestamp")).longValue() * 1000));
    }

    private static Object like(String id, String user, boolean up, Map<String, Map<String, Object>> of) {
        if (!of.containsKey(id)) {
            return StubServer.fail(404, "不存在");
        }
        Set<String> likes = LIKES.computeIfAbsent(id, k -> new HashSet<>());
        if (up ? !likes.add(user) : !likes.remove(user)) {
            return StubServer.fail(1, up ? "已点过赞" : "未点过赞");
        }
        return StubServer.ok(null);
    }

    private static Object count(String id, String field) {
        Map<String, Object> v = VIDEOS.get(id);
        if (v == null) {
            return StubServer.fail(404, "视频不存在");
        }
        v.put(field, ((Number) v.get(field)).longValue() + 1);
        return StubServer.ok(null);
    }

    /** The comments of a video as the user sees them: top-level ones newest first, each with its replies in list2. */
    @SuppressWarnings("unchecked")
    public static synchronized List<Map<String, Object>> comments(String video, String user) {
        List<Map<String, Object>> roots = new ArrayList<>();
        for (Map<String, Object> c : COMMENTS.values()) {
            if (c.get("video").equals(video) && "0".equals(c.get("num_id"))) {
                Map<String, Object> root = comment(c, user);
                for (Map<String, Object> reply : COMMENTS.values()) {
                    if (c.get("id").equals(reply.get("num_id"))) {
                        ((List<Object>) root.get("list2")).add(comment(reply, user));
                    }
                }
                roots.add(0, root);
            }
        }
        return roots;
    }

    private static Map<String, Object> comment(Map<String, Object> c, String user) {
        Map<String, Object> sender = Im.USERS.getOrDefault(c.get("userid"), new HashMap<>());
        Map<String, Object> to = COMMENTS.get(c.get("parent_id"));
        return StubServer.map("id", c.get("id"), "num_id", c.get("num_id"), "parent_id", c.get("parent_id"),
            "send_display_name", sender.get("displayName"), "send_portrait", sender.get("portrait"),
            "_display_name", to == null ? "" : Im.USERS.getOrDefault(to.get("userid"), new HashMap<>()).get("displayName"),
            "time", time(c), "content", c.get("content"), "thumbs_up", liked(c, user),
            "thumbsup_number", LIKES.getOrDefault(c.get("id"), new HashSet<>()).size(), "list2", new ArrayList<>());
    }

    /** cid: the comment answered ("0": none); numid: its top-level comment ("0": this one is top-level). */
    static Object addComment(StubServer.Req r, String user) {
        String content = r.str("content"), video = r.str("user_dynamics_id"), cid = r.str("cid"), numid = r.str("numid");
        if (content == null || content.isEmpty() || content.length() > 100) {
            return StubServer.fail(1, "评论内容应为1到100个字");
        }
        if (!VIDEOS.containsKey(video) || cid == null || numid == null
            || !"0".equals(cid) && !COMMENTS.containsKey(cid) || !"0".equals(numid) && !COMMENTS.containsKey(numid)) {
            return StubServer.fail(404, "视频或评论不存在");
        }
        String id = "c" + (++next);
        COMMENTS.put(id, StubServer.map("id", id, "video", video, "userid", user, "num_id", numid, "parent_id", cid,
            "content", content, "timestamp", System.currentTimeMillis() / 1000));
        return StubServer.ok(comment(COMMENTS.get(id), user));
    }
}
