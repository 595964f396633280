package cn.calsarix.mm.kit.group;

import cn.wildfirechat.model.GroupInfo;

/**
 * Told which group of a GroupListAdapter was tapped.
 */
public interface OnGroupItemClickListener {
    void onGroupClick(GroupInfo groupInfo);
}
