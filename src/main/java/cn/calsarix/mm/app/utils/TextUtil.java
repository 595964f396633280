package cn.calsarix.mm.app.utils;

import android.text.TextUtils;

import cn.wildfirechat.model.UserInfo;

/**
 * The names shown for a user.
 */
public class TextUtil {

    /**
     * The user's own nickname: the display name, else the account name.
     */
    public static String getNeekName(UserInfo userInfo) {
        return !TextUtils.isEmpty(userInfo.displayName) ? userInfo.displayName : userInfo.name;
    }

    /**
     * The name this user gave the friend, else the friend's nickname.
     */
    public static String getNameShow(UserInfo userInfo) {
        return !TextUtils.isEmpty(userInfo.friendAlias) ? userInfo.friendAlias : getNeekName(userInfo);
    }

    /**
     * For the contact list: as {@link #getNameShow}, else the mobile number.
     */
    public static String getNameConstansShow(UserInfo userInfo) {
        String name = getNameShow(userInfo);
        return !TextUtils.isEmpty(name) ? name : userInfo.mobile;
    }
}
