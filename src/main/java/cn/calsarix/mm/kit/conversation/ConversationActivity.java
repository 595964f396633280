/*
 * Reads the Conversation from the intent, titles the screen by conversation type, and binds a
 * ConversationMessageAdapter to the message LiveData of ConversationViewModel. Each update
 * replaces the whole list, scrolls to the end and, only while resumed, clears the unread count;
 * onResume clears it too, so what came in while paused counts as read on return. The audio button
 * swaps the text box for the VoiceSeekBar, whose send callback passes the recorded file and its
 * progress on. onDestroy drops an open recording, releases an audio holder playing in this screen
 * and leaves a chat room.
 */
package cn.calsarix.mm.kit.conversation;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.utils.TextUtil;
import cn.calsarix.mm.app.view.voiceseekbar.VoiceSeekBar;
import cn.calsarix.mm.kit.WfcBaseActivity;
import cn.calsarix.mm.kit.conversation.message.viewholder.AudioMessageContentViewHolder;
import cn.calsarix.mm.kit.conversation.message.viewholder.controller.AudioController;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.remote.ChatManager;

import java.io.File;

/**
 * A conversation: its messages, newest at the bottom, and the input to send more: a text, or a recording on the
 * VoiceSeekBar that the 语音 button shows instead of the text box. Opened with the extra "conversation" (see
 * buildConversationIntent); "conversationInfo" may come along. While it is in front, what arrives counts as read.
 */
public class ConversationActivity extends WfcBaseActivity {
    private Conversation conversation;
    private RecyclerView recyclerView;
    private ConversationMessageAdapter adapter;
    private ConversationViewModel conversationViewModel;
    private EditText inputEditText;
    private VoiceSeekBar voiceSeekBar;
    /**
     * True between onResume and onPause; the message observer reads it to clear unread status only
     * while the screen is in front.
     */
    private boolean resumed;

    public static Intent buildConversationIntent(Context context, Conversation.ConversationType type, String target, int line) {
        // The Conversation travels as a parcelable under the key afterViews reads back.
        return new Intent(context, ConversationActivity.class).putExtra("conversation", new Conversation(type, target, line));
    }

    @Override
    protected int contentLayout() {
        return R.layout.activity_conversation;
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        // The conversation must be set before title() and the view model use it.
        conversation = getIntent().getParcelableExtra("conversation");
        setTitle(title());
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ConversationMessageAdapter(this);
        recyclerView.setAdapter(adapter);
        inputEditText = findViewById(R.id.inputEditText);
        voiceSeekBar = findViewById(R.id.voiceSeekBar);
        voiceSeekBar.setVoiceBarListener(new VoiceSeekBar.VoiceBarListener() {
            @Override
            public void send() {
                // The listener is registered before conversationViewModel is assigned below; it is
                // only dereferenced when a recording is sent, later.
                conversationViewModel.sendAudioFile(new File(voiceSeekBar.getFilePath()), voiceSeekBar.getProgress());
            }

            @Override
            public void onstart() {
            }

            @Override
            public void showInput() {
                showVoice(false);
            }
        });
        findViewById(R.id.audioButton).setOnClickListener(v -> showVoice(voiceSeekBar.getVisibility() != View.VISIBLE));
        findViewById(R.id.sendButton).setOnClickListener(v -> {
            // While the voice bar shows, the button acts on the recording through
            // pauseHandler(true, true), and only once it has progress; the text box is ignored in
            // this mode.
            if (voiceSeekBar.getVisibility() == View.VISIBLE) {
                if (voiceSeekBar.getProgress() > 0) {
                    voiceSeekBar.pauseHandler(true, true);
                }
                return;
            }
            String text = inputEditText.getText().toString();
            // Only a text with something besides whitespace is sent, and it goes as typed,
            // untrimmed; the box is cleared only then.
            if (!TextUtils.isEmpty(text.trim())) {
                conversationViewModel.sendTextMsg(text);
                inputEditText.setText("");
            }
        });
        conversationViewModel = ViewModelProviders.of(this).get(ConversationViewModel.class);
        conversationViewModel.getMessages(conversation).observe(this, messages -> {
            adapter.setMessages(messages);
            // Messages are in order with the newest last, so this shows the latest.
            recyclerView.scrollToPosition(messages.size() - 1);
            if (resumed) {
                conversationViewModel.clearUnreadStatus(conversation);
            }
        });
    }

    private String title() {
        // Group titles use the group's name and other types except chat rooms use the user's shown
        // name, both read from the client's cache.
        switch (conversation.type) {
            case Group:
                return ChatManager.Instance().getGroupInfo(conversation.target, false).name;
            case ChatRoom:
                return "聊天室";
            default:
                return TextUtil.getNameShow(ChatManager.Instance().getUserInfo(conversation.target, false));
        }
    }

    /**
     * Shows the voice bar and starts recording, or drops the recording and shows the text box.
     */
    private void showVoice(boolean show) {
        // Showing hides the text box, shows the bar and starts recording at once; hiding first
        // stops the bar through pauseHandler(false, true), then swaps the views back.
        if (show) {
            inputEditText.setVisibility(View.GONE);
            voiceSeekBar.setVisibility(View.VISIBLE);
            voiceSeekBar.start();
        } else {
            voiceSeekBar.pauseHandler(false, true);
            voiceSeekBar.setVisibility(View.GONE);
            inputEditText.setVisibility(View.VISIBLE);
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Covers messages that arrived while paused, when the observer skipped the clearing.
        conversationViewModel.clearUnreadStatus(conversation);
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A recording still open when the screen closes is dropped the same way as from the bar's
        // own showInput.
        if (voiceSeekBar.getVisibility() == View.VISIBLE) {
            showVoice(false);
        }
        AudioMessageContentViewHolder playing = AudioController.getInstance().getAudioMessageContentViewHolder();
        // AudioController is a singleton shared by all screens, so only a holder whose view
        // belongs to this activity is destroyed.
        if (playing != null && playing.itemView.getContext() == this) {
            playing.destroy();
        }
        // Chat room membership ends with the screen; other conversation types need nothing here.
        if (conversation.type == Conversation.ConversationType.ChatRoom) {
            ChatManager.Instance().quitChatRoom(conversation.target, null);
        }
        super.onDestroy();
    }
}
