// Stand-in for the wildfirechat IM client SDK, which no registry serves: told of messages that others sent.
package cn.wildfirechat.remote;

import cn.wildfirechat.message.Message;
import java.util.List;

/** Called on the main thread. */
public interface OnReceiveMessageListener {
    void onReceiveMessage(List<Message> messages, boolean hasMore);
}
