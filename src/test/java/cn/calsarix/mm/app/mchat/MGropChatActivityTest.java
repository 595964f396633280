package cn.calsarix.mm.app.mchat;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.calsarix.mm.ChatTestSupport;
import cn.calsarix.mm.R;
import cn.calsarix.mm.app.main.MainActivity;

import static cn.calsarix.mm.TestSupport.click;
import static cn.calsarix.mm.TestSupport.waitFor;
import static cn.calsarix.mm.kit.contact.ContactsFlowTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MGropChatActivityTest {

    @After
    public void closeScreens() {
        ChatTestSupport.closeAll();
    }

    /** Its code goes as far as an empty list under its title. */
    @Test
    public void opensFromTheContactsAsAnEmptyList() throws Exception {
        ChatTestSupport.signIn("13922220050");
        MainActivity main = ChatTestSupport.start(MainActivity.class, null);
        RecyclerView contacts = ((ViewPager) main.findViewById(R.id.mainViewPager)).getChildAt(1).findViewById(R.id.recyclerView);
        waitFor(() -> contacts.findViewHolderForAdapterPosition(3) != null);
        click(contacts.findViewHolderForAdapterPosition(3).itemView);
        MGropChatActivity groups = next(main, MGropChatActivity.class);
        assertEquals("群聊", groups.getTitle());
        assertNull(((RecyclerView) groups.findViewById(R.id.recycler_view)).getAdapter());
    }
}
