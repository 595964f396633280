// Stand-in for the app backend's "mine" services, which can't be had: feedback, promotions and the app's latest version
// (stubs/data/version.json).
package stubserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Routes /feedbackAdd, /tuiguang/tuiguangCount, /tuiguang/tuiguanguserqueAllPage and /getAndroidVersions. Feedback is
 * kept in memory; promotions come from stubs/data/promotions.json (per promoter mobile: score and registered users); the
 * latest version is read from stubs/data/version.json at each request, unless a test has set one.
 */
public final class Mine {
    private static final List<Map<String, Object>> FEEDBACK = Collections.synchronizedList(new ArrayList<>());
    private static Map<String, Object> promotions;
    private static volatile String androidVersion;

    @SuppressWarnings("unchecked")
    static void register() {
        try {
            promotions = (Map<String, Object>) Json.parse(new String(
                Files.readAllBytes(Paths.get("stubs/data/promotions.json")), StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        StubServer.route("/feedbackAdd", Mine::feedbackAdd);
        StubServer.route("/tuiguang/tuiguangCount", Mine::promoteCount);
        StubServer.route("/tuiguang/tuiguanguserqueAllPage", Mine::promotePage);
        StubServer.route("/getAndroidVersions", r -> StubServer.ok(StubServer.map("Versions", androidVersion != null ? androidVersion
            : ((Map<?, ?>) Json.parse(new String(Files.readAllBytes(Paths.get("stubs/data/version.json")), StandardCharsets.UTF_8))).get("Versions"))));
    }

    /** The feedback received so far, oldest first: maps of userid, phone, content. */
    public static List<Map<String, Object>> feedback() {
        return new ArrayList<>(FEEDBACK);
    }

    /** Publishes a new version of the app: /getAndroidVersions reports it from now on (null: the data file's again). */
    public static void setAndroidVersion(String version) {
        androidVersion = version;
    }

    static Object feedbackAdd(StubServer.Req r) {
        if (!Auth.valid(r.str("userid"), r.str("token"))) {
            return StubServer.fail(401, "登录已失效");
        }
        String content = r.str("content");
        if (content == null || content.trim().isEmpty()) {
            return StubServer.fail(1, "反馈内容不能为空");
        }
        FEEDBACK.add(StubServer.map("userid", r.str("userid"), "phone", r.str("phone"), "content", content));
        return StubServer.ok(null);
    }

    static Object promoteCount(StubServer.Req r) {
        if (!Auth.valid(r.str("userid"), r.str("token"))) {
            return StubServer.fail(401, "登录已失效");
        }
        List<Map<String, Object>> users = promoted(r.str("phone"));
        int valid = 0;
        for (Map<String, Object> user : users) {
            valid += ((Number) user.get("denglu")).intValue() == 1 ? 1 : 0;
        }
        Object score = promotions.containsKey(r.str("phone")) ? ((Map<?, ?>) promotions.get(r.str("phone"))).get("score") : 0;
        return StubServer.ok(StubServer.map("registerCount", valid, "all", users.size(), "score", score));
    }

    /** One page (from 1) of `limit` promoted users, each with its id (its place in the whole list). */
    static Object promotePage(StubServer.Req r) {
        if (!Auth.valid(r.str("userid"), r.str("token"))) {
            return StubServer.fail(401, "登录已失效");
        }
        int page = Integer.parseInt(r.str("page"));
        int limit = Integer.parseInt(r.str("limit"));
        List<Map<String, Object>> users = promoted(r.str("phone"));
        List<Object> result = new ArrayList<>();
        for (int i = Math.max(0, (page - 1) * limit); i < Math.min(users.size(), page * limit); i++) {
            Map<String, Object> user = StubServer.map("id", String.valueOf(i + 1));
            user.putAll(users.get(i));
            result.add(user);
        }
        return StubServer.ok(result);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> promoted(String phone) {
        Map<String, Object> promoter = (Map<String, Object>) promotions.get(phone);
        return promoter == null ? new ArrayList<>() : (List<Map<String, Object>>) promoter.get("users");
    }
}
