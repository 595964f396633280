package cn.calsarix.mm.kit.contact.model;

import java.util.List;

import cn.wildfirechat.model.UserInfo;

/**
 * A user as the contact lists show it: under a category letter (shown on the first of its category), checkable and
 * checked in the pick lists, with the friends he shares (maps with "portrait", as the server sends them).
 */
public class UIUserInfo {
    private final UserInfo userInfo;
    private String category;
    private boolean showCategory;
    private boolean checkable = true;
    private boolean checked;
    public List shareFriends;

    public UIUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isShowCategory() {
        return showCategory;
    }

    public void setShowCategory(boolean showCategory) {
        this.showCategory = showCategory;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
