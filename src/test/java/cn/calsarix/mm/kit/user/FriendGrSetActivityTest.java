/*
 * Covers the friend-group settings screen, where each group is an editable name row with a delete
 * button and the complete menu item saves the names to the server. Groups are created on the
 * server first, and the saved state is read back through boxes() as each group with its members,
 * so the checks see what reached the server, not only what the screen shows.
 */
package cn.calsarix.mm.kit.user;

import android.content.Context;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.calsarix.mm.ChatTestSupport;
import cn.calsarix.mm.R;

import static cn.calsarix.mm.TestSupport.click;
import static cn.calsarix.mm.TestSupport.waitFor;
import static cn.calsarix.mm.kit.contact.ContactsFlowTest.boxes;
import static cn.calsarix.mm.kit.contact.ContactsFlowTest.confirm;
import static cn.calsarix.mm.kit.contact.ContactsFlowTest.deleteTwoAtOnce;
import static cn.calsarix.mm.kit.contact.ContactsFlowTest.menu;
import static cn.calsarix.mm.kit.contact.ContactsFlowTest.text;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class FriendGrSetActivityTest {

    @After
    public void closeScreens() {
        ChatTestSupport.closeAll();
    }

    /** A row shown again for another group keeps no tie to the group it showed before. */
    @Test
    public void deletingAGroupBetweenOthersThenRenamingTheNextSavesTheRightNames() throws Exception {
        String id = ChatTestSupport.signIn("13922220090");
        String[] me = {id, RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).getString("token", null)};
        for (String name : new String[]{"家人", "同事", "球友"}) {
            ChatTestSupport.post("https://app.example:8888/userGroupAdd", "userid", me[0], "token", me[1], "name", name);
        }
        FriendGrSetActivity settings = ChatTestSupport.start(FriendGrSetActivity.class, null);
        RecyclerView rows = settings.findViewById(R.id.recycler_view);
        // Four rows: the default group and the three just created.
        waitFor(() -> rows.findViewHolderForAdapterPosition(3) != null);
        // Deletes the middle created group, at row 2, and accepts the confirmation dialog.
        click(rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ivDelete));
        confirm();
        waitFor(() -> rows.getAdapter().getItemCount() == 3 && rows.findViewHolderForAdapterPosition(2) != null);
        // The last group has moved up into row 2, on a view holder that showed another group
        // before.
        assertEquals("球友", text(rows, 2, R.id.editGroupName));
        ((EditText) rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.editGroupName)).setText("老球友");
        // Saving finishes the activity, so waiting for isFinishing means the save has been sent.
        menu(settings, R.id.complete);
        waitFor(settings::isFinishing);
        // Only the renamed group changes; the deleted one is absent and the default group keeps
        // all five friends.
        assertEquals("我的好友:d1,d2,d3,d4,d5|家人:|老球友:", boxes(me, "userGroupQue", "userid"));
    }

    /** Two groups deleted before the first answer comes: each answer takes its own row out. */
    @Test
    public void twoGroupsDeletedAtOnceLeaveTheThird() throws Exception {
        String[] me = {ChatTestSupport.signIn("13922220091"), RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).getString("token", null)};
        for (String name : new String[]{"家人", "同事", "球友"}) {
            ChatTestSupport.post("https://app.example:8888/userGroupAdd", "userid", me[0], "token", me[1], "name", name);
        }
        FriendGrSetActivity settings = ChatTestSupport.start(FriendGrSetActivity.class, null);
        RecyclerView rows = settings.findViewById(R.id.recycler_view);
        // The helper fires two deletes before either answer arrives; with rows shifting in
        // between, the surviving third group must end at row 1.
        deleteTwoAtOnce(rows);
        assertEquals("球友", text(rows, 1, R.id.editGroupName));
    }
}
