package cn.calsarix.mm.app.main.mine;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import cn.calsarix.mm.TestSupport;
import cn.calsarix.mm.kit.ChatManagerHolder;

/** Signs a user in for a test as the login screens do: an SMS code, /login, prefs "config", the IM connect. */
public final class SignIn {

    /** @return the user's id */
    public static String as(String mobile) throws Exception {
        String code = TestSupport.sendCode(mobile);
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:8888/login").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("mobile=" + mobile + "&code=" + code).getBytes(StandardCharsets.UTF_8));
        }
        JsonObject result;
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            result = new JsonParser().parse(in.useDelimiter("\\A").next()).getAsJsonObject().getAsJsonObject("result");
        }
        String id = result.get("userId").getAsString();
        String token = result.get("token").getAsString();
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("id", id).putString("token", token).putString("phone", mobile).commit();
        ChatManagerHolder.gChatManager.connect(id, token);
        return id;
    }
}
