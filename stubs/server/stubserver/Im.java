// Stand-in for the IM server, which can't be had: users, friendships, groups, chat rooms, messages and uploaded files in
// memory (paths /im/...).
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
    /**
     * Per receiver uid, oldest first, each carrying its "seq" (from {@link #seq}): the messages others sent them
     * ({messageUid, serverTime, sender, conversation as the receiver sees it, content}) and recalls ({recall, operator}).
     */
    static final Map<String, List<Map<String, Object>>> MESSAGES = new HashMap<>();
    static long seq;
    static final Map<Long, Map<String, Object>> SENT = new HashMap<>();                 // messageUid -> {sender, to}
    static final Map<String, Map<String, Object>> CHATROOMS = new LinkedHashMap<>();    // id -> {chatRoomId, title, portrait}
    static final Map<String, Set<String>> ROOM_MEMBERS = new HashMap<>();
    static final List<byte[]> FILES = new ArrayList<>();                                  // uploads; the index is the id
    private static long messageUid;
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
            for (Object robot : (List<Object>) data.get("robots")) {
                USERS.put((String) ((Map<String, Object>) robot).get("uid"), (Map<String, Object>) robot);
            }
            for (Object room : (List<Object>) data.get("chatrooms")) {
                CHATROOMS.put((String) ((Map<String, Object>) room).get("chatRoomId"), (Map<String, Object>) room);
            }
            for (Object group : (List<Object>) data.get("groups")) {
                GROUPS.put((String) ((Map<String, Object>) group).get("target"), (Map<String, Object>) group);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        StubServer.route("/im/modifyMyInfo", Im::modifyMyInfo);
        StubServer.route("/im/connect", Im::connect);
        StubServer.route("/im/user", Im::user);
        StubServer.route("/im/friends", Im::friends);
        StubServer.route("/im/group", Im::group);
        StubServer.route("/im/group/create", Im::createGroup);
        StubServer.route("/im/groups", Im::groups);
        StubServer.route("/im/send", Im::send);
        StubServer.route("/im/pull", Im::pull);
        StubServer.route("/im/recall", Im::recall);
        StubServer.route("/im/upload", Im::upload);
        StubServer.route("/im/file", Im::file);
        StubServer.route("/im/chatrooms", Im::chatRooms);
        StubServer.route("/im/chatroom/join", r -> room(r, true));
        StubServer.route("/im/chatroom/quit", r -> room(r, false));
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

    static synchronized Object friends(StubServer.Req r) {
        List<Object> list = new ArrayList<>();
        for (String uid : FRIENDS.getOrDefault(r.str("uid"), new LinkedHashSet<>())) {
            list.add(USERS.get(uid));
        }
        return StubServer.ok(list);
    }

    static synchronized Object group(StubServer.Req r) {
        Map<String, Object> group = GROUPS.get(r.str("target"));
        return group == null ? StubServer.fail(404, "群组不存在") : StubServer.ok(group);
    }

    /** The groups the user is a member of. */
    @SuppressWarnings("unchecked")
    static synchronized Object groups(StubServer.Req r) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> group : GROUPS.values()) {
            if (((List<String>) group.get("members")).contains(r.str("uid"))) {
                list.add(group);
            }
        }
        return StubServer.ok(list);
    }

    /** A new group of the user and the members (comma-joined uids) that the server knows. */
    static synchronized Object createGroup(StubServer.Req r) {
        if (!signedIn(r)) {
            return StubServer.fail(401, "登录已失效");
        }
        List<String> members = new ArrayList<>(java.util.Collections.singletonList(r.str("uid")));
        for (String uid : String.valueOf(r.str("members")).split(",")) {
            if (USERS.containsKey(uid) && !members.contains(uid)) {
                members.add(uid);
            }
        }
        String target = "g" + (GROUPS.size() + 1);
        while (GROUPS.containsKey(target)) {
            target += "x";
        }
        GROUPS.put(target, StubServer.map("target", target, "name", r.str("name"), "portrait",
            r.str("portrait") == null ? "" : r.str("portrait"), "members", members));
        return StubServer.ok(StubServer.map("target", target));
    }

    private static boolean signedIn(StubServer.Req r) {
        return Auth.valid(r.str("uid"), r.str("token"));
    }

    /**
     * Puts the message into each receiver's list: the other user of a single chat (who sees the sender as the
     * target), the other members of a group or of a chat room.
     */
    @SuppressWarnings("unchecked")
    static synchronized Object send(StubServer.Req r) {
        if (!signedIn(r)) {
            return StubServer.fail(401, "登录已失效");
        }
        String uid = r.str("uid");
        Map<String, Object> conversation = (Map<String, Object>) Json.parse(r.str("conversation"));
        String type = (String) conversation.get("type"), target = (String) conversation.get("target");
        Set<String> to = new LinkedHashSet<>();
        if ("Single".equals(type) && USERS.containsKey(target)) {
            to.add(target);
        } else if ("Group".equals(type) && GROUPS.containsKey(target)) {
            to.addAll((List<String>) GROUPS.get(target).get("members"));
        } else if ("ChatRoom".equals(type) && CHATROOMS.containsKey(target)) {
            to.addAll(ROOM_MEMBERS.getOrDefault(target, new LinkedHashSet<>()));
        } else {
            return StubServer.fail(404, "会话不存在");
        }
        to.remove(uid);
        long id = ++messageUid, time = System.currentTimeMillis();
        Object content = Json.parse(r.str("content"));
        for (String receiver : to) {
            Map<String, Object> seen = "Single".equals(type) ? StubServer.map("type", type, "target", uid, "line",
                conversation.get("line")) : conversation;
            MESSAGES.computeIfAbsent(receiver, k -> new ArrayList<>()).add(StubServer.map("seq", ++seq,
                "messageUid", id, "serverTime", time, "sender", uid, "conversation", seen, "content", content));
        }
        SENT.put(id, StubServer.map("sender", uid, "to", to));
        Im.class.notifyAll();
        return StubServer.ok(StubServer.map("messageUid", id, "serverTime", time));
    }

    /** What reached the user after the given seq; waits up to 25 s for something when nothing has. */
    static synchronized Object pull(StubServer.Req r) throws InterruptedException {
        if (!signedIn(r)) {
            return StubServer.fail(401, "登录已失效");
        }
        long since = Long.parseLong(r.str("seq")), end = System.currentTimeMillis() + 25_000;
        List<Object> out = new ArrayList<>();
        while (true) {
            for (Map<String, Object> entry : MESSAGES.getOrDefault(r.str("uid"), new ArrayList<>())) {
                if ((Long) entry.get("seq") > since) {
                    out.add(entry);
                }
            }
            long left = end - System.currentTimeMillis();
            if (!out.isEmpty() || left <= 0) {
                return StubServer.ok(StubServer.map("seq", seq, "messages", out));
            }
            Im.class.wait(left);
        }
    }

    /** Only the sender recalls; each receiver's copy then holds a recall notice, and a recall entry tells them. */
    @SuppressWarnings("unchecked")
    static synchronized Object recall(StubServer.Req r) {
        if (!signedIn(r)) {
            return StubServer.fail(401, "登录已失效");
        }
        String uid = r.str("uid");
        long id = Long.parseLong(r.str("messageUid"));
        Map<String, Object> sent = SENT.get(id);
        if (sent == null || !uid.equals(sent.get("sender"))) {
            return StubServer.fail(403, "不能撤回该消息");
        }
        for (String receiver : (Set<String>) sent.get("to")) {
            List<Map<String, Object>> list = MESSAGES.get(receiver);
            for (Map<String, Object> entry : list) {
                if (Long.valueOf(id).equals(entry.get("messageUid"))) {
                    entry.put("content", StubServer.map("type", 80L, "operatorId", uid, "messageUid", id));
                }
            }
            list.add(StubServer.map("seq", ++seq, "recall", id, "operator", uid));
        }
        Im.class.notifyAll();
        return StubServer.ok(null);
    }

    /** Keeps the request body as a file; answers the URL it is served at. */
    static synchronized Object upload(StubServer.Req r) {
        if (!signedIn(r)) {
            return StubServer.fail(401, "登录已失效");
        }
        FILES.add(r.body);
        return StubServer.ok(StubServer.map("url", "https://app.chat-service.example:8888/im/file?id=" + (FILES.size() - 1)
            + "&name=" + r.str("name")));
    }

    static synchronized Object file(StubServer.Req r) {
        int id = Integer.parseInt(r.str("id"));
        return id < FILES.size() ? FILES.get(id) : StubServer.fail(404, "文件不存在");
    }

    static synchronized Object chatRooms(StubServer.Req r) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> room : CHATROOMS.values()) {
            Map<String, Object> info = new LinkedHashMap<>(room);
            info.put("memberCount", ROOM_MEMBERS.getOrDefault(room.get("chatRoomId"), new LinkedHashSet<>()).size());
            list.add(info);
        }
        return StubServer.ok(list);
    }

    static synchronized Object room(StubServer.Req r, boolean join) {
        if (!signedIn(r)) {
            return StubServer.fail(401, "登录已失效");
        }
        if (!CHATROOMS.containsKey(r.str("target"))) {
            return StubServer.fail(404, "聊天室不存在");
        }
        Set<String> members = ROOM_MEMBERS.computeIfAbsent(r.str("target"), k -> new LinkedHashSet<>());
        if (join) {
            members.add(r.str("uid"));
        } else {
            members.remove(r.str("uid"));
        }
        return StubServer.ok(null);
    }
}
