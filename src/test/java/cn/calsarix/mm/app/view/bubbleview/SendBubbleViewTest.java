/*
 * Robolectric tests drive the long-press action bar on message bubbles in a one-to-one
 * conversation. Each case seeds messages through ChatTestSupport and opens the conversation
 * screen. It then long-presses a bubble's view and works with the dialog that appears. The bubble
 * helper returns that dialog, and pick waits for a MaterialDialog list to lay out every row before
 * tapping one. The cases cover copying (text only), recalling (refused once a message is more than
 * ten minutes old) and forwarding a video to the feed, where the duration reported by the media
 * player shadow decides whether the share screen opens.
 */
package cn.calsarix.mm.app.view.bubbleview;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.calsarix.mm.ChatTestSupport;
import cn.calsarix.mm.R;
import cn.calsarix.mm.app.Config;
import cn.calsarix.mm.app.main.dynamic.ShortPlayActivity;
import cn.calsarix.mm.kit.conversation.ConversationActivity;
import cn.wildfirechat.message.Message;
import cn.wildfirechat.message.TextMessageContent;
import cn.wildfirechat.message.core.MessageStatus;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.remote.ChatManager;

import static cn.calsarix.mm.ChatTestSupport.holder;
import static cn.calsarix.mm.TestSupport.click;
import static cn.calsarix.mm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SendBubbleViewTest {

    @After
    public void closeScreens() {
        // Runs after each test, pass or fail, and hands cleanup of the screens opened by that case
        // to ChatTestSupport.closeAll.
        ChatTestSupport.closeAll();
    }

    /** Long-presses the view of the message at the position; returns the long-press bar's dialog. */
    private static Dialog bubble(ConversationActivity activity, int position, int view) {
        // performLongClick returns true only when a long-click listener consumed the press, so the
        // assertion fails at once if the view has no bar attached. The bar is then read back as
        // the most recent dialog Robolectric recorded.
        assertTrue(holder(activity, position).itemView.findViewById(view).performLongClick());
        return ShadowDialog.getLatestDialog();
    }

    private static void pick(MaterialDialog list, int item) {
        // Rows are bound only after layout, so tapping before the child count equals the item
        // count could hit a missing child. Once the two are equal, getChildAt(item) is valid for
        // every item index.
        waitFor(() -> list.getRecyclerView().getChildCount() == list.getItems().size());
        click(list.getRecyclerView().getChildAt(item));
    }

    @Test
    public void copiesATextButNotAnImage() throws Exception {
        // The signed-in user is the receiver. login returns the other account's credentials array,
        // and its first entry is used below as that account's user id.
        String me = ChatTestSupport.signIn("13911110081");
        String[] zhang = ChatTestSupport.login("13900000001");
        // Two messages arrive from the other account in this order: a text and a message carrying
        // only a remote URL. The screen lists them at positions 0 and 1, the second bound with an
        // imageView.
        ChatTestSupport.send(zhang, "Single", me, "{\"type\":1,\"content\":\"复制我\"}");
        ChatTestSupport.send(zhang, "Single", me, "{\"type\":3,\"remoteUrl\":\"https://app.chat-service.example:8888/im/file?id=0\"}");
        ConversationActivity activity = ChatTestSupport.open(zhang[0]);
        // Waiting for both rows ensures that holder positions 0 and 1 exist before they are
        // long-pressed.
        waitFor(() -> activity.getRecyclerView().getAdapter().getItemCount() == 2);

        Dialog bar = bubble(activity, 0, R.id.contentTextView);
        // On a received text the bar hides faverLinear, the entry that the recall test below taps
        // on the user's own messages.
        assertEquals(View.GONE, bar.findViewById(R.id.faverLinear).getVisibility());
        click(bar.findViewById(R.id.copyLinear));
        // Tapping copy dismisses the bar as well as filling the clipboard.
        assertTrue(!bar.isShowing());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("复制我", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        // The image bubble's bar still offers copy, but tapping it shows only the refusal toast.
        click(bubble(activity, 1, R.id.imageView).findViewById(R.id.copyLinear));
        assertEquals("该内容不支持复制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recallsOnlyWithinTenMinutes() throws Exception {
        // The user id returned here is not needed, because both messages are sent from this
        // screen.
        ChatTestSupport.signIn("13911110082");
        String[] wang = ChatTestSupport.login("13900000002");
        ConversationActivity activity = ChatTestSupport.open(wang[0]);
        Conversation withWang = new Conversation(Conversation.ConversationType.Single, wang[0]);
        // Both texts are typed and sent through the screen's own input, so they are outgoing
        // messages: index 0 is the first and index 1 the second.
        for (String text : new String[]{"早", "晚"}) {
            ((android.widget.EditText) activity.findViewById(R.id.inputEditText)).setText(text);
            click(activity.findViewById(R.id.sendButton));
        }
        // Waits until the later message is marked Sent before the earlier one is read and aged.
        waitFor(() -> ChatManager.Instance().getMessages(withWang).get(1).status == MessageStatus.Sent);
        Message early = ChatManager.Instance().getMessages(withWang).get(0);
        // Moves the first message's server time back 11 × 60 × 1000 = 660000 ms, one minute past
        // the ten-minute limit. The change is made on the object returned by getMessages, which
        // the bar must read for the refusal below to appear.
        early.serverTime -= 11 * 60 * 1000;
        Dialog bar = bubble(activity, 0, R.id.contentTextView);
        // On this outgoing text the bar hides huifuLinear.
        assertEquals(View.GONE, bar.findViewById(R.id.huifuLinear).getVisibility());
        // The latest dialog is remembered so the test can prove that a refused recall opens no
        // confirmation dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        click(bar.findViewById(R.id.faverLinear));
        assertEquals("十分钟之后不能撤回", ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowDialog.getLatestDialog());
        // The message content is untouched, so nothing was recalled.
        assertEquals("早", ((TextMessageContent) early.content).getContent());

        // The second message keeps its fresh server time, so the same entry opens the recall
        // confirmation instead of the toast. The test stops at the dialog without confirming it.
        click(bubble(activity, 1, R.id.contentTextView).findViewById(R.id.faverLinear));
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认撤回?", confirm.getContentView().getText().toString());
    }

    @Test
    public void sharesAVideoOfOneSecondToTwoMinutesToTheFeed() throws Exception {
        String me = ChatTestSupport.signIn("13911110083");
        String[] li = ChatTestSupport.login("13900000003");
        // Uploads three placeholder bytes and sends the returned URL as the message that this test
        // reads back as video.
        String url = ChatTestSupport.upload(li, new byte[]{9, 9, 9});
        ChatTestSupport.send(li, "Single", me, "{\"type\":6,\"remoteUrl\":\"" + url + "\"}");
        ConversationActivity activity = ChatTestSupport.open(li[0]);
        waitFor(() -> activity.getRecyclerView().getAdapter().getItemCount() == 1);
        Message video = ChatManager.Instance().getMessages(new Conversation(Conversation.ConversationType.Single, li[0])).get(0);
        // This is the local copy the forward is expected to create: VIDEO_SAVE_DIR plus the
        // message uid and .mp4. It must exist after the first forward and is the path handed to
        // the share screen.
        File file = new File(Config.VIDEO_SAVE_DIR, video.messageUid + ".mp4");

        // The shadow reports 500 ms for any source, under the one-second minimum. Forwarding to
        // the feed therefore downloads the file but starts no activity.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        click(bubble(activity, 0, R.id.contentTextView).findViewById(R.id.zhuanfaLinear));
        MaterialDialog choice = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the forward choice list is the feed option, so both forwards pick index 1.
        assertEquals("转发到发现", choice.getItems().get(1).toString());
        pick(choice, 1);
        waitFor(() -> "视频时长应大于1秒钟哦...".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(file.exists());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // 5000 ms lies inside the one-second to two-minute range, so this forward starts
        // ShortPlayActivity with the downloaded file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        click(bubble(activity, 0, R.id.contentTextView).findViewById(R.id.zhuanfaLinear));
        pick((MaterialDialog) ShadowDialog.getLatestDialog(), 1);
        // peek waits without consuming, so getNextStartedActivity can still take the intent
        // afterwards.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShortPlayActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(file.getPath(), share.getStringExtra("path"));
    }
}
