/*
 * Tests the two ways a message reaches ForwardActivity. The sticker's own long-press menu puts the
 * Message object itself under the extra "message". The text bubble's long-press bar puts the
 * message's id, as a long, under that same key. Both intents then go through forward(), which
 * picks a receiver by name in the screen's list and confirms. The receiver's stored conversation
 * and the frames that account got are then checked.
 */
package cn.calsarix.mm.kit.conversation.forward;

import android.content.Intent;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.calsarix.mm.ChatTestSupport;
import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.conversation.ConversationActivity;
import cn.wildfirechat.message.Message;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.remote.ChatManager;

import static cn.calsarix.mm.TestSupport.click;
import static cn.calsarix.mm.TestSupport.waitFor;
import static cn.calsarix.mm.ChatTestSupport.holder;
import static cn.calsarix.mm.ChatTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForwardActivityTest {

    @After
    public void closeScreens() {
        ChatTestSupport.closeAll();
    }

    /** Opens the forward screen, picks the row of this name and confirms; returns the screen. */
    private ForwardActivity forward(Intent intent, String name) {
        ForwardActivity activity = ChatTestSupport.start(ForwardActivity.class, intent);
        // The list's adapter items are the receivers' names, compared as-is with the name passed
        // in.
        ListView listView = activity.findViewById(R.id.listView);
        int position = 0;
        // Linear scan from the top; if the name is absent, getItem eventually runs past the end
        // and throws.
        while (!name.equals(listView.getAdapter().getItem(position))) {
            position++;
        }
        // performItemClick with a null view is enough to trigger the list's item listener at that
        // position.
        listView.performItemClick(null, position, position);
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The confirmation names the receiver, so this also checks that the right row was picked.
        assertEquals("发送给" + name + "?", confirm.getContentView().getText().toString());
        click(confirm.getActionButton(DialogAction.POSITIVE));
        // Confirming finishes the forward screen; the returned activity is already finishing.
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void forwardsAMessageGivenItselfOrItsId() throws Exception {
        String me = ChatTestSupport.signIn("13911110031");
        String[] zhang = ChatTestSupport.login("13900000001");
        String[] wang = ChatTestSupport.login("13900000002");
        // A sticker (type 4) of 64×64 from 张伟 is the first message of the open conversation.
        ChatTestSupport.send(zhang, "Single", me, "{\"type\":4,\"remoteUrl\":\"https://app.chat-service.example:8888/im/file?id=0\",\"width\":64,\"height\":64}");
        ConversationActivity conversation = open(zhang[0]);
        waitFor(() -> conversation.getRecyclerView().getAdapter().getItemCount() == 1);

        // the sticker's own long-press item hands over the Message itself
        assertTrue(holder(conversation, 0).itemView.findViewById(R.id.stickerImageView).performLongClick());
        MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The sticker's long-press menu offers 转发 as its first item.
        assertEquals("转发", menu.getItems().get(0).toString());
        // The menu's rows are laid out asynchronously, so the click waits until the single row
        // exists.
        waitFor(() -> menu.getRecyclerView().getChildCount() == 1);
        click(menu.getRecyclerView().getChildAt(0));
        Intent intent = shadowOf(conversation).getNextStartedActivity();
        // This path passes the Message itself, not its id.
        assertTrue(intent.getExtras().get("message") instanceof Message);
        forward(intent, "王芳");
        // A nonzero messageUid on the forwarded copy in 王芳's conversation means the server
        // accepted it.
        waitFor(() -> ChatManager.Instance().getMessages(new Conversation(Conversation.ConversationType.Single, wang[0])).get(0).messageUid != 0);
        JsonObject received = ChatTestSupport.lastFrom(wang, me);
        assertEquals(4, received.getAsJsonObject("content").get("type").getAsInt());
        // The forwarded sticker keeps its type and declared width.
        assertEquals(64, received.getAsJsonObject("content").get("width").getAsInt());

        // the long-press bar (SendBubbleView) hands over the message's id
        ChatTestSupport.send(zhang, "Single", me, "{\"type\":1,\"content\":\"转给王芳\"}");
        waitFor(() -> conversation.getRecyclerView().getAdapter().getItemCount() == 2);
        assertTrue(holder(conversation, 1).itemView.findViewById(R.id.contentTextView).performLongClick());
        // zhuanfaLinear is the forward row of the long-press bar.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.zhuanfaLinear));
        intent = shadowOf(conversation).getNextStartedActivity();
        // The id is the local messageId of the text at index 1, not its server messageUid.
        long id = ChatManager.Instance().getMessages(new Conversation(Conversation.ConversationType.Single, zhang[0])).get(1).messageId;
        assertEquals(id, intent.getLongExtra("message", 0));
        forward(intent, "王芳");
        // 王芳's conversation now holds both forwards; the second must also get a server uid.
        waitFor(() -> ChatManager.Instance().getMessages(new Conversation(Conversation.ConversationType.Single, wang[0])).size() == 2);
        waitFor(() -> ChatManager.Instance().getMessages(new Conversation(Conversation.ConversationType.Single, wang[0])).get(1).messageUid != 0);
        assertEquals("转给王芳", ChatTestSupport.lastFrom(wang, me).getAsJsonObject("content").get("content").getAsString());
    }
}
