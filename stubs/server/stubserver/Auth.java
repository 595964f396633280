// Stand-in for the app backend's SMS sign-in and login, which can't be had: codes go to the console (and to the phones
// of the start command, through /sms), tokens stay in memory.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Routes /send_code, /login and /sms (the messages sent after the given count, waiting up to 25 s for one); keeps the codes per mobile and the tokens of each login. */
public final class Auth {
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();  // mobile -> code
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>(); // token -> user id
    private static final Random RANDOM = new Random();
    private static final List<String> SENT = new ArrayList<>();                   // the messages' texts, oldest first

    static void register() {
        StubServer.route("/send_code", Auth::sendCode);
        StubServer.route("/login", Auth::login);
        StubServer.route("/sms", r -> {
            synchronized (SENT) {
                int since = Integer.parseInt(r.str("since"));
                if (since >= 0 && SENT.size() <= since) {
                    SENT.wait(25_000);
                }
                since = Math.max(0, Math.min(SENT.size(), since));
                return StubServer.ok(StubServer.map("count", SENT.size(), "messages", new ArrayList<>(SENT.subList(since, SENT.size()))));
            }
        });
    }

    /** The code last sent to this mobile and not used yet, or null. */
    public static String lastCode(String mobile) {
        return CODES.get(mobile);
    }

    /** Whether the token belongs to a login of this user. */
    public static boolean valid(String userId, String token) {
        return userId != null && token != null && userId.equals(TOKENS.get(token));
    }

    static Object sendCode(StubServer.Req r) {
        String mobile = r.str("mobile");
        if (mobile == null || !mobile.matches("\\d{11}")) {
            return StubServer.fail(1, "手机号码格式不正确");
        }
        String code = String.format("%04d", RANDOM.nextInt(10000));
        CODES.put(mobile, code);
        System.out.println("[sms] " + mobile + " -> " + code);
        synchronized (SENT) {
            SENT.add("【导声】" + mobile + "的验证码：" + code + "，请勿告诉他人");
            SENT.notifyAll();
        }
        return StubServer.ok(null);
    }

    static Object login(StubServer.Req r) {
        String mobile = r.str("mobile");
        String code = r.str("code");
        if (mobile == null || code == null || !CODES.remove(mobile, code)) {
            return StubServer.fail(2, "验证码错误");
        }
        String userId = Im.userOfMobile(mobile);
        String token = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(token, userId);
        return StubServer.ok(StubServer.map("userId", userId, "token", token));
    }
}
