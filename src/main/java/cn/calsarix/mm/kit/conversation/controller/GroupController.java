package cn.calsarix.mm.kit.conversation.controller;

import android.app.Activity;

import java.util.List;

import cn.calsarix.mm.kit.contact.model.UIUserInfo;
import cn.calsarix.mm.kit.conversation.AddToActivity;
import cn.calsarix.mm.kit.conversation.ChangeGroupMsgActivity;
import cn.calsarix.mm.kit.group.GroupViewModel;

/**
 * What the screens of creating a group chat hand on: the picked members and the view model that creates the group
 * (set where the picking ends), the avatar and name, and the screens to close when the group is made.
 */
public class GroupController {
    private static final GroupController instance = new GroupController();
    public GroupViewModel groupViewModel;
    public List<UIUserInfo> userInfos;
    public Activity pickActivity;
    public ChangeGroupMsgActivity changeGroupMsgActivity;
    public AddToActivity addToActivity;
    public String imgPath;
    public String groupName;

    public static GroupController getInstance() {
        return instance;
    }

    /**
     * Closes the screens of the flow that are still open.
     */
    public void closeActivity() {
        for (Activity activity : new Activity[]{pickActivity, changeGroupMsgActivity, addToActivity}) {
            if (activity != null) {
                activity.finish();
            }
        }
        pickActivity = null;
        changeGroupMsgActivity = null;
        addToActivity = null;
    }
}
