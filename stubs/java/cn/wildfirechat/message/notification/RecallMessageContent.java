// Stand-in for the wildfirechat IM client SDK, which no registry serves: what a recalled message shows instead.
package cn.wildfirechat.message.notification;

import cn.wildfirechat.message.Message;
import cn.wildfirechat.message.MessageContent;
import cn.wildfirechat.remote.ChatManager;

public class RecallMessageContent extends MessageContent {
    /** Who recalled it. */
    public String operatorId;
    public long messageUid;

    public RecallMessageContent(String operatorId, long messageUid) {
        this.operatorId = operatorId;
        this.messageUid = messageUid;
    }

    @Override
    public String digest(Message message) {
        return (operatorId.equals(ChatManager.Instance().getUserId()) ? "你"
            : ChatManager.Instance().getUserInfo(operatorId, false).displayName) + "撤回了一条消息";
    }

    @Override
    public int getType() {
        return 80;
    }
}
