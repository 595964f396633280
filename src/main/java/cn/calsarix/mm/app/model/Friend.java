/*
 * Describes a named friend list with an id, a creator id, a creation time and members in list2;
 * isOpen starts true.
 */
package cn.calsarix.mm.app.model;

import java.util.Date;
import java.util.List;

public class Friend {
    public boolean isOpen = true;

    public  String id;
    public List<FriendDetail> list2;
    public Date createTime;
    public String creator_user_id;
    public String name;


    /**
     * Non-static inner class, so creating a FriendDetail needs an enclosing Friend instance.
     */
    public class FriendDetail {

        public  String id;
        public  String userid;
        public  String _portrait;
        public   String _display_name;

    }

}
