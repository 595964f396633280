// Stand-in for the wildfirechat IM client SDK, which no registry serves: one member of a group.
package cn.wildfirechat.model;

public class GroupMember {
    public String memberId;
}
