/*
 * Tests the long-press actions of the conversation list on the main screen's first page. Two
 * friends each send one message, and a long press on a row shows ConversationMoreView. Its actions
 * pin to top, silence, mark unread, undo each of these, and delete. Every step checks the row
 * order, the row icons and the flags that ChatManager keeps. The fields list and more are set at
 * the start of the test, before any helper that uses them is called.
 */
package cn.calsarix.mm.kit.conversationlist;

import android.view.View;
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
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.remote.ChatManager;

import static cn.calsarix.mm.TestSupport.click;
import static cn.calsarix.mm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConversationListFragmentTest {
    /**
     * Set inside the test; name, rowView and act read it, so they must not run before it is
     * assigned.
     */
    private RecyclerView list;
    private View more;

    @After
    public void closeScreens() {
        ChatTestSupport.closeAll();
    }

    /**
     * Child index equals list position only while every row is on screen, which holds for the two
     * rows here.
     */
    private String name(int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.nameTextView)).getText().toString();
    }

    private View rowView(int position, int id) {
        return list.getChildAt(position).findViewById(id);
    }

    /** Long-presses the row and taps the action of the ConversationMoreView that opens. */
    private void act(int position, int action) {
        // The long press shows the more-view, and the assertion makes sure it is visible before
        // the action is tapped.
        list.getChildAt(position).performLongClick();
        assertEquals(View.VISIBLE, more.getVisibility());
        click(more.findViewById(action));
    }

    @Test
    public void aLongPressTopsSilencesMarksUnreadAndDeletes() throws Exception {
        String me = ChatTestSupport.signIn("13911110021");
        String[] zhang = ChatTestSupport.login("13900000001");
        String[] chen = ChatTestSupport.login("13900000005");
        MainActivity activity = ChatTestSupport.start(MainActivity.class, null);
        View page = ((ViewPager) activity.findViewById(R.id.mainViewPager)).getChildAt(0);
        list = page.findViewById(R.id.recyclerView);
        more = page.findViewById(R.id.conversationMoreView);
        ChatTestSupport.send(zhang, "Single", me, "{\"type\":1,\"content\":\"一\"}");
        waitFor(() -> list.getChildCount() == 1);
        // Keeps the two sends apart in time, so the later message from 陈静 is expected at the top.
        Thread.sleep(5);
        ChatTestSupport.send(chen, "Single", me, "{\"type\":1,\"content\":\"二\"}");
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("陈静", name(0));
        Conversation withZhang = new Conversation(Conversation.ConversationType.Single, zhang[0]);
        // Clears 张伟's unread count first, so that marking the row unread later shows a visible
        // change.
        ChatManager.Instance().clearUnreadStatus(withZhang);
        waitFor(() -> rowView(1, R.id.unreadCountTextView).getVisibility() == View.GONE);

        // Pinning moves 张伟 from row 1 to the top even though that message is older.
        act(1, R.id.topLinear);
        waitFor(() -> name(0).equals("张伟"));
        assertTrue(ChatManager.Instance().getConversation(withZhang).isTop);
        list.getChildAt(0).performLongClick();
        // While the conversation is pinned, the same menu item reads 取消置顶.
        assertEquals("取消置顶", ((TextView) more.findViewById(R.id.mTopTest)).getText());

        act(0, R.id.noCallLinear);
        waitFor(() -> rowView(0, R.id.silentImageView).getVisibility() == View.VISIBLE);
        assertTrue(ChatManager.Instance().getConversation(withZhang).isSilent);
        list.getChildAt(0).performLongClick();
        assertEquals("取消免打扰", ((TextView) more.findViewById(R.id.silenceTv)).getText());

        // Marking unread shows a count of "1" again on the row.
        act(0, R.id.notSeeLinear);
        waitFor(() -> rowView(0, R.id.unreadCountTextView).getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) rowView(0, R.id.unreadCountTextView)).getText());

        // Turning silence off hides the silent icon; the unread count is also expected to be
        // hidden after this step.
        act(0, R.id.noCallLinear);
        waitFor(() -> rowView(0, R.id.silentImageView).getVisibility() == View.GONE);
        assertEquals(View.GONE, rowView(0, R.id.unreadCountTextView).getVisibility());

        // Unpinning puts the rows back in time order, with 陈静 on top.
        act(0, R.id.topLinear);
        waitFor(() -> name(0).equals("陈静"));
        assertFalse(ChatManager.Instance().getConversation(withZhang).isTop);

        // Deleting 张伟's row also removes the conversation's stored messages.
        act(1, R.id.delete_linear);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("陈静", name(0));
        assertTrue(ChatManager.Instance().getMessages(withZhang).isEmpty());
    }
}
