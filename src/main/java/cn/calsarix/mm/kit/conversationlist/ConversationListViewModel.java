/*
 * Holds one LiveData of the conversation list for the given types and lines, read from
 * ChatManager. It registers with ChatManager for new messages and conversation updates on
 * construction, and reloads the whole list on each. It removes both listeners in onCleared.
 * Delete, top and clear go straight to ChatManager, and the list only changes here when a later
 * callback reloads it.
 */
package cn.calsarix.mm.kit.conversationlist;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import cn.wildfirechat.message.Message;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.model.ConversationInfo;
import cn.wildfirechat.remote.ChatManager;
import cn.wildfirechat.remote.OnConversationUpdateListener;
import cn.wildfirechat.remote.OnReceiveMessageListener;

/**
 * The conversations of some types and lines, top ones first, then the newest; a new list whenever one changes or a
 * message arrives.
 */
public class ConversationListViewModel extends ViewModel implements OnReceiveMessageListener, OnConversationUpdateListener {
    private final List<Conversation.ConversationType> types;
    private final List<Integer> lines;
    private final MutableLiveData<List<ConversationInfo>> conversationList = new MutableLiveData<>();

    public ConversationListViewModel(List<Conversation.ConversationType> types, List<Integer> lines) {
        this.types = types;
        this.lines = lines;
        // Both listeners are added here and removed in onCleared, so they live exactly as long as
        // the view model.
        ChatManager.Instance().addOnReceiveMessageListener(this);
        ChatManager.Instance().addOnConversationUpdateListener(this);
    }

    /**
     * Every call reloads the list before returning, so a new observer starts from current data.
     */
    public LiveData<List<ConversationInfo>> conversationListLiveData() {
        reloadConversationList();
        return conversationList;
    }

    public void reloadConversationList() {
        // Uses setValue, so this is meant to run on the main thread.
        conversationList.setValue(ChatManager.Instance().getConversationList(types, lines));
    }

    @Override
    public void onReceiveMessage(List<Message> messages, boolean hasMore) {
        // Any incoming message reloads, whatever conversation or type it belongs to.
        reloadConversationList();
    }

    @Override
    public void onConversationUpdate(Conversation conversation) {
        if (types.contains(conversation.type) && lines.contains(conversation.line)) {
            reloadConversationList();
        }
    }

    /**
     * Deletes the conversation's messages; it stays in the list.
     */
    public void clearMessages(Conversation conversation) {
        ChatManager.Instance().clearMessages(conversation);
    }

    public void removeConversation(ConversationInfo conversationInfo) {
        ChatManager.Instance().removeConversation(conversationInfo.conversation, true);
    }

    public void setConversationTop(ConversationInfo conversationInfo, boolean top) {
        ChatManager.Instance().setConversationTop(conversationInfo.conversation, top);
    }

    @Override
    protected void onCleared() {
        ChatManager.Instance().removeOnReceiveMessageListener(this);
        ChatManager.Instance().removeOnConversationUpdateListener(this);
    }
}
