package cn.calsarix.mm.kit.contact;

import androidx.lifecycle.ViewModel;

import java.util.List;

import cn.wildfirechat.model.UserInfo;
import cn.wildfirechat.remote.ChatManager;

/**
 * The signed-in user's contacts (his IM friends). Minimal form, written for the voice assistant: the contacts
 * screens (issue 4) complete it.
 */
public class ContactViewModel extends ViewModel {

    /**
     * @param refresh whether to ask the IM server again rather than take the client's cache
     */
    public List<UserInfo> getContacts(boolean refresh) {
        return ChatManager.Instance().getMyFriendListInfo(refresh);
    }
}
