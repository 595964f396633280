// Stand-in for the IM server, which can't be had: users, friendships, groups and messages in memory (paths /im/...).
package stubserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Users and groups come from stubs/data/directory.json, plus the users who log in. The directory users are friends
 * of each other and of every new user. Users and groups are JSON objects with the client's field names.
 */
public final class Im {
    static final Map<String, Map<String, Object>> USERS = new LinkedHashMap<>();  // uid -> {uid, name, displayName, mobile, portrait}
    static final Map<String, Set<String>> FRIENDS = new HashMap<>();              // uid -> friends' uids
    static final Map<String, Map<String, Object>> GROUPS = new LinkedHashMap<>(); // target -> {target, name, portrait, members}
    /** Messages per receiver uid, oldest first, each carrying its "seq" (from {@link #seq}); send and pull come later. */
    static final Map<String, List<Map<String, Object>>> MESSAGES = new HashMap<>();
    static long seq;
    /** Uploaded files by key, served by /im/media. */
    static final Map<String, byte[]> MEDIA = new java.util.concurrent.ConcurrentHashMap<>();
    private static final List<String> DIRECTORY = new ArrayList<>();

    @SuppressWarnings("unchecked")
    static synchronized void register() {
        try {
            Map<String, Object> data = (Map<String, Object>) Json.parse(new String(
                Files.readAllBytes(Paths.get("stubs/data/directory.json")), StandardCharsets.UTF_8));
            for (Object user : (List<Object>) data.get("users")) {
                addUser((Map<String, Object>) user);
                DIRECTORY.add((String) ((Map<String, Object>) user).get("uid"));
            }
            for (Object group : (List<Object>) data.get("groups")) {
                GROUPS.put((String) ((Map<String, Object>) group).get("target"), (Map<String, Object>) group);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        StubServer.route("/im/modifyMyInfo", Im::modifyMyInfo);
        StubServer.route("/im/upload", Im::upload);
        StubServer.route("/im/media", r -> MEDIA.containsKey(r.str("key")) ? MEDIA.get(r.str("key")) : StubServer.fail(404, "文件不存在"));
        StubServer.route("/im/connect", Im::connect);
        StubServer.route("/im/user", Im::user);
        StubServer.route("/im/friends", Im::friends);
    }

    /** The user id of this mobile; a new mobile becomes a new user, named after it. */
    static synchronized String userOfMobile(String mobile) {
        for (Map<String, Object> user : USERS.values()) {
            if (mobile.equals(user.get("mobile"))) {
                return (String) user.get("uid");
            }
        }
        String uid = "u" + (1000 + USERS.size());
        addUser(StubServer.map("uid", uid, "name", mobile, "displayName", mobile, "mobile", mobile, "portrait", ""));
        return uid;
    }

    private static void addUser(Map<String, Object> user) {
        String uid = (String) user.get("uid");
        USERS.put(uid, user);
        FRIENDS.put(uid, new LinkedHashSet<>(DIRECTORY));
        for (String friend : DIRECTORY) {
            FRIENDS.get(friend).add(uid);
        }
    }

    static Object connect(StubServer.Req r) {
        return Auth.valid(r.str("uid"), r.str("token")) ? StubServer.ok(null) : StubServer.fail(401, "登录已失效");
    }

    static synchronized Object user(StubServer.Req r) {
        Map<String, Object> user = USERS.get(r.str("uid"));
        return user == null ? StubServer.fail(404, "用户不存在") : StubServer.ok(user);
    }

    /** Changes the user's own displayName and/or portrait, the parameters sent. */
    static synchronized Object modifyMyInfo(StubServer.Req r) {
        if (!Auth.valid(r.str("uid"), r.str("token"))) {
            return StubServer.fail(401, "登录已失效");
        }
        for (String key : new String[] {"displayName", "portrait"}) {
            if (r.str(key) != null) {
                USERS.get(r.str("uid")).put(key, r.str(key));
            }
        }
        return StubServer.ok(null);
    }

    /** Keeps a file (base64 in "data") and answers the URL that serves it from /im/media. */
    static Object upload(StubServer.Req r) {
        if (!Auth.valid(r.str("uid"), r.str("token"))) {
            return StubServer.fail(401, "登录已失效");
        }
        String key = java.util.UUID.randomUUID().toString().replace("-", "");
        MEDIA.put(key, java.util.Base64.getDecoder().decode(r.str("data")));
        return StubServer.ok("http://" + r.host + "/im/media?key=" + key);
    }

    static synchronized Object friends(StubServer.Req r) {
        List<Object> list = new ArrayList<>();
        for (String uid : FRIENDS.getOrDefault(r.str("uid"), new LinkedHashSet<>())) {
            list.add(USERS.get(uid));
        }
        return StubServer.ok(list);
    }
}
