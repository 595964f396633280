/*
 * Holds one friend row for FreFriendAdapter; is_chat of 1 enables chat.
 */
package cn.calsarix.mm.app.mchat.model;

public class FreFrend {


    /**
     * is_chat : 是否可以与好友聊天   0：否   1：是
     */

    public String uid;
    public String name;
    public String phone;
    public int is_chat;
    public String portrait;
}
