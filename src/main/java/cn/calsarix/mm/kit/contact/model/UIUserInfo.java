package cn.calsarix.mm.kit.contact.model;

import cn.wildfirechat.model.UserInfo;

/**
 * A user as the contact lists show it.
 */
public class UIUserInfo {
    private final UserInfo userInfo;

    public UIUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
