/*
 * Tests the name-choosing helpers on UserInfo objects built with chosen fields, under Robolectric.
 * getNameShow and getNameConstansShow prefer the friend alias, then fall back in order of display
 * name, name and mobile. getNeekName returns the display name even when an alias is set.
 */
package cn.calsarix.mm.app.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.wildfirechat.model.UserInfo;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TextUtilTest {

    /**
     * The helper sets only the four fields that the name helpers read; any of them may be null or
     * empty.
     */
    private static UserInfo user(String friendAlias, String displayName, String name, String mobile) {
        UserInfo user = new UserInfo();
        user.friendAlias = friendAlias;
        user.displayName = displayName;
        user.name = name;
        user.mobile = mobile;
        return user;
    }

    @Test
    public void aliasThenDisplayNameThenNameThenMobile() {
        UserInfo all = user("老张", "张伟", "zhangwei", "13900000001");
        assertEquals("张伟", TextUtil.getNeekName(all));
        assertEquals("老张", TextUtil.getNameShow(all));
        assertEquals("老张", TextUtil.getNameConstansShow(all));

        // An empty alias counts as missing, like null, so the display name is used.
        UserInfo noAlias = user("", "张伟", "zhangwei", "13900000001");
        assertEquals("张伟", TextUtil.getNameShow(noAlias));

        UserInfo nameOnly = user(null, null, "zhangwei", "13900000001");
        assertEquals("zhangwei", TextUtil.getNeekName(nameOnly));
        assertEquals("zhangwei", TextUtil.getNameShow(nameOnly));

        // Display name "" and a null name both count as missing, so getNameConstansShow falls
        // through to the mobile.
        assertEquals("13900000001", TextUtil.getNameConstansShow(user(null, "", null, "13900000001")));
    }
}
