// Stand-in for the wildfirechat IM client SDK, which no registry serves: the state of a sent or received message.
package cn.wildfirechat.message.core;

public enum MessageStatus {
    Sending,
    Sent,
    Send_Failure,
    Unread,
    Readed,
    Played
}
