/*
 * Tests the voice-message row's playback. A friend uploads a fixed 8-byte clip and sends it as
 * voice messages of the given lengths. ShadowMediaPlayer reports every source as 3000 ms long with
 * no preparation delay, and the conversation is then opened. Tapping a row downloads the clip
 * under its messageUid and plays it, and further taps pause and resume. A seek moves the bar, and
 * the end of playback hands over to the next row. AudioController and AudioPlayManager are shared
 * singletons that hold the playing row and the play state, so the tests read them. runUntil
 * advances the main looper's clock so timed playback moves on.
 */
package cn.calsarix.mm.kit.conversation.message.viewholder;

import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.calsarix.mm.ChatTestSupport;
import cn.calsarix.mm.app.main.MainActivity;
import cn.calsarix.mm.R;
import cn.calsarix.mm.app.Config;
import cn.calsarix.mm.kit.audio.AudioPlayManager;
import cn.calsarix.mm.kit.conversation.ConversationActivity;
import cn.calsarix.mm.kit.conversation.message.viewholder.controller.AudioController;
import cn.wildfirechat.message.Message;
import cn.wildfirechat.message.core.MessageStatus;

import static cn.calsarix.mm.ChatTestSupport.holder;
import static cn.calsarix.mm.TestSupport.click;
import static cn.calsarix.mm.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioMessageContentViewHolderTest {
    /**
     * The uploaded clip; the downloaded file must equal these bytes exactly.
     */
    private final byte[] recording = {1, 2, 3, 4, 5, 6, 7, 8};

    @After
    public void closeScreens() {
        ChatTestSupport.closeAll();
    }

    /** Runs the main looper, moving its clock, until the condition holds or 10 s pass. */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // The ten-second deadline is wall-clock time; each pass advances the looper's clock by 100
        // ms and sleeps 20 ms so background work can finish.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The friend sends voice messages of these lengths (s); the conversation with them opens. */
    private ConversationActivity receive(String mobile, int... durations) throws Exception {
        String me = ChatTestSupport.signIn(mobile);
        String[] liu = ChatTestSupport.login("13900000004");
        // Returns the remote URL of the uploaded bytes; every voice message sent below points at
        // it.
        String url = ChatTestSupport.upload(liu, recording);
        for (int duration : durations) {
            ChatTestSupport.send(liu, "Single", me, "{\"type\":2,\"remoteUrl\":\"" + url + "\",\"duration\":" + duration + "}");
        }
        // Set before the conversation opens, so every clip played here reports a 3000 ms duration
        // whatever length its message declares.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ConversationActivity activity = ChatTestSupport.open(liu[0]);
        // One row per duration passed in.
        waitFor(() -> activity.getRecyclerView().getAdapter().getItemCount() == durations.length);
        return activity;
    }

    private static Message message(ConversationActivity activity, int position) {
        // The stored Message behind the row, reached through the holder's message field.
        return ((AudioMessageContentViewHolder) holder(activity, position)).message.message;
    }

    @Test
    public void downloadsPlaysPausesResumesSeeksAndGoesOnToTheNext() throws Exception {
        // Two clips: 3 s at row 0 and 1 s at row 1.
        ConversationActivity activity = receive("13911110061", 3, 1);
        AudioMessageContentViewHolder first = (AudioMessageContentViewHolder) holder(activity, 0);
        assertEquals("3''", first.durationTextView.getText().toString());
        // The indicator marks a clip that has not been played yet.
        assertEquals(View.VISIBLE, first.playStatusIndicator.getVisibility());

        click(first.itemView.findViewById(R.id.stopStartReceiveIv));
        // The row becomes the controller's current holder once download and start have gone
        // through.
        waitFor(() -> AudioController.getInstance().getAudioMessageContentViewHolder() == holder(activity, 0));
        // The download is saved as messageUid plus ".mp3" in Config.AUDIO_SAVE_DIR.
        File file = new File(Config.AUDIO_SAVE_DIR, message(activity, 0).messageUid + ".mp3");
        assertArrayEquals(recording, Files.readAllBytes(file.toPath()));
        assertTrue(AudioPlayManager.getInstance().isPlaying());
        assertEquals(MessageStatus.Played, message(activity, 0).status);
        // Playing marks the message Played and hides its unplayed indicator.
        assertEquals(View.GONE, ((AudioMessageContentViewHolder) holder(activity, 0)).playStatusIndicator.getVisibility());

        // A second tap pauses and a third resumes; the play state flips with each tap.
        click(holder(activity, 0).itemView.findViewById(R.id.stopStartReceiveIv));
        assertFalse(AudioPlayManager.getInstance().isPlaying());
        click(holder(activity, 0).itemView.findViewById(R.id.stopStartReceiveIv));
        assertTrue(AudioPlayManager.getInstance().isPlaying());

        SeekBar seekBar = holder(activity, 0).itemView.findViewById(R.id.seekBar);
        // Seeks to 2500 ms and releases the thumb; the bar is then expected to read from 2000 up
        // to, but not including, 2500.
        seekBar.setProgress(2500);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertTrue(seekBar.getProgress() >= 2000 && seekBar.getProgress() < 2500);

        // With the 3000 ms media length, advancing the clock ends the first clip, and playback
        // moves on to row 1 by itself.
        runUntil(() -> AudioController.getInstance().getAudioMessageContentViewHolder() == holder(activity, 1));
        // The finished row's bar returns to zero.
        assertEquals(0, ((SeekBar) holder(activity, 0).itemView.findViewById(R.id.seekBar)).getProgress());
        assertEquals(MessageStatus.Played, message(activity, 1).status);
        assertTrue(AudioPlayManager.getInstance().isPlaying());

        // leaving the screen stops it
        ChatTestSupport.closeAll();
        assertFalse(AudioPlayManager.getInstance().isPlaying());
    }

    @Test
    public void doesNotPlayWhileRecording() throws Exception {
        ConversationActivity activity = receive("13911110062", 2);
        // Starts the main screen as well, under the conversation.
        ChatTestSupport.start(MainActivity.class, null); // the main screen under the conversation, with the player's place
        // The audio button starts recording in the conversation.
        click(activity.findViewById(R.id.audioButton));
        click(holder(activity, 0).itemView.findViewById(R.id.stopStartReceiveIv));
        // A tap on a clip while recording only shows this toast: nothing plays, the bar stays at
        // 0, the status stays Readed and the unplayed mark stays visible.
        waitFor(() -> "录音中,无法播放录音".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AudioPlayManager.getInstance().isPlaying());
        assertEquals(0, ((SeekBar) holder(activity, 0).itemView.findViewById(R.id.seekBar)).getProgress());
        assertEquals(MessageStatus.Readed, message(activity, 0).status);
        assertEquals(View.VISIBLE, ((AudioMessageContentViewHolder) holder(activity, 0)).playStatusIndicator.getVisibility());
    }

    /** The row of a paused clip, scrolled away and bound to another message, shows that one from its start. */
    @Test
    public void aPausedRowBoundToAnotherMessageStartsAtZero() throws Exception {
        // Twelve 2-second clips, enough rows that row 11 can be scrolled out of view.
        ConversationActivity activity = receive("13911110063", 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2);
        // Runs the looper until the last row is bound, that is, until the list shows the bottom.
        runUntil(() -> holder(activity, 11) != null);
        AudioMessageContentViewHolder last = (AudioMessageContentViewHolder) holder(activity, 11);
        SeekBar seekBar = last.itemView.findViewById(R.id.seekBar);
        click(last.itemView.findViewById(R.id.stopStartReceiveIv));
        // Plays until the bar has moved, then the next tap pauses it with a nonzero position.
        runUntil(() -> seekBar.getProgress() > 0);
        click(last.itemView.findViewById(R.id.stopStartReceiveIv));
        // Scrolls up 60 px per pass until this same holder object is recycled and rebound to a
        // position above 11.
        runUntil(() -> {
            activity.getRecyclerView().scrollBy(0, -60); // the finger moves the list up, a row at a time
            return last.getAdapterPosition() >= 0 && last.getAdapterPosition() < 11;
        });
        // The recycled holder's bar must read zero for the message it now shows, not the paused
        // position of the last clip.
        assertEquals(0, seekBar.getProgress());
    }
}
