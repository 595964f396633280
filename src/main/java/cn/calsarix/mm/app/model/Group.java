/*
 * Describes a named group with an id, an owner user_id, a creation time and members in list2;
 * isOpen starts true.
 */
package cn.calsarix.mm.app.model;

import java.util.Date;
import java.util.List;

public class Group {
    public boolean isOpen = true;

    public String id;
    public String user_id;
    public Date createTime;
    public List<GroupDetail> list2;
    public String name;


    /**
     * Non-static inner class, so each GroupDetail is tied to an enclosing Group instance.
     */
    public class GroupDetail {

        public  String id;
        public  String gid;
        public  String _portrait;
        public   String _name;

    }


}
