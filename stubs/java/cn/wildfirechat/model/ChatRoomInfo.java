// Stand-in for the wildfirechat IM client SDK, which no registry serves: a chat room as the IM server lists it.
package cn.wildfirechat.model;

public class ChatRoomInfo {
    public String chatRoomId;
    public String title;
    public String portrait;
    public int memberCount;
}
