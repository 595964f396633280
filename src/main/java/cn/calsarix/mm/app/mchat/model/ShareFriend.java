package cn.calsarix.mm.app.mchat.model;

public class ShareFriend {

    /**
     * uid :   好友id
     * name  ： 好友名称
     * phone ：  好友申请验证的内容
     * portrait ： 好友头像
     * is_select :  是否被选中  0：未选中   1：选中
     * is_share ： 是否可以分享好友 0：不可以分享      1：可以分享
     */

    public String uid;
    public String name;
    public String phone;
    public String portrait;
    /**
     * With these defaults an item is selected but not shareable, so ShareFriendAdapter shows it
     * unchecked and greyed until is_share is 1.
     */
    public int is_select=1;
    public int is_share=0;
}
