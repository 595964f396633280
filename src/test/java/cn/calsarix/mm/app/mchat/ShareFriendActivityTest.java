/*
 * Tests shared friends from start to end against the app server. Three accounts mark themselves
 * shareable, and one of them saves a stranger as a friend it shares. A fresh user then opens the
 * share screen from contacts row 0. Until its own sharing switch is on, the help dialog shows, the
 * select panel is hidden and confirming is refused. After switching on, it can pick only friends
 * who allow sharing. Confirming saves the pick, and then the shared-friends screen of the picked
 * contact lets the user start a chat with the stranger, which sends the stranger a greeting.
 */
package cn.calsarix.mm.app.mchat;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.calsarix.mm.ChatTestSupport;
import cn.calsarix.mm.R;
import cn.calsarix.mm.app.main.MainActivity;
import cn.calsarix.mm.kit.conversation.ConversationActivity;
import cn.wildfirechat.model.Conversation;

import static cn.calsarix.mm.TestSupport.click;
import static cn.calsarix.mm.TestSupport.waitFor;
import static cn.calsarix.mm.kit.contact.ContactsFlowTest.menu;
import static cn.calsarix.mm.kit.contact.ContactsFlowTest.next;
import static cn.calsarix.mm.kit.contact.ContactsFlowTest.postJson;
import static cn.calsarix.mm.kit.contact.ContactsFlowTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ShareFriendActivityTest {

    @After
    public void closeScreens() {
        ChatTestSupport.closeAll();
    }

    /** Whether the user shares the friend, as the backend stand-in lists it. */
    static boolean shares(String[] user, String friend) throws Exception {
        for (JsonElement e : ChatTestSupport.post("https://app.example:8888/shareFriendsList", "userid", user[0], "token", user[1]).getAsJsonArray()) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("uid").getAsString().equals(friend)) {
                return f.get("is_select").getAsInt() == 1;
            }
        }
        return false;
    }

    @Test
    public void sharingAFriendUnlocksChattingWithAContactsSharedFriendWithAGreeting() throws Exception {
        String[] stranger = ChatTestSupport.login("13922220021"), zhang = ChatTestSupport.login("13900000001"),
                wang = ChatTestSupport.login("13900000002");
        for (String[] user : new String[][]{stranger, zhang, wang}) {
            // is_shared 1 marks each of the three accounts as allowed to be shared, the
            // precondition for picking one and for seeing its shared friends.
            ChatTestSupport.post("https://app.example:8888/isCanShared", "userid", user[0], "token", user[1], "is_shared", "1");
        }
        // The body is built as raw JSON text, so the ids and the token are placed as they are,
        // without escaping.
        postJson("https://app.example:8888/saveShareFriends", "{\"userid\":\"" + zhang[0] + "\",\"token\":\"" + zhang[1]
                + "\",\"data\":[{\"uid\":\"" + stranger[0] + "\"}]}");
        String id = ChatTestSupport.signIn("13922220020");
        // The token is read from the "config" prefs, where the sign-in kept it, so the server
        // calls below can act as this user.
        String[] me = {id, RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).getString("token", null)};
        MainActivity main = ChatTestSupport.start(MainActivity.class, null);
        RecyclerView contacts = ((ViewPager) main.findViewById(R.id.mainViewPager)).getChildAt(1).findViewById(R.id.recyclerView);
        waitFor(() -> contacts.findViewHolderForAdapterPosition(0) != null);
        click(contacts.findViewHolderForAdapterPosition(0).itemView);
        ShareFriendActivity share = next(main, ShareFriendActivity.class);
        assertEquals("共享好友", share.getTitle());

        // not shareable yet: the help shows, the friends are hidden, 完成 asks to allow it first
        RecyclerView friends = share.findViewById(R.id.share_recycler_view);
        // The test waits for row 4 and the help dialog together, since both appear only after
        // asynchronous loads.
        waitFor(() -> friends.findViewHolderForAdapterPosition(4) != null && ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // The select panel stays INVISIBLE while the user's own sharing is off, but the friend
        // rows are still bound and readable.
        assertEquals(View.INVISIBLE, share.findViewById(R.id.selectLinear).getVisibility());
        assertEquals("陈静", text(friends, 4, R.id.nameTv));
        menu(share, R.id.confirm);
        assertEquals("请打开允许我被好友分享", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        Switch open = share.findViewById(R.id.openSwitch);
        // Turning the switch on shows the panel, and the server then reports isShared true for
        // this user.
        click(open);
        waitFor(() -> share.findViewById(R.id.selectLinear).getVisibility() == View.VISIBLE);
        assertTrue(ChatTestSupport.post("https://app.example:8888/is_shared", "userid", me[0], "token", me[1])
                .getAsJsonObject().get("isShared").getAsBoolean());
        // 张伟 (row 0) lets himself be shared; 陈静 (row 4) doesn't
        click(friends.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.selectAllCb));
        // Row 4's friend has not allowed sharing, so ticking it gives a toast; row 0 allows it, so
        // its box stays checked.
        assertEquals("该好友未开启共享好友功能", ShadowToast.getTextOfLatestToast());
        click(friends.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.selectAllCb));
        assertTrue(((CheckBox) friends.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.selectAllCb)).isChecked());
        menu(share, R.id.confirm);
        // Confirming sends the pick and closes the screen; shares() then confirms that the server
        // has row 0's contact marked as selected.
        waitFor(share::isFinishing);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(shares(me, zhang[0]));

        // 张伟's shared stranger is unlocked now: chatting with him greets him
        FriendShareActivity shared = ChatTestSupport.start(FriendShareActivity.class, new android.content.Intent()
                .putExtra("userId", zhang[0]).putExtra("userName", "张伟"));
        RecyclerView list = shared.findViewById(R.id.share_recycler_view);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        click(list.findViewHolderForAdapterPosition(0).itemView);
        android.content.Intent chat = shadowOf(shared).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(new Conversation(Conversation.ConversationType.Single, stranger[0], 0), chat.getParcelableExtra("conversation"));
        // The greeting is fetched with the stranger's login and this user's id, and its text
        // content is compared as a whole.
        JsonObject greeting = ChatTestSupport.lastFrom(stranger, me[0]);
        assertEquals("<notify_intent_msg>\uD83D\uDC4B源自共享好友，张伟好友\uD83D\uDC4B",
                greeting.getAsJsonObject("content").get("content").getAsString());
    }
}
