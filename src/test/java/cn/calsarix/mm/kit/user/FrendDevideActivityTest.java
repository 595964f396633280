/*
 * Drives the friend-group screen, whose list shows each group as a header row followed by its
 * members. One test folds and unfolds the default group and opens a member's chat; the other
 * deletes a group on the server behind the screen's back, drags a member into it and expects the
 * move to be refused and the list restored. The tall screen qualifier lets every row be laid out,
 * so view holders exist for all positions.
 */
package cn.calsarix.mm.kit.user;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.calsarix.mm.ChatTestSupport;
import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.conversation.ConversationActivity;
import cn.wildfirechat.model.Conversation;

import static cn.calsarix.mm.TestSupport.click;
import static cn.calsarix.mm.TestSupport.waitFor;
import static cn.calsarix.mm.kit.contact.ContactsFlowTest.drag;
import static cn.calsarix.mm.kit.contact.ContactsFlowTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class FrendDevideActivityTest {

    @After
    public void closeScreens() {
        ChatTestSupport.closeAll();
    }

    @Test
    public void aGroupFoldsAndUnfoldsAndAMemberOpensHisConversation() throws Exception {
        ChatTestSupport.signIn("13922220092");
        FrendDevideActivity activity = ChatTestSupport.start(FrendDevideActivity.class, null);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Six rows: the default group's header at 0 and its five members.
        waitFor(() -> list.getAdapter().getItemCount() == 6 && list.findViewHolderForAdapterPosition(5) != null);
        click(list.findViewHolderForAdapterPosition(0).itemView);
        // Tapping the header folds the group down to the header alone; tapping it again restores
        // all six rows.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        click(list.findViewHolderForAdapterPosition(0).itemView);
        waitFor(() -> list.getAdapter().getItemCount() == 6 && list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("张伟", text(list, 1, R.id.groupName));

        click(list.findViewHolderForAdapterPosition(1).itemView);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(new Conversation(Conversation.ConversationType.Single, "d1", 0), open.getParcelableExtra("conversation"));
    }

    /** A move into a group that is gone at the server is refused there, and the screen shows the groups as kept. */
    @Test
    public void aMoveTheServerRefusesIsUndone() throws Exception {
        // Holds the user id and the token the sign-in saved in the config preferences, the pair
        // every server call below needs.
        String[] me = {ChatTestSupport.signIn("13922220093"), RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).getString("token", null)};
        String family = ChatTestSupport.post("https://app.example:8888/userGroupAdd", "userid", me[0], "token", me[1], "name", "家人")
                .getAsJsonObject().get("id").getAsString();
        FrendDevideActivity activity = ChatTestSupport.start(FrendDevideActivity.class, null);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Seven rows now: the default header, its five members and the new group's empty header at
        // 6.
        waitFor(() -> list.getAdapter().getItemCount() == 7 && list.findViewHolderForAdapterPosition(6) != null);
        // The group is removed on the server only, so the screen still shows it as a drop target.
        ChatTestSupport.post("https://app.example:8888/userGroupDle", "userid", me[0], "token", me[1], "primaryid", family);
        // Drags the last member down past the new group's header, by that row's height plus ten
        // pixels, so it lands in the deleted group.
        drag(list, 5, list.findViewHolderForAdapterPosition(6).itemView.getHeight() + 10);
        // After the refusal the deleted group's header is gone and the default group counts its
        // five members again.
        waitFor(() -> list.getAdapter().getItemCount() == 6 && "(5)".equals(text(list, 0, R.id.countTv)));
        assertEquals("移动失败,分组或成员不存在", ShadowToast.getTextOfLatestToast());
    }
}
