package cn.calsarix.mm.kit.user;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import cn.calsarix.mm.app.utils.TextUtil;
import cn.wildfirechat.model.UserInfo;
import cn.wildfirechat.remote.ChatManager;

/**
 * Users as the IM client knows them (app scope, see WfcUIKit).
 */
public class UserViewModel extends ViewModel {

    /**
     * The users of the ids, in their order. The IM server keeps no names per group, so the group changes nothing.
     */
    public static List<UserInfo> getUsers(List<String> ids, String groupId) {
        List<UserInfo> users = new ArrayList<>(ids.size());
        for (String id : ids) {
            users.add(ChatManager.Instance().getUserInfo(id, false));
        }
        return users;
    }

    /**
     * @see ChatManager#getUserInfo
     */
    public UserInfo getUserInfo(String uid, boolean refresh) {
        return ChatManager.Instance().getUserInfo(uid, refresh);
    }

    /**
     * @return the signed-in user's id, null before login
     */
    public String getUserId() {
        return ChatManager.Instance().getUserId();
    }

    public String getUserDisplayName(UserInfo userInfo) {
        return TextUtil.getNameShow(userInfo);
    }
}
