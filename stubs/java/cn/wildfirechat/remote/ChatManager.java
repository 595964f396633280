// Stand-in for the wildfirechat IM client SDK, which no registry serves: the client, over HTTP to the IM server stand-in.
package cn.wildfirechat.remote;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import cn.wildfirechat.message.FileMessageContent;
import cn.wildfirechat.message.ImageMessageContent;
import cn.wildfirechat.message.MediaMessageContent;
import cn.wildfirechat.message.Message;
import cn.wildfirechat.message.MessageContent;
import cn.wildfirechat.message.SoundMessageContent;
import cn.wildfirechat.message.StickerMessageContent;
import cn.wildfirechat.message.TextMessageContent;
import cn.wildfirechat.message.VideoMessageContent;
import cn.wildfirechat.message.core.MessageDirection;
import cn.wildfirechat.message.core.MessageStatus;
import cn.wildfirechat.message.notification.RecallMessageContent;
import cn.wildfirechat.model.ChatRoomInfo;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.model.ConversationInfo;
import cn.wildfirechat.model.GroupInfo;
import cn.wildfirechat.model.GroupMember;
import cn.wildfirechat.model.ModifyMyInfoEntry;
import cn.wildfirechat.model.ModifyMyInfoType;
import cn.wildfirechat.model.UserInfo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The signed-in user's session with the IM server (stubs/server, paths /im/...), a cache of users and groups, and the
 * user's conversations and messages, kept in memory on the main thread. While connected, a worker long-polls the
 * server for messages that others sent (and recalls); they are stored and the listeners told on the main thread.
 * Media files are uploaded before their message is sent; the message carries the URL the server serves them at.
 */
public class ChatManager {
    private static final String TAG = "ChatManager";
    private static final String BASE = "https://app.chat-service.example:8888/im/";
    private static final ChatManager INSTANCE = new ChatManager();
    /** Content classes by the type number that travels with them. */
    private static final Map<Integer, Class<? extends MessageContent>> CONTENTS = new HashMap<>();

    static {
        CONTENTS.put(1, TextMessageContent.class);
        CONTENTS.put(2, SoundMessageContent.class);
        CONTENTS.put(3, ImageMessageContent.class);
        CONTENTS.put(4, StickerMessageContent.class);
        CONTENTS.put(5, FileMessageContent.class);
        CONTENTS.put(6, VideoMessageContent.class);
        CONTENTS.put(80, RecallMessageContent.class);
    }

    private final OkHttpClient http = new OkHttpClient.Builder().readTimeout(40, TimeUnit.SECONDS).build();
    private final Gson gson = new Gson();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ChatManager");
        t.setDaemon(true);
        return t;
    });
    private final String clientId = UUID.randomUUID().toString();
    private final Map<String, UserInfo> users = new ConcurrentHashMap<>();
    private final Map<String, GroupInfo> groups = new ConcurrentHashMap<>();
    private final Map<String, List<GroupMember>> members = new ConcurrentHashMap<>();
    private volatile List<String> friendIds = Collections.emptyList();
    private volatile String userId;
    private volatile String token;
    /** Counts connects and disconnects; a poll loop ends when it changes. */
    private volatile int session;
    private volatile long seq;

    private final List<OnReceiveMessageListener> receiveListeners = new CopyOnWriteArrayList<>();
    private final List<OnConversationUpdateListener> updateListeners = new CopyOnWriteArrayList<>();
    private final Map<Conversation, ConversationInfo> conversations = new LinkedHashMap<>();
    private final Map<Conversation, List<Message>> messages = new HashMap<>();
    private final Set<Conversation> markedUnread = new HashSet<>();
    private long nextMessageId = 1;

    public static ChatManager Instance() {
        return INSTANCE;
    }

    public String getClientId() {
        return clientId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Checks the token with the server in the background, then caches the user's own info and friends and starts
     * pulling messages. Another user than before starts with no conversations.
     */
    public void connect(String userId, String token) {
        if (!userId.equals(this.userId)) {
            clearStore();
        }
        this.userId = userId;
        this.token = token;
        int mySession = ++session;
        worker.execute(() -> {
            try {
                post("connect", "uid", userId, "token", token, "clientId", clientId);
                fetchUser(userId);
                fetchFriends();
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "connect failed", e);
                return;
            }
            poll(mySession, userId, token);
        });
    }

    /** Stops pulling; with clearSession the user, token, caches and conversations are forgotten. */
    public void disconnect(boolean clearSession) {
        session++;
        if (clearSession) {
            userId = null;
            token = null;
            users.clear();
            groups.clear();
            members.clear();
            friendIds = Collections.emptyList();
            clearStore();
        }
    }

    private void clearStore() {
        seq = 0;
        conversations.clear();
        messages.clear();
        markedUnread.clear();
    }

    public void addOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListeners.add(listener);
    }

    public void removeOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListeners.remove(listener);
    }

    public void addOnConversationUpdateListener(OnConversationUpdateListener listener) {
        updateListeners.add(listener);
    }

    public void removeOnConversationUpdateListener(OnConversationUpdateListener listener) {
        updateListeners.remove(listener);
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

    /** The signed-in user's friends; loaded from the server (waiting, as getUserInfo) with refresh or before connect has. */
    public List<UserInfo> getMyFriendListInfo(boolean refresh) {
        if (refresh || friendIds.isEmpty()) {
            try {
                worker.submit(this::fetchFriends).get();
            } catch (Exception e) {
                Log.w(TAG, "friends", e);
            }
        }
        List<UserInfo> list = new ArrayList<>();
        for (String id : friendIds) {
            list.add(users.get(id));
        }
        return list;
    }

    /** As getUserInfo, for a group; an unknown group gives a GroupInfo with only the target. */
    public GroupInfo getGroupInfo(String groupId, boolean refresh) {
        GroupInfo cached = groups.get(groupId);
        if (cached != null && !refresh) {
            return cached;
        }
        try {
            return worker.submit(() -> {
                GroupInfo group = gson.fromJson(post("group", "target", groupId), GroupInfo.class);
                groups.put(groupId, group);
                return group;
            }).get();
        } catch (Exception e) {
            if (cached != null) {
                return cached;
            }
            GroupInfo unknown = new GroupInfo();
            unknown.target = groupId;
            return unknown;
        }
    }

    /** The groups the signed-in user is a member of, from the server (waiting, as getUserInfo); none on failure. */
    public List<GroupInfo> getMyGroups() {
        List<GroupInfo> list = new ArrayList<>();
        try {
            worker.submit(() -> {
                for (GroupInfo group : gson.fromJson(post("groups", "uid", userId), GroupInfo[].class)) {
                    groups.put(group.target, group);
                    list.add(group);
                }
                return null;
            }).get();
        } catch (Exception e) {
            Log.w(TAG, "my groups", e);
        }
        return list;
    }

    /** The group's members: from the server (waiting, as getUserInfo) with refresh or before it was asked; none if unknown. */
    public List<GroupMember> getGroupMembers(String groupId, boolean refresh) {
        if (refresh || !members.containsKey(groupId)) {
            try {
                worker.submit(() -> {
                    List<GroupMember> list = new ArrayList<>();
                    for (JsonElement uid : post("group", "target", groupId).getAsJsonObject().getAsJsonArray("members")) {
                        GroupMember member = new GroupMember();
                        member.memberId = uid.getAsString();
                        list.add(member);
                    }
                    return members.put(groupId, list);
                }).get();
            } catch (Exception e) {
                Log.w(TAG, "group members", e);
            }
        }
        return new ArrayList<>(members.getOrDefault(groupId, Collections.emptyList()));
    }

    /** Makes a group of the signed-in user and the members on the server; blocks. @return its id, null on failure */
    public String createGroup(String name, String portrait, List<String> memberIds) {
        try {
            return post("group/create", "uid", userId, "token", token, "name", name, "portrait", portrait,
                    "members", TextUtils.join(",", memberIds)).getAsJsonObject().get("target").getAsString();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "createGroup failed", e);
            return null;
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
        try {
            return upload(userId, token, new File(path));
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

    private Void fetchFriends() throws IOException {
        List<String> ids = new ArrayList<>();
        for (UserInfo friend : gson.fromJson(post("friends", "uid", userId), UserInfo[].class)) {
            users.put(friend.uid, friend);
            ids.add(friend.uid);
        }
        friendIds = ids;
        return null;
    }

    // ---- conversations (main thread) ----

    /** The conversation with its last message, unread count and settings; one with no messages yet if new. */
    public ConversationInfo getConversation(Conversation conversation) {
        ConversationInfo info = conversations.get(conversation);
        if (info == null) {
            info = new ConversationInfo();
            info.conversation = conversation;
        }
        List<Message> list = messages.get(conversation);
        info.lastMessage = list == null || list.isEmpty() ? null : list.get(list.size() - 1);
        info.timestamp = info.lastMessage == null ? info.timestamp : info.lastMessage.serverTime;
        info.unreadCount = 0;
        for (Message m : list == null ? Collections.<Message>emptyList() : list) {
            if (m.direction == MessageDirection.Receive && m.status == MessageStatus.Unread) {
                info.unreadCount++;
            }
        }
        if (info.unreadCount == 0 && markedUnread.contains(conversation)) {
            info.unreadCount = 1;
        }
        return info;
    }

    /** The conversations of these types and lines: top ones first, then the newest first. */
    public List<ConversationInfo> getConversationList(List<Conversation.ConversationType> types, List<Integer> lines) {
        List<ConversationInfo> list = new ArrayList<>();
        for (Conversation c : conversations.keySet()) {
            if (types.contains(c.type) && lines.contains(c.line)) {
                list.add(getConversation(c));
            }
        }
        Collections.sort(list, (a, b) -> a.isTop != b.isTop ? (a.isTop ? -1 : 1) : Long.compare(b.timestamp, a.timestamp));
        return list;
    }

    /** Its messages, oldest first. */
    public List<Message> getMessages(Conversation conversation) {
        List<Message> list = messages.get(conversation);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** The message of this local id, or null. */
    public Message getMessage(long messageId) {
        for (List<Message> list : messages.values()) {
            for (Message m : list) {
                if (m.messageId == messageId) {
                    return m;
                }
            }
        }
        return null;
    }

    /** Marks its received messages read; tells the listeners only if there were unread ones. */
    public void clearUnreadStatus(Conversation conversation) {
        boolean cleared = markedUnread.remove(conversation);
        for (Message m : getMessages(conversation)) {
            if (m.direction == MessageDirection.Receive && m.status == MessageStatus.Unread) {
                m.status = MessageStatus.Readed;
                cleared = true;
            }
        }
        if (cleared) {
            changed(conversation);
        }
    }

    /** Marks the conversation unread: it counts one unread message until clearUnreadStatus. */
    public void addUnreadStatus(Conversation conversation) {
        markedUnread.add(conversation);
        changed(conversation);
    }

    public void setConversationTop(Conversation conversation, boolean top) {
        info(conversation).isTop = top;
        changed(conversation);
    }

    public void setConversationSilent(Conversation conversation, boolean silent) {
        info(conversation).isSilent = silent;
        changed(conversation);
    }

    /** A received voice message was played. */
    public void setMediaMessagePlayed(long messageId) {
        Message m = getMessage(messageId);
        if (m != null) {
            m.status = MessageStatus.Played;
            changed(m.conversation);
        }
    }

    /** Deletes it here (the other side keeps its copy). */
    public void deleteMessage(Message message) {
        List<Message> list = messages.get(message.conversation);
        if (list != null && list.remove(message)) {
            changed(message.conversation);
        }
    }

    /** Deletes all its messages here; the conversation stays. */
    public void clearMessages(Conversation conversation) {
        List<Message> list = messages.get(conversation);
        if (list != null) {
            list.clear();
        }
        changed(conversation);
    }

    public void removeConversation(Conversation conversation, boolean clearMsg) {
        conversations.remove(conversation);
        markedUnread.remove(conversation);
        if (clearMsg) {
            messages.remove(conversation);
        }
        changed(conversation);
    }

    private ConversationInfo info(Conversation conversation) {
        ConversationInfo info = conversations.get(conversation);
        if (info == null) {
            info = new ConversationInfo();
            info.conversation = conversation;
            conversations.put(conversation, info);
        }
        return info;
    }

    private void store(Message message) {
        message.messageId = nextMessageId++;
        info(message.conversation);
        List<Message> list = messages.get(message.conversation);
        if (list == null) {
            messages.put(message.conversation, list = new ArrayList<>());
        }
        list.add(message);
    }

    private void changed(Conversation conversation) {
        for (OnConversationUpdateListener l : updateListeners) {
            l.onConversationUpdate(conversation);
        }
    }

    // ---- sending, recalling ----

    /**
     * Stores the message as sending and sends it in the background: a media file that has no URL yet is uploaded
     * first. The callback may be null.
     */
    public void sendMessage(Message message, SendMessageCallback callback) {
        message.sender = userId;
        message.direction = MessageDirection.Send;
        message.status = MessageStatus.Sending;
        message.serverTime = System.currentTimeMillis();
        store(message);
        if (callback != null) {
            callback.onPrepare(message.messageId, message.serverTime);
        }
        changed(message.conversation);
        String uid = userId, tok = token;
        worker.execute(() -> {
            try {
                if (message.content instanceof MediaMessageContent) {
                    MediaMessageContent media = (MediaMessageContent) message.content;
                    if (TextUtils.isEmpty(media.remoteUrl) && !TextUtils.isEmpty(media.localPath)) {
                        media.remoteUrl = upload(uid, tok, new File(media.localPath));
                    }
                }
                JsonObject r = post("send", "uid", uid, "token", tok, "conversation", gson.toJson(message.conversation),
                        "content", encode(message.content).toString()).getAsJsonObject();
                main.post(() -> {
                    message.messageUid = r.get("messageUid").getAsLong();
                    message.serverTime = r.get("serverTime").getAsLong();
                    message.status = MessageStatus.Sent;
                    if (callback != null) {
                        callback.onSuccess(message.messageUid, message.serverTime);
                    }
                    changed(message.conversation);
                });
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "send failed", e);
                main.post(() -> {
                    message.status = MessageStatus.Send_Failure;
                    if (callback != null) {
                        callback.onFail(-1);
                    }
                    changed(message.conversation);
                });
            }
        });
    }

    /** Recalls a sent message for everyone: each side then shows a RecallMessageContent in its place. */
    public void recallMessage(Message message, GeneralCallback callback) {
        String uid = userId, tok = token;
        request(() -> post("recall", "uid", uid, "token", tok, "messageUid", String.valueOf(message.messageUid)), () -> {
            message.content = new RecallMessageContent(uid, message.messageUid);
            changed(message.conversation);
        }, callback);
    }

    private String upload(String uid, String tok, File file) throws IOException {
        Request request = new Request.Builder()
                .url(BASE + "upload?uid=" + uid + "&token=" + tok + "&name=" + file.getName())
                .post(RequestBody.create(MediaType.parse("application/octet-stream"), file)).build();
        try (Response response = http.newCall(request).execute()) {
            return result(gson.fromJson(response.body().string(), JsonObject.class), "upload")
                    .getAsJsonObject().get("url").getAsString();
        }
    }

    private JsonObject encode(MessageContent content) {
        JsonObject json = gson.toJsonTree(content).getAsJsonObject();
        json.remove("localPath");
        json.addProperty("type", content.getType());
        return json;
    }

    private MessageContent decode(JsonObject json) {
        Class<? extends MessageContent> type = CONTENTS.get(json.get("type").getAsInt());
        return type == null ? new TextMessageContent("[" + json.get("type") + "]") : gson.fromJson(json, type);
    }

    // ---- receiving ----

    /** Long-polls the server while this session lasts; what arrives is stored and told on the main thread. */
    private void poll(int mySession, String uid, String tok) {
        while (session == mySession) {
            try {
                JsonObject r = post("pull", "uid", uid, "token", tok, "seq", String.valueOf(seq)).getAsJsonObject();
                if (session != mySession) {
                    return;
                }
                seq = r.get("seq").getAsLong();
                List<JsonObject> entries = new ArrayList<>();
                for (JsonElement e : r.getAsJsonArray("messages")) {
                    entries.add(e.getAsJsonObject());
                }
                if (!entries.isEmpty()) {
                    main.post(() -> {
                        if (session == mySession) {
                            received(entries);
                        }
                    });
                }
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "pull failed", e);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }

    private void received(List<JsonObject> entries) {
        List<Message> list = new ArrayList<>();
        for (JsonObject e : entries) {
            if (e.has("recall")) {
                long uid = e.get("recall").getAsLong();
                for (List<Message> ms : messages.values()) {
                    for (Message m : ms) {
                        if (m.messageUid == uid) {
                            m.content = new RecallMessageContent(e.get("operator").getAsString(), uid);
                            changed(m.conversation);
                        }
                    }
                }
                continue;
            }
            Message m = new Message();
            m.conversation = gson.fromJson(e.get("conversation"), Conversation.class);
            m.sender = e.get("sender").getAsString();
            m.content = decode(e.getAsJsonObject("content"));
            m.messageUid = e.get("messageUid").getAsLong();
            m.serverTime = e.get("serverTime").getAsLong();
            m.direction = MessageDirection.Receive;
            m.status = MessageStatus.Unread;
            store(m);
            list.add(m);
        }
        if (!list.isEmpty()) {
            for (OnReceiveMessageListener l : receiveListeners) {
                l.onReceiveMessage(list, false);
            }
        }
    }

    // ---- chat rooms ----

    public void getChatRoomList(GetChatRoomListCallback callback) {
        worker.execute(() -> {
            try {
                ChatRoomInfo[] rooms = gson.fromJson(post("chatrooms"), ChatRoomInfo[].class);
                main.post(() -> callback.onSuccess(new ArrayList<>(Arrays.asList(rooms))));
            } catch (IOException | RuntimeException e) {
                main.post(() -> callback.onFail(-1));
            }
        });
    }

    /** Joins the room: from then on its messages reach this user. */
    public void joinChatRoom(String chatRoomId, GeneralCallback callback) {
        String uid = userId, tok = token;
        request(() -> post("chatroom/join", "uid", uid, "token", tok, "target", chatRoomId), null, callback);
    }

    public void quitChatRoom(String chatRoomId, GeneralCallback callback) {
        String uid = userId, tok = token;
        request(() -> post("chatroom/quit", "uid", uid, "token", tok, "target", chatRoomId), null, callback);
    }

    private interface Call {
        void run() throws IOException;
    }

    /** Runs the call on the worker, then onDone (may be null) and the callback (may be null) on the main thread. */
    private void request(Call call, Runnable onDone, GeneralCallback callback) {
        worker.execute(() -> {
            try {
                call.run();
                main.post(() -> {
                    if (onDone != null) {
                        onDone.run();
                    }
                    if (callback != null) {
                        callback.onSuccess();
                    }
                });
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "request failed", e);
                if (callback != null) {
                    main.post(() -> callback.onFail(-1));
                }
            }
        });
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
            return result(gson.fromJson(response.body().string(), JsonObject.class), path);
        }
    }

    private static JsonElement result(JsonObject body, String path) throws IOException {
        if (body.get("code").getAsInt() != 0) {
            throw new IOException(path + ": " + body.get("message").getAsString());
        }
        return body.get("result");
    }
}
