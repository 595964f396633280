/*
 * Drives the main screen under Robolectric against the chat test backend. One user is signed in
 * and two senders are logged in, then the test checks the three tabs and the contact list on the
 * second pager page. Messages from the senders must reorder the conversation list newest first,
 * showing the last message (a voice placeholder for type 2), its time and the unread count.
 * Tapping a row must start the conversation screen with the conversation and its info as extras,
 * and opening that screen must clear the row's unread badge.
 */
package cn.calsarix.mm.app.main;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.calsarix.mm.ChatTestSupport;
import cn.calsarix.mm.R;
import cn.calsarix.mm.app.main.controller.MainController;
import cn.calsarix.mm.app.utils.DateUtil;
import cn.calsarix.mm.kit.contact.UserListAdapter;
import cn.calsarix.mm.kit.conversation.ConversationActivity;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.model.ConversationInfo;
import cn.wildfirechat.remote.ChatManager;

import static cn.calsarix.mm.TestSupport.click;
import static cn.calsarix.mm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void closeScreens() {
        // JUnit runs @After methods after every test, including failed ones.
        ChatTestSupport.closeAll();
    }

    /** The texts of a conversation row: name, last message, time, unread count ("" when hidden). */
    static String row(RecyclerView list, int position) {
        // getChildAt indexes the attached child views, not adapter positions, so only rows
        // currently laid out can be read this way.
        View row = list.getChildAt(position);
        // A hidden badge yields "", so a row with no unread messages ends in "|" with nothing
        // after it, which is the form the last assertion waits for.
        TextView unread = row.findViewById(R.id.unreadCountTextView);
        return ((TextView) row.findViewById(R.id.nameTextView)).getText() + "|"
                + ((TextView) row.findViewById(R.id.contentTextView)).getText() + "|"
                + ((TextView) row.findViewById(R.id.timeTextView)).getText() + "|"
                + (unread.getVisibility() == View.VISIBLE ? unread.getText() : "");
    }

    @Test
    public void listsConversationsNewestFirstWithUnreadCountsAndOpensOne() throws Exception {
        // signIn returns the signed-in user's id, used as the message target. login returns an
        // array whose first element is the sender's id, used later to build that sender's Single
        // conversation.
        String me = ChatTestSupport.signIn("13911110001");
        String[] zhang = ChatTestSupport.login("13900000001");
        String[] wang = ChatTestSupport.login("13900000002");
        MainActivity activity = ChatTestSupport.start(MainActivity.class, null);
        LinearLayout tabs = activity.findViewById(R.id.mainTabBar);
        assertEquals("消息", ((TextView) tabs.getChildAt(0)).getText());
        assertEquals("通讯录", ((TextView) tabs.getChildAt(1)).getText());
        assertEquals("发现", ((TextView) tabs.getChildAt(2)).getText());
        ViewPager pager = activity.findViewById(R.id.mainViewPager);
        RecyclerView list = pager.getChildAt(0).findViewById(R.id.recyclerView);
        // The second pager page is the contacts tab; its adapter is read directly to check the
        // count and the first entry's display name.
        UserListAdapter contacts = (UserListAdapter) ((RecyclerView) pager.getChildAt(1).findViewById(R.id.recyclerView)).getAdapter();
        assertEquals(5, contacts.getContactCount());
        assertEquals("陈静", contacts.getUsers().get(0).getUserInfo().displayName);

        ChatTestSupport.send(zhang, "Single", me, "{\"type\":1,\"content\":\"你好\"}");
        waitFor(() -> list.getChildCount() == 1);
        // The pause gives the following messages a later server time than the first one, so the
        // newest-first order is unambiguous.
        Thread.sleep(5);
        ChatTestSupport.send(wang, "Single", me, "{\"type\":1,\"content\":\"在吗\"}");
        // Type 2 with a remote URL and a duration is a voice message; as the latest message, it
        // replaces the text in the row's content column.
        ChatTestSupport.send(wang, "Single", me, "{\"type\":2,\"remoteUrl\":\"https://app.chat-service.example:8888/im/file?id=0\",\"duration\":3}");
        // Waiting for row 0 to end in "|2" makes sure both of the second sender's messages are
        // counted before the exact text is compared.
        waitFor(() -> list.getChildCount() == 2 && row(list, 0).endsWith("|2"));
        // Index 1 is the voice message, the second in that conversation; its serverTime is
        // formatted with DateUtil.getTimeShow so it matches the time column exactly.
        long time = ChatManager.Instance().getMessages(new Conversation(Conversation.ConversationType.Single, wang[0])).get(1).serverTime;
        assertEquals("王芳|[语音]|" + DateUtil.getTimeShow(time) + "|2", row(list, 0));
        assertTrue(row(list, 1).startsWith("张伟|你好|"));
        assertEquals(2, MainController.getMainController().getConversationInfos().size());

        Thread.sleep(5);
        // A new message from the first sender moves that conversation back to the top and raises
        // its unread count from 1 to 2.
        ChatTestSupport.send(zhang, "Single", me, "{\"type\":1,\"content\":\"吃饭了吗\"}");
        waitFor(() -> row(list, 0).startsWith("张伟"));
        // This message's server time is not fetched, so the expected time is taken from the row
        // itself as the third field of the split. The pattern is "\\|" because split takes a
        // regular expression.
        assertTrue(row(list, 0).endsWith("|吃饭了吗|" + row(list, 0).split("\\|")[2] + "|2"));

        // After the reorder, index 1 is the second sender's conversation, which still has 2
        // unread.
        click(list.getChildAt(1));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(new Conversation(Conversation.ConversationType.Single, wang[0]), intent.getParcelableExtra("conversation"));
        // The extra carries the unread count as it was when the row was tapped, 2, even though
        // opening the conversation clears it afterwards.
        assertEquals(2, ((ConversationInfo) intent.getParcelableExtra("conversationInfo")).unreadCount);
        ConversationActivity conversation = ChatTestSupport.start(ConversationActivity.class, intent);
        assertEquals("王芳", conversation.getTitle());
        // Once the conversation is open, the row keeps its text and time, but its badge is hidden,
        // so the count field is empty.
        waitFor(() -> row(list, 1).equals("王芳|[语音]|" + DateUtil.getTimeShow(time) + "|"));
    }
}
