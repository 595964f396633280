package cn.calsarix.mm.kit.group;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import cn.calsarix.mm.kit.common.OperateResult;
import cn.calsarix.mm.kit.contact.model.UIUserInfo;
import cn.wildfirechat.model.GroupMember;
import cn.wildfirechat.remote.ChatManager;

/**
 * Group chats on the IM server: creating one, and its members.
 */
public class GroupViewModel extends ViewModel {
    private final MutableLiveData<List<GroupMember>> groupMembersUpdate = new MutableLiveData<>();

    /**
     * In the background, uploads the portrait (if any) and creates the group of the signed-in user and the members.
     * @return the new group's id, or an error code
     */
    public LiveData<OperateResult<String>> createGroup(Context context, List<UIUserInfo> members, String name,
                                                       String portraitPath) {
        MutableLiveData<OperateResult<String>> result = new MutableLiveData<>();
        List<String> ids = new ArrayList<>();
        for (UIUserInfo member : members) {
            ids.add(member.getUserInfo().uid);
        }
        new Thread(() -> {
            String portrait = portraitPath == null ? null : ChatManager.Instance().uploadMedia(portraitPath);
            String groupId = portraitPath != null && portrait == null ? null
                    : ChatManager.Instance().createGroup(name, portrait, ids);
            if (groupId != null) {
                groupMembersUpdate.postValue(ChatManager.Instance().getGroupMembers(groupId, true));
            }
            result.postValue(new OperateResult<>(groupId, groupId == null ? -1 : 0));
        }).start();
        return result;
    }

    /**
     * Told the members of a group whose members changed (a new group's).
     */
    public LiveData<List<GroupMember>> groupMembersUpdateLiveData() {
        return groupMembersUpdate;
    }

    /**
     * @see ChatManager#getGroupMembers
     */
    public List<GroupMember> getGroupMembers(String groupId, boolean refresh) {
        return ChatManager.Instance().getGroupMembers(groupId, refresh);
    }
}
