// Stand-in for the wildfirechat IM client SDK, which no registry serves: the client, over HTTP to the IM server stand-in.
package cn.wildfirechat.remote;

import android.util.Log;
import cn.wildfirechat.model.ModifyMyInfoEntry;
import cn.wildfirechat.model.ModifyMyInfoType;
import cn.wildfirechat.model.UserInfo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The signed-in user's session with the IM server (stubs/server, paths /im/...) and a cache of users. */
public class ChatManager {
    private static final String TAG = "ChatManager";
    private static final String BASE = "http://app.chat-service.example:8888/im/";
    private static final ChatManager INSTANCE = new ChatManager();

    private final OkHttpClient http = new OkHttpClient();
    private final Gson gson = new Gson();
    private final ExecutorService worker = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ChatManager");
        t.setDaemon(true);
        return t;
    });
    private final String clientId = UUID.randomUUID().toString();
    private final Map<String, UserInfo> users = new ConcurrentHashMap<>();
    private volatile List<String> friendIds = Collections.emptyList();
    private volatile String userId;
    private volatile String token;

    public static ChatManager Instance() {
        return INSTANCE;
    }

    public String getClientId() {
        return clientId;
    }

    public String getUserId() {
        return userId;
    }

    /** Checks the token with the server in the background, then caches the user's own info and friends. */
    public void connect(String userId, String token) {
        this.userId = userId;
        this.token = token;
        worker.execute(() -> {
            try {
                post("connect", "uid", userId, "token", token, "clientId", clientId);
                fetchUser(userId);
                List<String> ids = new ArrayList<>();
                for (UserInfo friend : gson.fromJson(post("friends", "uid", userId), UserInfo[].class)) {
                    users.put(friend.uid, friend);
                    ids.add(friend.uid);
                }
                friendIds = ids;
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "connect failed", e);
            }
        });
    }

    /** With clearSession the user, token and caches are forgotten. */
    public void disconnect(boolean clearSession) {
        if (clearSession) {
            userId = null;
            token = null;
            users.clear();
            friendIds = Collections.emptyList();
        }
    }

    /**
     * From the cache; on a miss or with refresh, asks the server on a worker thread and waits (so the main thread
     * may call it). A user the server doesn't know gives a UserInfo with only the uid.
     */
    public UserInfo getUserInfo(String uid, boolean refresh) {
        UserInfo cached = users.get(uid);
        if (cached != null && !refresh) {
            return cached;
        }
        try {
            return worker.submit(() -> fetchUser(uid)).get();
        } catch (Exception e) {
            if (cached != null) {
                return cached;
            }
            UserInfo unknown = new UserInfo();
            unknown.uid = uid;
            return unknown;
        }
    }

    /** Changes the signed-in user's own info on the server, then refreshes it in the cache; blocks. @return 0, -1 on failure */
    public int modifyMyInfo(List<ModifyMyInfoEntry> values) {
        List<String> form = new ArrayList<>(java.util.Arrays.asList("uid", userId, "token", token));
        for (ModifyMyInfoEntry entry : values) {
            form.add(entry.type == ModifyMyInfoType.Modify_Portrait ? "portrait" : "displayName");
            form.add(entry.value);
        }
        try {
            post("modifyMyInfo", form.toArray(new String[0]));
            fetchUser(userId);
            return 0;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "modifyMyInfo failed", e);
            return -1;
        }
    }

    /** Sends the file to the server; blocks. @return the URL it is served at, null on failure */
    public String uploadMedia(String path) {
        try (okio.BufferedSource file = okio.Okio.buffer(okio.Okio.source(new java.io.File(path)))) {
            String data = android.util.Base64.encodeToString(file.readByteArray(), android.util.Base64.NO_WRAP);
            return post("upload", "uid", userId, "token", token, "data", data).getAsString();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "upload failed", e);
            return null;
        }
    }

    private UserInfo fetchUser(String uid) throws IOException {
        UserInfo user = gson.fromJson(post("user", "uid", uid), UserInfo.class);
        users.put(uid, user);
        return user;
    }

    /** Form-encoded POST to the IM server; returns the envelope's result, or throws unless its code is 0. */
    private JsonElement post(String path, String... keysAndValues) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                form.add(keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        Request request = new Request.Builder().url(BASE + path).post(form.build()).build();
        try (Response response = http.newCall(request).execute()) {
            JsonObject body = gson.fromJson(response.body().string(), JsonObject.class);
            if (body.get("code").getAsInt() != 0) {
                throw new IOException(path + ": " + body.get("message").getAsString());
            }
            return body.get("result");
        }
    }
}
