package cn.calsarix.mm.kit.conversation;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.utils.TextUtil;
import cn.calsarix.mm.kit.WfcBaseActivity;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.remote.ChatManager;

/**
 * A conversation: its messages, newest at the bottom, and the input to send more. Opened with the extra
 * "conversation" (see buildConversationIntent); "conversationInfo" may come along. While it is in front, what
 * arrives counts as read.
 */
public class ConversationActivity extends WfcBaseActivity {
    private Conversation conversation;
    private RecyclerView recyclerView;
    private ConversationMessageAdapter adapter;
    private ConversationViewModel conversationViewModel;
    private EditText inputEditText;
    private boolean resumed;

    public static Intent buildConversationIntent(Context context, Conversation.ConversationType type, String target, int line) {
        return new Intent(context, ConversationActivity.class).putExtra("conversation", new Conversation(type, target, line));
    }

    @Override
    protected int contentLayout() {
        return R.layout.activity_conversation;
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        conversation = getIntent().getParcelableExtra("conversation");
        setTitle(title());
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ConversationMessageAdapter(this);
        recyclerView.setAdapter(adapter);
        inputEditText = findViewById(R.id.inputEditText);
        findViewById(R.id.sendButton).setOnClickListener(v -> {
            String text = inputEditText.getText().toString();
            if (!TextUtils.isEmpty(text.trim())) {
                conversationViewModel.sendTextMsg(text);
                inputEditText.setText("");
            }
        });
        conversationViewModel = ViewModelProviders.of(this).get(ConversationViewModel.class);
        conversationViewModel.getMessages(conversation).observe(this, messages -> {
            adapter.setMessages(messages);
            recyclerView.scrollToPosition(messages.size() - 1);
            if (resumed) {
                conversationViewModel.clearUnreadStatus(conversation);
            }
        });
    }

    private String title() {
        switch (conversation.type) {
            case Group:
                return ChatManager.Instance().getGroupInfo(conversation.target, false).name;
            case ChatRoom:
                return "聊天室";
            default:
                return TextUtil.getNameShow(ChatManager.Instance().getUserInfo(conversation.target, false));
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        conversationViewModel.clearUnreadStatus(conversation);
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (conversation.type == Conversation.ConversationType.ChatRoom) {
            ChatManager.Instance().quitChatRoom(conversation.target, null);
        }
        super.onDestroy();
    }
}
