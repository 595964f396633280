/*
 * Calls the stub server over HTTP as signed-in users and checks its answer envelopes for friend
 * groups, friend sharing and people nearby. Every request goes through call(), which sends the
 * user id and token with each body, and code() reads the status field; refusals come as codes
 * inside the JSON body rather than as HTTP statuses.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import cn.calsarix.mm.ChatTestSupport;

import static org.junit.Assert.assertEquals;

/** The backend stand-in's rules for friend groups, sharing and people nearby. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /** The whole envelope of a form POST as the user (uid, token). */
    static JsonObject call(String[] user, String path, String... kv) throws Exception {
        // Keys are appended as written and only values are URL-encoded, so keys must be plain
        // form-safe text.
        StringBuilder form = new StringBuilder("userid=" + user[0] + "&token=" + user[1]);
        // kv holds name and value pairs in turn; an odd length would index past the end.
        for (int i = 0; i < kv.length; i += 2) {
            form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("https://app.example:8888" + path).openConnection();
        c.setDoOutput(true);
        // One path takes JSON; for it the body wraps kv[1] unencoded, so that argument must be
        // valid JSON text and any other pairs are dropped.
        c.setRequestProperty("Content-Type", path.equals("/saveShareFriends") ? "application/json" : "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write((path.equals("/saveShareFriends") ? "{\"userid\":\"" + user[0] + "\",\"token\":\"" + user[1]
                    + "\",\"data\":" + kv[1] + "}" : form.toString()).getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter matches only at the start of input, so next() returns the whole body;
        // HttpURLConnection throws here on an HTTP error status, so the tests depend on errors
        // arriving as codes in the envelope.
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return JsonParser.parseString(in.useDelimiter("\\A").next()).getAsJsonObject();
        }
    }

    /**
     * Throws if the envelope has no code field.
     */
    static int code(JsonObject envelope) {
        return envelope.get("code").getAsInt();
    }

    @Test
    public void friendGroupsKeepTheDefaultAndTakeOnlyFriends() throws Exception {
        String[] me = ChatTestSupport.login("13922220060"), other = ChatTestSupport.login("13922220061");
        JsonArray groups = call(me, "/uGroupque").getAsJsonArray("result");
        // The first group listed is the default one, which cannot be deleted (code 1).
        String main = groups.get(0).getAsJsonObject().get("id").getAsString();
        assertEquals(1, code(call(me, "/userGroupDle", "primaryid", main)));
        assertEquals(1, code(call(me, "/userGroupAdd", "name", " ")));
        // A wrong token gets 401.
        assertEquals(401, code(call(new String[]{me[0], "x"}, "/uGroupque")));
        String work = call(me, "/userGroupAdd", "name", "同事").getAsJsonObject("result").get("id").getAsString();
        // Moving a user who is not a friend gets 404; a friend then moves with code 0.
        assertEquals(404, code(call(me, "/userGroupUpd", "id", other[0], "gid", work, "primaryid", main)));
        assertEquals(0, code(call(me, "/userGroupUpd", "id", "d2", "gid", work, "primaryid", main)));
        JsonArray moved = call(me, "/userGroupQue").getAsJsonArray("result").get(1).getAsJsonObject().getAsJsonArray("list2");
        assertEquals("d2", moved.get(0).getAsJsonObject().get("userid").getAsString());
        assertEquals(1, moved.size());
        assertEquals(0, code(call(me, "/userGroupDle", "primaryid", work)));
        // Deleting a group sends its members back, so the default group lists all five friends
        // again.
        assertEquals(5, call(me, "/userGroupQue").getAsJsonArray("result").get(0).getAsJsonObject().getAsJsonArray("list2").size());
    }

    @Test
    public void sharedFriendsUnlockAsManyAsTheAskerSharesAndOnlyWhoLetsHimself() throws Exception {
        String[] me = ChatTestSupport.login("13922220070"), a = ChatTestSupport.login("13922220071"),
                b = ChatTestSupport.login("13922220072"), li = ChatTestSupport.login("13900000003");
        // Saving an empty share list is refused with code 1.
        assertEquals(1, code(call(li, "/saveShareFriends", "data", "[]")));
        for (String[] user : new String[][]{a, b, li, ChatTestSupport.login("13900000004")}) {
            call(user, "/isCanShared", "is_shared", "1");
        }
        call(li, "/saveShareFriends", "data", "[{\"uid\":\"" + a[0] + "\"},{\"uid\":\"" + b[0] + "\"},{\"uid\":\"" + me[0] + "\"}]");
        // User a has turned sharing on but saved no list; asking for it gets 403.
        assertEquals(403, code(call(me, "/sharedFriendsList", "uid", a[0])));
        // Two of li's three shared users come back, each with is_chat 0 while the asker shares
        // nobody.
        JsonArray shared = call(me, "/sharedFriendsList", "uid", li[0]).getAsJsonArray("result");
        assertEquals(2, shared.size());
        assertEquals(0, shared.get(0).getAsJsonObject().get("is_chat").getAsInt());
        call(me, "/isCanShared", "is_shared", "1");
        call(me, "/saveShareFriends", "data", "[{\"uid\":\"d4\"},{\"uid\":\"d5\"}]");
        call(b, "/isCanShared", "is_shared", "0");
        // After the asker shares two friends and b turns sharing off, only a remains, now with
        // is_chat 1.
        shared = call(me, "/sharedFriendsList", "uid", li[0]).getAsJsonArray("result");
        assertEquals(a[0] + " 1", shared.get(0).getAsJsonObject().get("uid").getAsString() + " "
                + shared.get(0).getAsJsonObject().get("is_chat").getAsInt());
        assertEquals(1, shared.size());
        assertEquals(1, call(me, "/shareFriendsList").getAsJsonArray("result").get(3).getAsJsonObject().get("is_select").getAsInt());
        assertEquals(0, call(me, "/shareFriendsList").getAsJsonArray("result").get(4).getAsJsonObject().get("is_select").getAsInt());
    }

    @Test
    public void peopleNearbyAreWithinTenKilometresNearestFirstButTheFriends() throws Exception {
        String[] me = ChatTestSupport.login("13922220080"), near = ChatTestSupport.login("13922220081"),
                nearer = ChatTestSupport.login("13922220082"), far = ChatTestSupport.login("13922220083");
        // Three users report positions: one 0.05 degrees of latitude north, one 0.0005 degrees of
        // longitude west, and one 0.2 degrees north, which is never listed below.
        call(near, "/near/sendLocation", "location", "10.050,-40.000", "data", "");
        call(nearer, "/near/sendLocation", "location", "10.000,-40.0005", "data", "");
        call(far, "/near/sendLocation", "location", "10.200,-40.000", "data", "");
        // A location that cannot be read as latitude,longitude gets code 1.
        assertEquals(1, code(call(me, "/near/sendLocation", "location", "here", "data", "")));
        // The data field lists users to leave out, so d1 and the nearest user drop and only one
        // remains.
        JsonArray list = call(me, "/near/sendLocation", "location", "10.000,-40.000", "data", "d1," + nearer[0]).getAsJsonArray("result");
        assertEquals(1, list.size());
        assertEquals("13922220081 4.3公里", list.get(0).getAsJsonObject().get("name").getAsString() + " "
                + list.get(0).getAsJsonObject().get("distance_show").getAsString());
        // Without exclusions the nearest user comes first, shown as under 100 metres, and the user
        // 0.2 degrees away is still missing.
        list = call(me, "/near/sendLocation", "location", "10.000,-40.000", "data", "").getAsJsonArray("result");
        assertEquals("100米以内", list.get(0).getAsJsonObject().get("distance_show").getAsString());
        assertEquals(2, list.size());
    }
}
