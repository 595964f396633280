/*
 * Tests the discovery tab of the main screen against the chat stub. In one test, a second user
 * joins a chat room through the server's join API. The signed-in user opens the room list from the
 * tab and enters that room, then receives the second user's message with the sender's name shown.
 * The reply sent back must reach the second user. The other test opens the robot conversation from
 * the same tab.
 */
package cn.calsarix.mm.app.main;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.calsarix.mm.ChatTestSupport;
import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.chatroom.ChatRoomListActivity;
import cn.calsarix.mm.kit.conversation.ConversationActivity;
import cn.wildfirechat.message.core.MessageStatus;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.remote.ChatManager;

import static cn.calsarix.mm.TestSupport.click;
import static cn.calsarix.mm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryFragmentTest {

    @After
    public void closeScreens() {
        // Runs after each test to close the screens started through ChatTestSupport, so none carry
        // over into the next test.
        ChatTestSupport.closeAll();
    }

    /**
     * Clicks the third tab-bar child (index 2), then waits until the chat-room item exists in the
     * pager, which shows the discovery page is built; the pager is returned so items can be looked
     * up in it.
     */
    private View discovery(MainActivity activity) {
        click(((LinearLayout) activity.findViewById(R.id.mainTabBar)).getChildAt(2));
        ViewPager pager = activity.findViewById(R.id.mainViewPager);
        waitFor(() -> pager.findViewById(R.id.chatRoomOptionItemView) != null);
        return pager;
    }

    @Test
    public void joinsAChatRoomAndTalksThere() throws Exception {
        String me = ChatTestSupport.signIn("13911110041");
        // The returned array is used as uid at index 0 and token at index 1, as the join call
        // below shows.
        String[] wang = ChatTestSupport.login("13900000002");
        // The second user joins chatroom2 first, so that user can post in the room the test opens.
        ChatTestSupport.post("https://app.chat-service.example:8888/im/chatroom/join", "uid", wang[0], "token", wang[1], "target", "chatroom2");
        MainActivity activity = ChatTestSupport.start(MainActivity.class, null);
        click(discovery(activity).findViewById(R.id.chatRoomOptionItemView));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatRoomListActivity.class.getName(), intent.getComponent().getClassName());
        ChatRoomListActivity rooms = ChatTestSupport.start(ChatRoomListActivity.class, intent);
        ListView listView = rooms.findViewById(R.id.listView);
        // The list loads asynchronously; two rooms are expected, and the second one (position 1)
        // is the one opened.
        waitFor(() -> listView.getAdapter().getCount() == 2);
        assertTrue(listView.getAdapter().getItem(1).toString().startsWith("读书会（"));

        // Clicks position 1 with id 1; no item view is passed.
        listView.performItemClick(null, 1, 1);
        waitFor(() -> shadowOf(rooms).peekNextStartedActivity() != null);
        Intent room = shadowOf(rooms).getNextStartedActivity();
        // Equality with a freshly built conversation checks that the started screen targets
        // chatroom2 as a chat room.
        assertEquals(new Conversation(Conversation.ConversationType.ChatRoom, "chatroom2", 0), room.getParcelableExtra("conversation"));
        ConversationActivity conversation = ChatTestSupport.start(ConversationActivity.class, room);
        ChatTestSupport.send(wang, "ChatRoom", "chatroom2", "{\"type\":1,\"content\":\"欢迎\"}");
        RecyclerView messages = conversation.getRecyclerView();
        // The only item expected is the welcome message from the second user.
        waitFor(() -> messages.getAdapter().getItemCount() == 1);
        RecyclerView.ViewHolder welcome = messages.findViewHolderForAdapterPosition(0);
        assertEquals("王芳", ((TextView) welcome.itemView.findViewById(R.id.nameTextView)).getText());
        assertEquals(View.VISIBLE, welcome.itemView.findViewById(R.id.nameTextView).getVisibility());

        ((TextView) conversation.findViewById(R.id.inputEditText)).setText("谢谢");
        click(conversation.findViewById(R.id.sendButton));
        Conversation chatRoom = new Conversation(Conversation.ConversationType.ChatRoom, "chatroom2", 0);
        // Index 1 is the reply after the welcome message at index 0; the wait ends once the client
        // marks it Sent.
        waitFor(() -> ChatManager.Instance().getMessages(chatRoom).get(1).status == MessageStatus.Sent);
        // Reads the last message the second user got from the signed-in user, then checks its text
        // and its target room.
        JsonObject received = ChatTestSupport.lastFrom(wang, me);
        assertEquals("谢谢", received.getAsJsonObject("content").get("content").getAsString());
        assertEquals("chatroom2", received.getAsJsonObject("conversation").get("target").getAsString());
    }

    @Test
    public void opensTheRobotsConversation() throws Exception {
        ChatTestSupport.signIn("13911110042");
        MainActivity activity = ChatTestSupport.start(MainActivity.class, null);
        click(discovery(activity).findViewById(R.id.robotOptionItemView));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The robot entry must open a single-chat conversation with the robot's id.
        assertEquals(new Conversation(Conversation.ConversationType.Single, "FireRobot", 0), intent.getParcelableExtra("conversation"));
        assertEquals("机器人", ChatTestSupport.start(ConversationActivity.class, intent).getTitle());
    }
}
