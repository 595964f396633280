package cn.calsarix.mm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import okhttp3.OkHttpClient;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsarix.mm.kit.ChatManagerHolder;
import cn.calsarix.mm.kit.conversation.ConversationActivity;
import cn.calsarix.mm.kit.net.OKHttpHelper;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.remote.ChatManager;

/** Users of the IM stand-in in tests: the app's own user, and a second user who acts through the server's HTTP API. */
public final class ChatTestSupport {
    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** Logs the mobile in at the backend stand-in, as the login screens do: {userId, token}. */
    public static String[] login(String mobile) throws Exception {
        String code = TestSupport.sendCode(mobile);
        JsonObject r = post("https://app.example:8888/login", "mobile", mobile, "code", code).getAsJsonObject();
        return new String[]{r.get("userId").getAsString(), r.get("token").getAsString()};
    }

    /** Signs the app in as the mobile (prefs "config" and the IM client connected) and returns the user id. */
    public static String signIn(String mobile) throws Exception {
        String[] user = login(mobile);
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("id", user[0]).putString("token", user[1]).commit();
        ChatManagerHolder.gChatManager = ChatManager.Instance();
        ChatManagerHolder.gChatManager.connect(user[0], user[1]);
        return user[0];
    }

    /** Opens the activity (the intent may be null); closeAll closes it. */
    public static <T extends Activity> T start(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Closes what start opened, so that its screens stop following the IM client in later tests. */
    public static void closeAll() {
        // a request still under way would answer into the next test: it lands in this one
        OkHttpClient client = ReflectionHelpers.getStaticField(OKHttpHelper.class, "client");
        TestSupport.waitFor(() -> client.dispatcher().runningCallsCount() == 0);
        List<ActivityController<?>> open = new ArrayList<>(started);
        started.clear();
        for (ActivityController<?> controller : open) {
            controller.pause().stop().destroy();
        }
    }

    /** Opens the single conversation with the target. */
    public static ConversationActivity open(String target) {
        return start(ConversationActivity.class, ConversationActivity.buildConversationIntent(
                RuntimeEnvironment.getApplication(), Conversation.ConversationType.Single, target, 0));
    }

    /** The view holder of the conversation screen's message at the position. */
    public static RecyclerView.ViewHolder holder(ConversationActivity activity, int position) {
        return activity.getRecyclerView().findViewHolderForAdapterPosition(position);
    }

    /** The user sends content (JSON) to the conversation through the IM server; returns the message's uid. */
    public static long send(String[] user, String type, String target, String content) throws Exception {
        return post("https://app.chat-service.example:8888/im/send", "uid", user[0], "token", user[1],
                "conversation", "{\"type\":\"" + type + "\",\"target\":\"" + target + "\",\"line\":0}", "content", content)
                .getAsJsonObject().get("messageUid").getAsLong();
    }

    /** The user uploads the bytes to the IM server as a file; returns the URL it is served at. */
    public static String upload(String[] user, byte[] data) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://app.chat-service.example:8888/im/upload?uid=" + user[0]
                + "&token=" + user[1] + "&name=f").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(data);
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return JsonParser.parseString(s.next()).getAsJsonObject().getAsJsonObject("result").get("url").getAsString();
        }
    }

    /** What reached the user through the IM server (waits while nothing has). */
    public static JsonArray pull(String[] user) throws Exception {
        return post("https://app.chat-service.example:8888/im/pull", "uid", user[0], "token", user[1], "seq", "0")
                .getAsJsonObject().getAsJsonArray("messages");
    }

    /** The last entry that the sender put into the user's list, or null. */
    public static JsonObject lastFrom(String[] user, String sender) throws Exception {
        JsonObject last = null;
        for (JsonElement e : pull(user)) {
            JsonObject o = e.getAsJsonObject();
            if (sender.equals(o.has("sender") ? o.get("sender").getAsString() : o.get("operator").getAsString())) {
                last = o;
            }
        }
        return last;
    }

    /** Form-encoded POST; the envelope's result, or an AssertionError unless its code is 0. */
    public static JsonElement post(String url, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            JsonObject body = JsonParser.parseString(s.next()).getAsJsonObject();
            if (body.get("code").getAsInt() != 0) {
                throw new AssertionError(url + ": " + body);
            }
            return body.get("result");
        }
    }
}
