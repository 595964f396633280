// Stand-in for the app backend's contact services, which can't be had: friend groups, group-chat categories, shared
// friends and people nearby, in memory.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

/**
 * Routes the friend groups (/userGroupQue, /uGroupque, /userGroupAdd, /userGroupDle, /userGroupUpd,
 * /updUserGroupsName), the group-chat categories (/groupClassifyque, /groupque, /groupAdd, /groupdel, /groupupd,
 * /groupClassify, /updGroupsName), sharing (/is_shared, /isCanShared, /shareFriendsList, /saveShareFriends,
 * /sharedFriendsList) and /near/sendLocation, /near/removeMyLocation. Every call carries userid and token.
 * Each user's first friend group and first category are his default ones: they take the friends and the IM groups
 * that are in no other one, and can't be deleted.
 */
public final class Contacts {
    /** user id -> his friend groups {id, name, members: friends' uids}. */
    static final Map<String, List<Map<String, Object>>> FRIEND_GROUPS = new HashMap<>();
    /** user id -> his categories {id, name, members: IM group ids}. */
    static final Map<String, List<Map<String, Object>>> CATEGORIES = new HashMap<>();
    static final Set<String> SHAREABLE = new HashSet<>();            // users who let friends share them
    static final Map<String, Set<String>> SHARES = new HashMap<>();  // user id -> the friends he shares
    static final Map<String, double[]> LOCATIONS = new HashMap<>();  // user id -> {longitude, latitude}
    static final double NEAR_METERS = 10_000;
    private static long next;

    interface UserHandler {
        Object handle(StubServer.Req r, String user);
    }

    static void register() {
        route("/userGroupQue", (r, u) -> StubServer.ok(listed(friendGroups(u), Contacts::friendRow)));
        route("/uGroupque", (r, u) -> StubServer.ok(listed(friendGroups(u), null)));
        route("/userGroupAdd", (r, u) -> add(friendGroups(u), r.str("name")));
        route("/userGroupDle", (r, u) -> delete(friendGroups(u), r.str("primaryid")));
        // here id is the friend moved, gid the group he goes to, primaryid the one he leaves
        route("/userGroupUpd", (r, u) -> move(friendGroups(u), r.str("id"), r.str("gid")));
        route("/updUserGroupsName", (r, u) -> rename(friendGroups(u), r.params.get("data")));
        route("/groupClassifyque", (r, u) -> StubServer.ok(listed(categories(u), Contacts::groupRow)));
        route("/groupque", (r, u) -> StubServer.ok(listed(categories(u), null)));
        route("/groupAdd", (r, u) -> add(categories(u), r.str("name")));
        route("/groupdel", (r, u) -> delete(categories(u), r.str("id")));
        // here id is the category the group goes to, gid the group, primaryid the category it leaves
        route("/groupupd", (r, u) -> move(categories(u), r.str("gid"), r.str("id")));
        route("/groupClassify", (r, u) -> move(categories(u), r.str("gid"), r.str("id")));
        route("/updGroupsName", (r, u) -> rename(categories(u), r.params.get("data")));
        route("/is_shared", (r, u) -> StubServer.ok(StubServer.map("isShared", SHAREABLE.contains(u))));
        route("/isCanShared", (r, u) -> {
            if ("1".equals(r.str("is_shared"))) {
                SHAREABLE.add(u);
            } else {
                SHAREABLE.remove(u);
            }
            return StubServer.ok(null);
        });
        route("/shareFriendsList", Contacts::shareFriendsList);
        route("/saveShareFriends", Contacts::saveShareFriends);
        route("/sharedFriendsList", Contacts::sharedFriendsList);
        route("/near/sendLocation", Contacts::sendLocation);
        route("/near/removeMyLocation", (r, u) -> {
            LOCATIONS.remove(u);
            return StubServer.ok(null);
        });
    }

    private static void route(String path, UserHandler handler) {
        StubServer.route(path, r -> {
            synchronized (Contacts.class) {
                String user = r.str("userid");
                return Auth.valid(user, r.str("token")) ? handler.handle(r, user) : StubServer.fail(401, "登录已失效");
            }
        });
    }

    private static Set<String> friends(String user) {
        synchronized (Im.class) {
            return new LinkedHashSet<>(Im.FRIENDS.getOrDefault(user, Collections.emptySet()));
        }
    }

    private static Map<String, Object> user(String uid) {
        synchronized (Im.class) {
            return Im.USERS.get(uid);
        }
    }

    /** The IM groups the user is a member of, by id. */
    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Object>> imGroups(String user) {
        Map<String, Map<String, Object>> groups = new HashMap<>();
        synchronized (Im.class) {
            for (Map<String, Object> group : Im.GROUPS.values()) {
                if (((List<String>) group.get("members")).contains(user)) {
                    groups.put((String) group.get("target"), group);
                }
            }
        }
        return groups;
    }

    private static Map<String, Object> box(String name) {
        return StubServer.map("id", String.valueOf(++next), "name", name, "members", new ArrayList<String>());
    }

    @SuppressWarnings("unchecked")
    private static List<String> members(Map<String, Object> box) {
        return (List<String>) box.get("members");
    }

    /** The boxes with what is gone taken out of them and what is in none put into the first. */
    private static List<Map<String, Object>> sorted(List<Map<String, Object>> boxes, Set<String> all) {
        Set<String> placed = new HashSet<>();
        for (Map<String, Object> box : boxes) {
            members(box).retainAll(all);
            placed.addAll(members(box));
        }
        for (String id : all) {
            if (!placed.contains(id)) {
                members(boxes.get(0)).add(id);
            }
        }
        return boxes;
    }

    static List<Map<String, Object>> friendGroups(String user) {
        List<Map<String, Object>> groups = FRIEND_GROUPS.computeIfAbsent(user, k -> new ArrayList<>());
        if (groups.isEmpty()) {
            groups.add(box("我的好友"));
        }
        return sorted(groups, friends(user));
    }

    static List<Map<String, Object>> categories(String user) {
        List<Map<String, Object>> categories = CATEGORIES.computeIfAbsent(user, k -> new ArrayList<>());
        if (categories.isEmpty()) {
            categories.add(box("我的群聊"));
        }
        return sorted(categories, imGroups(user).keySet());
    }

    /** A friend in friend group's list2 (box is the group's id). */
    private static Map<String, Object> friendRow(Object box, String uid) {
        Map<String, Object> user = user(uid);
        return StubServer.map("id", box, "userid", uid, "_portrait", user.get("portrait"), "_display_name",
            user.get("displayName"));
    }

    /** An IM group in a category's list2 (box is the category's id). */
    private static Map<String, Object> groupRow(Object box, String gid) {
        synchronized (Im.class) {
            Map<String, Object> group = Im.GROUPS.get(gid);
            return StubServer.map("id", box, "gid", gid, "_portrait", group.get("portrait"), "_name", group.get("name"));
        }
    }

    /** Each box as {id, name}, with a row maker also with list2: its members as rows. */
    private static List<Object> listed(List<Map<String, Object>> boxes, BiFunction<Object, String, Object> row) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> box : boxes) {
            Map<String, Object> item = StubServer.map("id", box.get("id"), "name", box.get("name"));
            if (row != null) {
                List<Object> list2 = new ArrayList<>();
                for (String id : members(box)) {
                    list2.add(row.apply(box.get("id"), id));
                }
                item.put("list2", list2);
            }
            list.add(item);
        }
        return list;
    }

    private static Object add(List<Map<String, Object>> boxes, String name) {
        if (name == null || name.trim().isEmpty()) {
            return StubServer.fail(1, "分组名不能为空");
        }
        Map<String, Object> box = box(name);
        boxes.add(box);
        return StubServer.ok(StubServer.map("id", box.get("id")));
    }

    private static Object delete(List<Map<String, Object>> boxes, String id) {
        for (int i = 1; i < boxes.size(); i++) {
            if (boxes.get(i).get("id").equals(id)) {
                members(boxes.get(0)).addAll(members(boxes.remove(i)));
                return StubServer.ok(null);
            }
        }
        return StubServer.fail(1, "该分组不能删除");
    }

    /** Puts the member (a friend or an IM group) into the box of the id, out of the others. */
    private static Object move(List<Map<String, Object>> boxes, String member, String to) {
        Map<String, Object> target = null;
        boolean known = false;
        for (Map<String, Object> box : boxes) {
            known |= members(box).contains(member);
            target = box.get("id").equals(to) ? box : target;
        }
        if (!known || target == null) {
            return StubServer.fail(404, "分组或成员不存在");
        }
        for (Map<String, Object> box : boxes) {
            members(box).remove(member);
        }
        members(target).add(member);
        return StubServer.ok(null);
    }

    /** Renames the boxes of the data's {id, name} items; a blank name keeps the old one. */
    @SuppressWarnings("unchecked")
    private static Object rename(List<Map<String, Object>> boxes, Object data) {
        if (!(data instanceof List)) {
            return StubServer.fail(1, "缺少分组");
        }
        for (Object o : (List<Object>) data) {
            Map<String, Object> item = (Map<String, Object>) o;
            for (Map<String, Object> box : boxes) {
                String name = (String) item.get("name");
                if (box.get("id").equals(item.get("id")) && name != null && !name.trim().isEmpty()) {
                    box.put("name", name);
                }
            }
        }
        return StubServer.ok(null);
    }

    /** The user's friends as {uid, name, phone, portrait, is_select (he shares them), is_share (they let him)}. */
    static Object shareFriendsList(StubServer.Req r, String user) {
        List<Object> list = new ArrayList<>();
        Set<String> shared = SHARES.getOrDefault(user, Collections.emptySet());
        for (String uid : friends(user)) {
            Map<String, Object> friend = user(uid);
            list.add(StubServer.map("uid", uid, "name", friend.get("displayName"), "phone", friend.get("mobile"),
                "portrait", friend.get("portrait"), "is_select", shared.contains(uid) ? 1 : 0,
                "is_share", SHAREABLE.contains(uid) ? 1 : 0));
        }
        return StubServer.ok(list);
    }

    /** The user now shares the friends of the data's {uid} items who let him; only who lets himself be shared may. */
    @SuppressWarnings("unchecked")
    static Object saveShareFriends(StubServer.Req r, String user) {
        if (!SHAREABLE.contains(user)) {
            return StubServer.fail(1, "请打开允许我被好友分享");
        }
        Set<String> shared = new LinkedHashSet<>(), friends = friends(user);
        for (Object o : r.params.get("data") instanceof List ? (List<Object>) r.params.get("data") : new ArrayList<>()) {
            String uid = (String) ((Map<String, Object>) o).get("uid");
            if (friends.contains(uid) && SHAREABLE.contains(uid)) {
                shared.add(uid);
            }
        }
        SHARES.put(user, shared);
        return StubServer.ok(null);
    }

    /**
     * What the friend uid shares, as {uid, name, phone, portrait, is_chat}: those who still let themselves be shared,
     * but the asker. The asker may chat (is_chat 1) with as many of them as he shares friends himself.
     */
    static Object sharedFriendsList(StubServer.Req r, String user) {
        String of = r.str("uid");
        if (!friends(user).contains(of)) {
            return StubServer.fail(403, "不是好友");
        }
        List<Object> list = new ArrayList<>();
        int unlocked = SHARES.getOrDefault(user, Collections.emptySet()).size();
        for (String uid : SHARES.getOrDefault(of, Collections.emptySet())) {
            if (!uid.equals(user) && SHAREABLE.contains(uid)) {
                Map<String, Object> friend = user(uid);
                list.add(StubServer.map("uid", uid, "name", friend.get("displayName"), "phone", friend.get("mobile"),
                    "portrait", friend.get("portrait"), "is_chat", list.size() < unlocked ? 1 : 0));
            }
        }
        return StubServer.ok(list);
    }

    /**
     * Keeps the user's location ("longitude,latitude") and answers who else is within {@link #NEAR_METERS}, nearest
     * first, but the uids of data (his friends): {uid, name, image, distance (m), distance_show}.
     */
    static Object sendLocation(StubServer.Req r, String user) {
        String[] lngLat = String.valueOf(r.str("location")).split(",");
        double[] here;
        try {
            here = new double[]{Double.parseDouble(lngLat[0]), Double.parseDouble(lngLat[1])};
        } catch (RuntimeException e) {
            return StubServer.fail(1, "位置不正确");
        }
        LOCATIONS.put(user, here);
        Set<String> skip = new HashSet<>(java.util.Arrays.asList(String.valueOf(r.str("data")).split(",")));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, double[]> e : LOCATIONS.entrySet()) {
            long meters = Math.round(meters(here, e.getValue()));
            if (!e.getKey().equals(user) && !skip.contains(e.getKey()) && meters <= NEAR_METERS) {
                Map<String, Object> other = user(e.getKey());
                list.add(StubServer.map("uid", e.getKey(), "name", other.get("displayName"), "image", other.get("portrait"),
                    "distance", String.valueOf(meters), "distance_show",
                    meters < 100 ? "100米以内" : meters < 1000 ? meters + "米" : String.format("%.1f公里", meters / 1000.0)));
            }
        }
        list.sort((a, b) -> Long.compare(Long.parseLong((String) a.get("distance")), Long.parseLong((String) b.get("distance"))));
        return StubServer.ok(list);
    }

    /** Great-circle distance of two {longitude, latitude} points. */
    static double meters(double[] a, double[] b) {
        double dLat = Math.toRadians(b[1] - a[1]), dLng = Math.toRadians(b[0] - a[0]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
            + Math.cos(Math.toRadians(a[1])) * Math.cos(Math.toRadians(b[1])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6_371_000 * Math.asin(Math.sqrt(h));
    }
}
