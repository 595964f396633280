/*
 * Lets the user forward a message to another chat. It lists recent single and group conversations
 * first, then friends, each target once. After a confirming dialog it sends a new message carrying
 * the same content to the chosen conversation, then closes.
 */
package cn.calsarix.mm.kit.conversation.forward;

import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.utils.TextUtil;
import cn.calsarix.mm.kit.WfcBaseActivity;
import cn.wildfirechat.message.Message;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.model.ConversationInfo;
import cn.wildfirechat.model.UserInfo;
import cn.wildfirechat.remote.ChatManager;

/**
 * Sends a copy of a message to a conversation picked from the recent ones and the friends. The extra "message" is
 * the Message itself or its local id (a long).
 */
public class ForwardActivity extends WfcBaseActivity {
    private Message message;
    /**
     * Parallel to names: the item at a list position and the conversation it sends to share the
     * same index.
     */
    private final List<Conversation> targets = new ArrayList<>();
    private final List<String> names = new ArrayList<>();

    @Override
    protected int contentLayout() {
        return R.layout.activity_forward;
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        setTitle("转发");
        // A Message passed directly is used as is; any other value is cast to a Long id and looked
        // up in ChatManager.
        Object extra = getIntent().getExtras().get("message");
        message = extra instanceof Message ? (Message) extra : ChatManager.Instance().getMessage((Long) extra);
        List<ConversationInfo> recent = ChatManager.Instance().getConversationList(
                Arrays.asList(Conversation.ConversationType.Single, Conversation.ConversationType.Group), Arrays.asList(0));
        for (ConversationInfo info : recent) {
            add(info.conversation);
        }
        // A friend who already has a recent single chat is dropped by add, so it appears once, at
        // its recent position.
        for (UserInfo friend : ChatManager.Instance().getMyFriendListInfo(false)) {
            add(new Conversation(Conversation.ConversationType.Single, friend.uid));
        }
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> new MaterialDialog.Builder(this)
                .content("发送给" + names.get(position) + "?")
                .negativeText("取消")
                .positiveText("发送")
                .onPositive((dialog, which) -> forward(targets.get(position)))
                .show());
    }

    /**
     * Skips a conversation already listed, using Conversation.equals. Otherwise it appends both
     * the conversation and its shown name, the group's name or the user's display name, keeping
     * the two lists in step.
     */
    private void add(Conversation conversation) {
        if (targets.contains(conversation)) {
            return;
        }
        targets.add(conversation);
        names.add(conversation.type == Conversation.ConversationType.Group
                ? ChatManager.Instance().getGroupInfo(conversation.target, false).name
                : TextUtil.getNameShow(ChatManager.Instance().getUserInfo(conversation.target, false)));
    }

    private void forward(Conversation conversation) {
        // A new Message with only the target and the original content; ChatManager fills in the
        // rest on sending.
        Message copy = new Message();
        copy.conversation = conversation;
        copy.content = message.content;
        ChatManager.Instance().sendMessage(copy, null);
        Toast.makeText(this, "已转发", Toast.LENGTH_SHORT).show();
        finish();
    }
}
