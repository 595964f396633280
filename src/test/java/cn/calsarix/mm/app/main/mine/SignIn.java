package cn.calsarix.mm.app.main.mine;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import cn.calsarix.mm.ChatTestSupport;

/** Signs a user in for a test as the login screens do, with the mobile kept in prefs "config" as "phone". */
public final class SignIn {

    /** @return the user's id */
    public static String as(String mobile) throws Exception {
        String id = ChatTestSupport.signIn(mobile);
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("phone", mobile).commit();
        return id;
    }
}
