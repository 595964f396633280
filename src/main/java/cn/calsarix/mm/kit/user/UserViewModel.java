package cn.calsarix.mm.kit.user;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import cn.calsarix.mm.app.utils.TextUtil;
import cn.calsarix.mm.kit.common.OperateResult;
import cn.wildfirechat.model.ModifyMyInfoEntry;
import cn.wildfirechat.model.ModifyMyInfoType;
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

    /**
     * Changes the signed-in user's own info on the IM server, in the background.
     */
    public LiveData<OperateResult<Boolean>> modifyMyInfo(List<ModifyMyInfoEntry> values) {
        MutableLiveData<OperateResult<Boolean>> result = new MutableLiveData<>();
        new Thread(() -> {
            int code = ChatManager.Instance().modifyMyInfo(values);
            result.postValue(new OperateResult<>(code == 0, code));
        }).start();
        return result;
    }

    /**
     * Uploads the image and makes it the signed-in user's portrait, in the background.
     */
    public LiveData<OperateResult<Boolean>> updateUserPortrait(String localImagePath) {
        MutableLiveData<OperateResult<Boolean>> result = new MutableLiveData<>();
        new Thread(() -> {
            String url = ChatManager.Instance().uploadMedia(localImagePath);
            int code = url == null ? -1 : ChatManager.Instance().modifyMyInfo(
                    java.util.Collections.singletonList(new ModifyMyInfoEntry(ModifyMyInfoType.Modify_Portrait, url)));
            result.postValue(new OperateResult<>(code == 0, code));
        }).start();
        return result;
    }

    public String getUserDisplayName(UserInfo userInfo) {
        return TextUtil.getNameShow(userInfo);
    }
}
