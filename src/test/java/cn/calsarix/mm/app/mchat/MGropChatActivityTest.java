/*
 * Tests the group list reached from the contacts tab of the main screen: adapter row 3 of the
 * contacts list opens the group screen, which lists the user's two groups in order. Tapping the
 * second group's contact area opens a conversation for that group's target. closeAll runs after
 * the test to close the screens it opened.
 */
package cn.calsarix.mm.app.mchat;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.calsarix.mm.ChatTestSupport;
import cn.calsarix.mm.R;
import cn.calsarix.mm.app.main.MainActivity;
import cn.calsarix.mm.kit.conversation.ConversationActivity;
import cn.wildfirechat.model.Conversation;

import static cn.calsarix.mm.TestSupport.click;
import static cn.calsarix.mm.TestSupport.waitFor;
import static cn.calsarix.mm.kit.contact.ContactsFlowTest.next;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MGropChatActivityTest {

    @After
    public void closeScreens() {
        ChatTestSupport.closeAll();
    }

    /** The contacts' 群聊 row lists the user's groups; a tap opens the group's conversation. */
    @Test
    public void listsTheUsersGroupsAndOpensOne() throws Exception {
        ChatTestSupport.signIn("13900000001");
        MainActivity main = ChatTestSupport.start(MainActivity.class, null);
        // The contacts list sits in the ViewPager's child at index 1; the view is searched by id
        // inside that page.
        RecyclerView contacts = ((ViewPager) main.findViewById(R.id.mainViewPager)).getChildAt(1).findViewById(R.id.recyclerView);
        // The rows bind after the contacts load, so the test waits until a holder exists at
        // position 3.
        waitFor(() -> contacts.findViewHolderForAdapterPosition(3) != null);
        click(contacts.findViewHolderForAdapterPosition(3).itemView);
        MGropChatActivity groups = next(main, MGropChatActivity.class);
        assertEquals("群聊", groups.getTitle());
        RecyclerView list = groups.findViewById(R.id.recycler_view);
        // Both group rows must be bound before their names are read; waiting for position 1 also
        // guarantees position 0.
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("家人群", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.nameTextView)).getText());
        assertEquals("同事群", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.nameTextView)).getText());
        // The click goes to the contactLinearLayout inside the row, not to the row's root view.
        click(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.contactLinearLayout));
        Conversation conversation = next(groups, ConversationActivity.class).getIntent().getParcelableExtra("conversation");
        // The conversation is read from the intent extra "conversation" that started
        // ConversationActivity.
        assertEquals("g2", conversation.target);
    }
}
