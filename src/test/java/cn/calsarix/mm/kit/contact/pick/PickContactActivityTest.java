/*
 * Robolectric test of the checks along the path that creates a group chat. The picker refuses to
 * continue with no members. The group-info screen asks for an avatar before it checks the name,
 * and rejects a blank name. The add-to screen then lists the server's categories, including one
 * created over HTTP during the test, and choosing one creates the group. The test checks the
 * category lists on the server and the group's name, portrait and members in the SDK. It reuses
 * the boxes, menu and next helpers from ContactsFlowTest.
 */
package cn.calsarix.mm.kit.contact.pick;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lqr.imagepicker.bean.ImageItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import cn.calsarix.mm.ChatTestSupport;
import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.conversation.AddToActivity;
import cn.calsarix.mm.kit.conversation.ChangeGroupMsgActivity;
import cn.calsarix.mm.kit.conversation.ConversationActivity;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.remote.ChatManager;

import static cn.calsarix.mm.TestSupport.click;
import static cn.calsarix.mm.TestSupport.waitFor;
import static cn.calsarix.mm.kit.contact.ContactsFlowTest.boxes;
import static cn.calsarix.mm.kit.contact.ContactsFlowTest.menu;
import static cn.calsarix.mm.kit.contact.ContactsFlowTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class PickContactActivityTest {

    @After
    public void closeScreens() {
        ChatTestSupport.closeAll();
    }

    @Test
    public void aGroupChatNeedsMembersAnAvatarAndANameAndGoesIntoTheChosenCategory() throws Exception {
        String id = ChatTestSupport.signIn("13922220030");
        String[] me = {id, RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).getString("token", null)};
        PickContactActivity pick = ChatTestSupport.start(PickContactActivity.class, null);
        RecyclerView list = (RecyclerView) ((ViewGroup) pick.findViewById(R.id.containerFrameLayout)).getChildAt(0);
        // Confirming before anything is picked shows a toast and starts no screen. This happens
        // even before the list is waited for.
        menu(pick, R.id.confirm);
        assertEquals("请选择群成员", ShadowToast.getTextOfLatestToast());
        waitFor(() -> list.findViewHolderForAdapterPosition(3) != null);
        click(list.findViewHolderForAdapterPosition(1).itemView);
        click(list.findViewHolderForAdapterPosition(3).itemView);
        // Tapping row 3 a second time deselects it, leaving rows 1 and 2. With the creator, that
        // makes the three members checked at the end.
        click(list.findViewHolderForAdapterPosition(3).itemView);
        click(list.findViewHolderForAdapterPosition(2).itemView);
        menu(pick, R.id.confirm);

        ChangeGroupMsgActivity groupMsg = next(pick, ChangeGroupMsgActivity.class);
        ((EditText) groupMsg.findViewById(R.id.nameEdit)).setText("亲友团");
        // A name is filled in but no avatar is chosen, so the avatar check is the one that fires.
        menu(groupMsg, R.id.complete);
        assertEquals("请先选择头像", ShadowToast.getTextOfLatestToast());
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "team.png");
        try (InputStream in = getClass().getResourceAsStream("/me.png"); FileOutputStream out = new FileOutputStream(picture)) {
            out.write(in.readAllBytes());
        }
        ImageItem image = new ImageItem();
        image.path = picture.getPath();
        groupMsg.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("extra_result_items",
                new ArrayList<>(Collections.singletonList(image))));
        ((EditText) groupMsg.findViewById(R.id.nameEdit)).setText(" ");
        menu(groupMsg, R.id.complete);
        assertEquals("请输入群名称", ShadowToast.getTextOfLatestToast());
        ((EditText) groupMsg.findViewById(R.id.nameEdit)).setText("亲友团");
        menu(groupMsg, R.id.complete);

        // The category is created on the server before the add-to screen is built on the next
        // line. Its list therefore shows two entries, the default one and this one.
        ChatTestSupport.post("https://api.example:8888/groupAdd", "userid", me[0], "token", me[1], "name", "家人");
        AddToActivity addTo = next(groupMsg, AddToActivity.class);
        ViewGroup categories = addTo.findViewById(R.id.backlinear);
        waitFor(() -> categories.getChildCount() == 2);
        // The second entry is the category just created, so the group is filed under it.
        click(categories.getChildAt(1));
        waitFor(() -> "创建群组成功".equals(ShadowToast.getTextOfLatestToast()));
        Intent opened = shadowOf(addTo).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), opened.getComponent().getClassName());
        String gid = ((Conversation) opened.getParcelableExtra("conversation")).target;
        assertTrue(addTo.isFinishing() && groupMsg.isFinishing() && pick.isFinishing());
        // The default group-chat category stays empty, and the chosen one holds only the new
        // group.
        assertEquals("我的群聊:|家人:" + gid, boxes(me, "groupClassifyque", "gid"));
        assertEquals("亲友团", ChatManager.Instance().getGroupInfo(gid, true).name);
        // The portrait is a file address on the chat service rather than the local picture's path.
        assertTrue(ChatManager.Instance().getGroupInfo(gid, false).portrait.startsWith("https://app.chat-service.example:8888/im/file?id="));
        assertEquals(3, ChatManager.Instance().getGroupMembers(gid, true).size());
    }
}
