/*
 * Robolectric tests that drive the conversation screen the way a user would. The first test logs
 * in through the SMS code screen, lets a friend's greeting create a row in the main list, and
 * opens the conversation from that row. There it sends a text and a voice clip, receives a reply,
 * recalls the text and deletes the reply. The other tests check the error row of a message that
 * fails to send, and the layout and preview of image and sticker messages. Checks compare the view
 * holders on screen with ChatManager's stored messages, and ChatTestSupport.lastFrom shows what
 * the friend's account received.
 */
package cn.calsarix.mm.kit.conversation;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.xujiaji.happybubble.BubbleDialog;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import java.util.ArrayList;

import cn.calsarix.mm.ChatTestSupport;
import cn.calsarix.mm.R;
import cn.calsarix.mm.TestSupport;
import cn.calsarix.mm.app.login.SMSLoginStep2Activity;
import cn.calsarix.mm.app.main.MainActivity;
import cn.calsarix.mm.app.view.voiceseekbar.VoiceSeekBar;
import cn.calsarix.mm.kit.conversation.message.viewholder.AudioMessageContentViewHolder;
import cn.calsarix.mm.kit.conversation.message.viewholder.ExampleRichNotificationMessageContentViewHolder;
import cn.calsarix.mm.kit.conversation.message.viewholder.ImageMessageContentViewHolder;
import cn.calsarix.mm.kit.conversation.message.viewholder.RecallMessageContentViewHolder;
import cn.calsarix.mm.kit.conversation.message.viewholder.TextMessageContentViewHolder;
import cn.calsarix.mm.kit.preview.MMPreviewActivity;
import cn.calsarix.mm.kit.widget.BubbleImageView;
import cn.wildfirechat.message.Message;
import cn.wildfirechat.message.SoundMessageContent;
import cn.wildfirechat.message.TextMessageContent;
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
        // Runs after each test so screens opened through ChatTestSupport are not still open when
        // the next test starts.
        ChatTestSupport.closeAll();
    }

    /**
     * Reads the row's view with this id as a TextView and returns its text as a plain String; a
     * non-TextView id fails with a ClassCastException.
     */
    static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /**
     * Returns the View.VISIBLE, INVISIBLE or GONE constant of the view with this id inside the
     * holder's row.
     */
    static int visibility(RecyclerView.ViewHolder holder, int id) {
        return holder.itemView.findViewById(id).getVisibility();
    }

    /** Long-presses the message's bubble and taps the row of the long-press bar; confirms its dialog. */
    static void bubbleAction(ConversationActivity activity, int position, int row) {
        // The long press goes to contentTextView, so this helper works only on rows that have that
        // view, such as text messages; the assertion fails if the long click is not handled.
        assertTrue(holder(activity, position).itemView.findViewById(R.id.contentTextView).performLongClick());
        // The bar must be the newest dialog shown; anything else fails the instanceof check.
        Dialog bubble = ShadowDialog.getLatestDialog();
        assertTrue(bubble instanceof BubbleDialog);
        // The row id picks the action: the tests pass faverLinear to recall and deleteLinear to
        // delete.
        click(bubble.findViewById(row));
        // The action asks for confirmation in a MaterialDialog, and its positive button carries it
        // out.
        click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
    }

    @Test
    public void fromLoginSendsTextAndVoiceReceivesRecallsAndDeletes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String phone = "13911110011";
        // Returns the code that was sent to this phone number; it is typed into the boxes below.
        String code = TestSupport.sendCode(phone);
        // Granted before the login screen starts, so the screen finds the SMS permission already
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        SMSLoginStep2Activity login = ChatTestSupport.start(SMSLoginStep2Activity.class,
                new Intent(app, SMSLoginStep2Activity.class).putExtra("phone", phone));
        // The code is split into one character per box, so it must have at least four characters
        // or substring throws.
        int[] boxes = {R.id.edit_code1, R.id.edit_code2, R.id.edit_code3, R.id.edit_code4};
        for (int i = 0; i < 4; i++) {
            ((EditText) login.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        // Filling the last box submits the login; the test waits until the screen has asked to
        // start the next activity.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = ChatTestSupport.start(MainActivity.class, shadowOf(login).getNextStartedActivity());
        // The login stores the user's own id under "id" in the "config" preferences; later checks
        // use it as the target of the friend's messages.
        String me = app.getSharedPreferences("config", Context.MODE_PRIVATE).getString("id", null);

        // the friend's greeting puts the conversation into the list; it opens from there
        String[] li = ChatTestSupport.login("13900000003");
        ChatTestSupport.send(li, "Single", me, "{\"type\":1,\"content\":\"在吗\"}");
        // The conversation list is the RecyclerView in the first page of the main ViewPager.
        RecyclerView list = ((ViewPager) main.findViewById(R.id.mainViewPager)).getChildAt(0).findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() == 1);
        click(list.getChildAt(0));
        // Starts the conversation with the intent that the tapped list row asked to launch.
        ConversationActivity activity = ChatTestSupport.start(ConversationActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("李娜", activity.getTitle());
        Conversation withLi = new Conversation(Conversation.ConversationType.Single, li[0]);

        // a text
        ((EditText) activity.findViewById(R.id.inputEditText)).setText("晚上好");
        click(activity.findViewById(R.id.sendButton));
        assertEquals("", ((EditText) activity.findViewById(R.id.inputEditText)).getText().toString());
        // Index 1, because index 0 holds the friend's greeting; Sent means the send has finished.
        waitFor(() -> ChatManager.Instance().getMessages(withLi).get(1).status == MessageStatus.Sent);
        RecyclerView.ViewHolder sent = holder(activity, 1);
        assertTrue(sent instanceof TextMessageContentViewHolder);
        assertEquals("晚上好", text(sent, R.id.contentTextView));
        // Once the message is sent, neither the progress bar nor the error row is shown.
        assertEquals(View.GONE, visibility(sent, R.id.progressBar));
        assertEquals(View.GONE, visibility(sent, R.id.errorLinearLayout));
        // On the friend's side, the conversation target of the received frame is this user.
        JsonObject received = ChatTestSupport.lastFrom(li, me);
        assertEquals("晚上好", received.getAsJsonObject("content").get("content").getAsString());
        assertEquals(me, received.getAsJsonObject("conversation").get("target").getAsString());
        // The list row's preview follows the latest message, so it changes from the greeting to
        // the sent text.
        waitFor(() -> ((TextView) list.getChildAt(0).findViewById(R.id.contentTextView)).getText().toString().equals("晚上好"));

        // a voice message: the 语音 button records, 发送 sends what was recorded
        click(activity.findViewById(R.id.audioButton));
        VoiceSeekBar voice = activity.findViewById(R.id.voiceSeekBar);
        assertEquals(View.VISIBLE, voice.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.inputEditText).getVisibility());
        // Progress 1 matches the one-second duration sent below ("1''" and duration 1).
        waitFor(() -> voice.getProgress() == 1);
        click(activity.findViewById(R.id.sendButton));
        // Three messages now: the greeting, the text and the voice clip at index 2.
        waitFor(() -> ChatManager.Instance().getMessages(withLi).size() == 3
                && ChatManager.Instance().getMessages(withLi).get(2).status == MessageStatus.Sent);
        // Sending resets the recording bar to zero.
        assertEquals(0, voice.getProgress());
        RecyclerView.ViewHolder sound = holder(activity, 2);
        assertTrue(sound instanceof AudioMessageContentViewHolder);
        assertEquals("1''", text(sound, R.id.durationTextView));
        JsonObject soundContent = ChatTestSupport.lastFrom(li, me).getAsJsonObject("content");
        // Type 2 is the voice message, the same code the audio tests use when they send clips.
        assertEquals(2, soundContent.get("type").getAsInt());
        assertEquals(1, soundContent.get("duration").getAsInt());
        // Compares the recorded local file with the bytes downloaded from the message's remoteUrl,
        // so a failed or partial upload shows up as a length mismatch.
        File recorded = new File(((SoundMessageContent) ChatManager.Instance().getMessages(withLi).get(2).content).localPath);
        assertTrue(recorded.exists());
        HttpURLConnection download = (HttpURLConnection) new URL(soundContent.get("remoteUrl").getAsString()).openConnection();
        assertEquals(200, download.getResponseCode());
        assertEquals(recorded.length(), download.getInputStream().readAllBytes().length);

        // the friend's answer
        ChatTestSupport.send(li, "Single", me, "{\"type\":1,\"content\":\"你也好\"}");
        // The reply is the fourth item: greeting, text, voice, reply.
        waitFor(() -> activity.getRecyclerView().getAdapter().getItemCount() == 4);
        RecyclerView.ViewHolder reply = holder(activity, 3);
        assertEquals("你也好", text(reply, R.id.contentTextView));
        // The reply arrives while the conversation is open, so it is stored as Readed instead of
        // unread.
        assertEquals(MessageStatus.Readed, ChatManager.Instance().getMessages(withLi).get(3).status);

        // recall the text: both sides then show the notice
        bubbleAction(activity, 1, R.id.faverLinear);
        waitFor(() -> holder(activity, 1) instanceof RecallMessageContentViewHolder);
        assertEquals("你撤回了一条消息", text(holder(activity, 1), R.id.notificationTextView));
        JsonObject recall = ChatTestSupport.lastFrom(li, me);
        // The recall frame names the text by the messageUid the friend saw when it was first
        // received.
        assertEquals(received.get("messageUid").getAsLong(), recall.get("recall").getAsLong());

        // delete the answer here
        bubbleAction(activity, 3, R.id.deleteLinear);
        // The reply at index 3 is removed, so the count drops from 4 to 3.
        waitFor(() -> activity.getRecyclerView().getAdapter().getItemCount() == 3);
        // Non-text contents pass; no stored text message may still hold the deleted reply.
        for (Message m : ChatManager.Instance().getMessages(withLi)) {
            assertTrue(!(m.content instanceof TextMessageContent) || !((TextMessageContent) m.content).getContent().equals("你也好"));
        }
    }

    @Test
    public void aMessageThatCannotBeSentShowsItsFailure() throws Exception {
        // Opens a single chat with the id "nobody"; the test expects sending there to fail.
        ChatTestSupport.signIn("13911110012");
        ConversationActivity activity = open("nobody");
        ((EditText) activity.findViewById(R.id.inputEditText)).setText("在吗");
        click(activity.findViewById(R.id.sendButton));
        // The failed message is the only item, at index 0; its error row shows and its progress
        // bar is hidden.
        waitFor(() -> visibility(holder(activity, 0), R.id.errorLinearLayout) == View.VISIBLE);
        assertEquals(View.GONE, visibility(holder(activity, 0), R.id.progressBar));
        assertEquals(MessageStatus.Send_Failure, ChatManager.Instance().getMessages(
                new Conversation(Conversation.ConversationType.Single, "nobody")).get(0).status);
    }

    @Test
    public void showsImagesAndStickersAndPreviewsTheImages() throws Exception {
        String me = ChatTestSupport.signIn("13911110013");
        String[] liu = ChatTestSupport.login("13900000004");
        String url = "https://app.chat-service.example:8888/im/file?id=0";
        // The list holds an image at 0, a 300×100 sticker at 1 and an image at 2, all pointing at
        // the same file URL.
        ChatTestSupport.send(liu, "Single", me, "{\"type\":3,\"remoteUrl\":\"" + url + "\"}");
        ChatTestSupport.send(liu, "Single", me, "{\"type\":4,\"remoteUrl\":\"" + url + "\",\"width\":300,\"height\":100}");
        ChatTestSupport.send(liu, "Single", me, "{\"type\":3,\"remoteUrl\":\"" + url + "\"}");
        ConversationActivity activity = open(liu[0]);
        waitFor(() -> activity.getRecyclerView().getAdapter().getItemCount() == 3);
        ImageMessageContentViewHolder image = (ImageMessageContentViewHolder) holder(activity, 2);
        BubbleImageView bubble = image.itemView.findViewById(R.id.imageView);
        // Once the image is bound and loaded, the bubble's progress indicator is hidden.
        assertTrue(!bubble.isProgressVisible());
        ExampleRichNotificationMessageContentViewHolder sticker = (ExampleRichNotificationMessageContentViewHolder) holder(activity, 1);
        View stickerView = sticker.itemView.findViewById(R.id.stickerImageView);
        float density = activity.getResources().getDisplayMetrics().density;
        // The 300×100 sticker is expected at 150×100 dp, converted with rounding; at density 2,
        // (int)(150*2+0.5) = 300 px wide and (int)(100*2+0.5) = 200 px high.
        assertEquals((int) (150 * density + 0.5f), stickerView.getLayoutParams().width);
        assertEquals((int) (100 * density + 0.5f), stickerView.getLayoutParams().height);

        // Tapping the image at position 2 opens the preview.
        click(bubble);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(MMPreviewActivity.class.getName(), preview.getComponent().getClassName());
        ArrayList<Message> images = preview.getParcelableArrayListExtra("messages");
        // Only the two image messages go to the preview, not the sticker, so the tapped image is
        // number 1 of 0..1.
        assertEquals(2, images.size());
        assertEquals(1, preview.getIntExtra("current", -1));
        MMPreviewActivity previewActivity = ChatTestSupport.start(MMPreviewActivity.class, preview);
        // The title shows the current index plus one over the count: index 1 of 2 gives "2/2".
        assertEquals("2/2", previewActivity.getTitle());
        assertNotNull(previewActivity.findViewById(R.id.viewPager));
    }
}
