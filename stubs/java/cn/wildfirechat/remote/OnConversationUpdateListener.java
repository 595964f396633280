// Stand-in for the wildfirechat IM client SDK, which no registry serves: told when a conversation changes here.
package cn.wildfirechat.remote;

import cn.wildfirechat.model.Conversation;

/**
 * Called on the main thread after a message of the conversation is sent, changes state, is recalled or deleted, or
 * after its unread status, top or silent setting changes, or it is cleared or removed.
 */
public interface OnConversationUpdateListener {
    void onConversationUpdate(Conversation conversation);
}
