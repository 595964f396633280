// Stand-in for the wildfirechat IM client SDK, which no registry serves: whether a message was sent or received.
package cn.wildfirechat.message.core;

public enum MessageDirection {
    Send,
    Receive
}
