package cn.calsarix.mm.kit.conversation;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import cn.calsarix.mm.ChatTestSupport;
import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.conversation.message.viewholder.ExampleRichNotificationMessageContentViewHolder;
import cn.calsarix.mm.kit.conversation.message.viewholder.ImageMessageContentViewHolder;
import cn.calsarix.mm.kit.conversation.message.viewholder.TextMessageContentViewHolder;
import cn.calsarix.mm.kit.preview.MMPreviewActivity;
import cn.calsarix.mm.kit.widget.BubbleImageView;
import cn.wildfirechat.message.Message;
import cn.wildfirechat.message.core.MessageStatus;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.remote.ChatManager;

import static cn.calsarix.mm.ChatTestSupport.holder;
import static cn.calsarix.mm.ChatTestSupport.open;
import static cn.calsarix.mm.TestSupport.click;
import static cn.calsarix.mm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {

    @After
    public void closeScreens() {
        ChatTestSupport.closeAll();
    }

    static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    static int visibility(RecyclerView.ViewHolder holder, int id) {
        return holder.itemView.findViewById(id).getVisibility();
    }

    @Test
    public void sendsATextAndShowsTheOneTheFriendSends() throws Exception {
        String me = ChatTestSupport.signIn("13911110011");
        String[] li = ChatTestSupport.login("13900000003");
        ConversationActivity activity = open(li[0]);
        assertEquals("李娜", activity.getTitle());
        ((EditText) activity.findViewById(R.id.inputEditText)).setText("晚上好");
        click(activity.findViewById(R.id.sendButton));
        assertEquals("", ((EditText) activity.findViewById(R.id.inputEditText)).getText().toString());
        waitFor(() -> ChatManager.Instance().getMessages(new Conversation(Conversation.ConversationType.Single, li[0])).get(0).status == MessageStatus.Sent);
        RecyclerView.ViewHolder sent = holder(activity, 0);
        assertTrue(sent instanceof TextMessageContentViewHolder);
        assertEquals("晚上好", text(sent, R.id.contentTextView));
        assertEquals(View.GONE, visibility(sent, R.id.progressBar));
        assertEquals(View.GONE, visibility(holder(activity, 0), R.id.errorLinearLayout));
        JsonObject received = ChatTestSupport.lastFrom(li, me);
        assertEquals("晚上好", received.getAsJsonObject("content").get("content").getAsString());
        assertEquals(me, received.getAsJsonObject("conversation").get("target").getAsString());

        ChatTestSupport.send(li, "Single", me, "{\"type\":1,\"content\":\"你也好\"}");
        waitFor(() -> activity.getRecyclerView().getAdapter().getItemCount() == 2);
        RecyclerView.ViewHolder reply = holder(activity, 1);
        assertEquals("你也好", text(reply, R.id.contentTextView));
        assertEquals(View.GONE, visibility(reply, R.id.nameTextView));
        Message last = ChatManager.Instance().getMessages(new Conversation(Conversation.ConversationType.Single, li[0])).get(1);
        assertEquals(MessageStatus.Readed, last.status);
    }

    @Test
    public void aMessageThatCannotBeSentShowsItsFailure() throws Exception {
        ChatTestSupport.signIn("13911110012");
        ConversationActivity activity = open("nobody");
        ((EditText) activity.findViewById(R.id.inputEditText)).setText("在吗");
        click(activity.findViewById(R.id.sendButton));
        waitFor(() -> visibility(holder(activity, 0), R.id.errorLinearLayout) == View.VISIBLE);
        assertEquals(View.GONE, visibility(holder(activity, 0), R.id.progressBar));
        assertEquals(MessageStatus.Send_Failure, ChatManager.Instance().getMessages(
                new Conversation(Conversation.ConversationType.Single, "nobody")).get(0).status);
    }

    @Test
    public void showsImagesAndStickersAndPreviewsTheImages() throws Exception {
        String me = ChatTestSupport.signIn("13911110013");
        String[] liu = ChatTestSupport.login("13900000004");
        String url = "http://app.chat-service.example:8888/im/file?id=0";
        ChatTestSupport.send(liu, "Single", me, "{\"type\":3,\"remoteUrl\":\"" + url + "\"}");
        ChatTestSupport.send(liu, "Single", me, "{\"type\":4,\"remoteUrl\":\"" + url + "\",\"width\":300,\"height\":100}");
        ChatTestSupport.send(liu, "Single", me, "{\"type\":3,\"remoteUrl\":\"" + url + "\"}");
        ConversationActivity activity = open(liu[0]);
        waitFor(() -> activity.getRecyclerView().getAdapter().getItemCount() == 3);
        ImageMessageContentViewHolder image = (ImageMessageContentViewHolder) holder(activity, 2);
        BubbleImageView bubble = image.itemView.findViewById(R.id.imageView);
        assertTrue(!bubble.isProgressVisible());
        ExampleRichNotificationMessageContentViewHolder sticker = (ExampleRichNotificationMessageContentViewHolder) holder(activity, 1);
        View stickerView = sticker.itemView.findViewById(R.id.stickerImageView);
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals((int) (150 * density + 0.5f), stickerView.getLayoutParams().width);
        assertEquals((int) (100 * density + 0.5f), stickerView.getLayoutParams().height);

        click(bubble);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(MMPreviewActivity.class.getName(), preview.getComponent().getClassName());
        ArrayList<Message> images = preview.getParcelableArrayListExtra("messages");
        assertEquals(2, images.size());
        assertEquals(1, preview.getIntExtra("current", -1));
        MMPreviewActivity previewActivity = ChatTestSupport.start(MMPreviewActivity.class, preview);
        assertEquals("2/2", previewActivity.getTitle());
        assertNotNull(previewActivity.findViewById(R.id.viewPager));
    }
}
