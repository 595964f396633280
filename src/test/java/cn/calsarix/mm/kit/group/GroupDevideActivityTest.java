/*
 * Tests the group category screens, using helpers from ContactsFlowTest. Two groups created
 * through the server land in the default category 我的群聊. The test then collapses and expands that
 * category and opens a group's conversation. It adds a category through NewGroupActivity and drags
 * a group into it, then renames and deletes categories in GroupSetActivity. After each change,
 * boxes reads the stored assignment from the server as "category:gid|category:gid", and the test
 * compares it.
 */
package cn.calsarix.mm.kit.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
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
import cn.calsarix.mm.kit.conversation.ConversationActivity;
import cn.calsarix.mm.kit.conversation.NewGroupActivity;
import cn.wildfirechat.model.Conversation;

import static cn.calsarix.mm.TestSupport.click;
import static cn.calsarix.mm.TestSupport.waitFor;
import static cn.calsarix.mm.kit.contact.ContactsFlowTest.boxes;
import static cn.calsarix.mm.kit.contact.ContactsFlowTest.confirm;
import static cn.calsarix.mm.kit.contact.ContactsFlowTest.deleteTwoAtOnce;
import static cn.calsarix.mm.kit.contact.ContactsFlowTest.drag;
import static cn.calsarix.mm.kit.contact.ContactsFlowTest.menu;
import static cn.calsarix.mm.kit.contact.ContactsFlowTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class GroupDevideActivityTest {

    @After
    public void closeScreens() {
        ChatTestSupport.closeAll();
    }

    @Test
    public void categoriesOpenAGroupMoveItAndAreAddedRenamedAndDeleted() throws Exception {
        String id = ChatTestSupport.signIn("13922220010");
        // me holds the user's id and the token the login stored in the "config" preferences, the
        // pair passed to the server calls.
        String[] me = {id, RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).getString("token", null)};
        String g1 = ChatTestSupport.post("https://app.chat-service.example:8888/im/group/create", "uid", me[0], "token", me[1],
                "name", "读书群", "members", "d1").getAsJsonObject().get("target").getAsString();
        String g2 = ChatTestSupport.post("https://app.chat-service.example:8888/im/group/create", "uid", me[0], "token", me[1],
                "name", "跑步群", "members", "d2,d3").getAsJsonObject().get("target").getAsString();
        GroupDevideActivity activity = ChatTestSupport.start(GroupDevideActivity.class, null);
        assertEquals("群聊分组", activity.getTitle());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // One header and two group rows.
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(2) != null);
        // Concatenates the header name, its count and the two group names; 我的群聊 + (2) gives
        // "我的群聊(2) 读书群 跑步群".
        assertEquals("我的群聊(2) 读书群 跑步群", text(list, 0, R.id.groupHeadName) + text(list, 0, R.id.countTv) + " "
                + text(list, 1, R.id.groupName) + " " + text(list, 2, R.id.groupName));

        // Tapping the header collapses the category to its header alone; tapping again expands it
        // back to three rows.
        click(list.findViewHolderForAdapterPosition(0).itemView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        click(list.findViewHolderForAdapterPosition(0).itemView);
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(2) != null);
        // Row 2 is 跑步群, so the conversation opens on g2 as a group conversation.
        click(list.findViewHolderForAdapterPosition(2).itemView);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(new Conversation(Conversation.ConversationType.Group, g2), open.getParcelableExtra("conversation"));

        menu(activity, R.id.addGroup);
        Intent add = shadowOf(activity).getNextStartedActivityForResult().intent;
        NewGroupActivity newCategory = ChatTestSupport.start(NewGroupActivity.class, add);
        ((EditText) newCategory.findViewById(R.id.groupNameEdit)).setText("运动");
        menu(newCategory, R.id.confirm);
        waitFor(newCategory::isFinishing);
        // The new category screen's result is handed back by hand to the waiting list screen.
        shadowOf(activity).receiveResult(add, Activity.RESULT_OK, shadowOf(newCategory).getResultIntent());
        // Four rows now, with the new 运动 header last at position 3.
        waitFor(() -> list.getAdapter().getItemCount() == 4 && list.findViewHolderForAdapterPosition(3) != null);
        // Drags 跑步群 at position 2 down by one row's height plus 10 px, past the 运动 header.
        drag(list, 2, list.findViewHolderForAdapterPosition(3).itemView.getHeight() + 10);
        // The move is done when the 运动 header has risen to position 2.
        waitFor(() -> text(list, 2, R.id.groupHeadName).equals("运动"));
        // Leaves time for the new assignment to reach the server before it is read back.
        Thread.sleep(300);
        assertEquals("我的群聊:" + g1 + "|运动:" + g2, boxes(me, "groupClassifyque", "gid"));

        menu(activity, R.id.groupSet);
        Intent set = shadowOf(activity).getNextStartedActivityForResult().intent;
        GroupSetActivity settings = ChatTestSupport.start(GroupSetActivity.class, set);
        RecyclerView rows = settings.findViewById(R.id.recycler_view);
        waitFor(() -> rows.findViewHolderForAdapterPosition(1) != null);
        // The default category's row has no usable delete icon.
        assertEquals(View.INVISIBLE, rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivDelete).getVisibility());
        ((EditText) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.editGroupName)).setText("跑团");
        menu(settings, R.id.complete);
        waitFor(settings::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // Renaming keeps the group under the renamed category: 运动 becomes 跑团.
        assertEquals("我的群聊:" + g1 + "|跑团:" + g2, boxes(me, "groupClassifyque", "gid"));

        GroupSetActivity again = ChatTestSupport.start(GroupSetActivity.class, set);
        RecyclerView rows2 = again.findViewById(R.id.recycler_view);
        waitFor(() -> rows2.findViewHolderForAdapterPosition(1) != null);
        click(rows2.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivDelete));
        // Deleting a category asks for confirmation; once it is gone, its group joins 我的群聊, and
        // gids in one category are joined by commas.
        confirm();
        waitFor(() -> rows2.getAdapter().getItemCount() == 1);
        assertTrue(boxes(me, "groupClassifyque", "gid").equals("我的群聊:" + g1 + "," + g2));
    }

    /** Two categories deleted before the first answer comes: each answer takes its own row out. */
    @Test
    public void twoCategoriesDeletedAtOnceLeaveTheThird() throws Exception {
        String[] me = {ChatTestSupport.signIn("13922220012"), RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).getString("token", null)};
        for (String name : new String[]{"读书", "跑步", "旅行"}) {
            // Creates three categories on the server before the settings screen loads them.
            ChatTestSupport.post("https://api.example:8888/groupAdd", "userid", me[0], "token", me[1], "name", name);
        }
        GroupSetActivity settings = ChatTestSupport.start(GroupSetActivity.class, null);
        RecyclerView rows = settings.findViewById(R.id.recycler_view);
        deleteTwoAtOnce(rows);
        // After the two deletions, row 1 shows 旅行, the one category left undeleted.
        assertEquals("旅行", text(rows, 1, R.id.editGroupName));
    }
}
