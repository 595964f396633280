/*
 * Robolectric tests for the voice recording bar on the conversation screen. Each test signs in,
 * opens the main screen and a conversation, and then taps the audio button to start recording. The
 * first test pauses and resumes the recording with one button, then deletes it. The first delete
 * clears the recording behind a confirmation dialog, and the second delete leaves voice mode for
 * text input. The second test swaps in a recorder whose start always throws, and checks that the
 * bar ends up paused and the user sees a toast.
 */
package cn.calsarix.mm.app.view.voiceseekbar;

import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import cn.calsarix.mm.ChatTestSupport;
import cn.calsarix.mm.app.main.MainActivity;
import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.conversation.ConversationActivity;

import static cn.calsarix.mm.TestSupport.click;
import static cn.calsarix.mm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoiceSeekBarTest {

    @After
    public void closeScreens() {
        // Runs after every test, so the screens one test opened are closed before the next signs
        // in with a different number.
        ChatTestSupport.closeAll();
    }

    @Test
    public void pausesResumesDeletesAndGoesBackToText() throws Exception {
        ChatTestSupport.signIn("13911110071");
        ChatTestSupport.start(MainActivity.class, null); // the main screen under the conversation, with the player's place
        // login returns the account's id at index 0 and its token at index 1, and the conversation
        // is opened with that id as the peer.
        ConversationActivity activity = ChatTestSupport.open(ChatTestSupport.login("13900000005")[0]);
        VoiceSeekBar voice = activity.findViewById(R.id.voiceSeekBar);
        TextView time = voice.findViewById(R.id.timeTv);
        click(activity.findViewById(R.id.audioButton));
        // isRecording is static, so it is read on the class. The same flag is asserted false at
        // the end to show that leaving voice mode resets it.
        assertTrue(VoiceSeekBar.isRecording);
        // waitFor polls until the timer shows one second. Progress is then 1, so progress counts
        // whole seconds of recording.
        waitFor(() -> "0:01".equals(time.getText().toString()));
        assertEquals(1, voice.getProgress());

        // This button toggles: this first tap pauses, and the tap further down resumes. The file
        // already exists while paused.
        click(voice.findViewById(R.id.bofangIv));
        assertTrue(voice.isPause);
        File file = new File(voice.getFilePath());
        assertTrue(file.exists());
        assertTrue(file.getName().startsWith("record"));
        // Real time passes while paused. Progress still being 1 afterwards shows that the second
        // counter stops during a pause.
        Thread.sleep(1200);
        waitFor(() -> true);
        assertEquals(1, voice.getProgress());

        click(voice.findViewById(R.id.bofangIv));
        // Resuming continues the count from 1 to 2 rather than starting over.
        waitFor(() -> "0:02".equals(time.getText().toString()));
        assertEquals(2, voice.getProgress());

        click(voice.findViewById(R.id.deleteIv));
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认删除录音?", confirm.getContentView().getText().toString());
        click(confirm.getActionButton(DialogAction.POSITIVE));
        // Confirming the first delete discards the recording but keeps the bar open, with the
        // counter and timer back at zero.
        assertEquals(0, voice.getProgress());
        assertEquals("0:00", time.getText().toString());

        // A second delete with nothing recorded needs no confirmation. It hides the bar, brings
        // back the text field and clears the static recording flag.
        click(voice.findViewById(R.id.deleteIv));
        assertEquals(View.GONE, voice.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.inputEditText).getVisibility());
        assertFalse(VoiceSeekBar.isRecording);
    }

    /** A microphone that cannot start is tried a few times, then the user is told. */
    @Test
    @Config(shadows = BusyMicrophone.class)
    public void aRecorderThatCannotStartIsGivenUp() throws Exception {
        ChatTestSupport.signIn("13911110072");
        ChatTestSupport.start(MainActivity.class, null);
        ConversationActivity activity = ChatTestSupport.open(ChatTestSupport.login("13900000005")[0]);
        click(activity.findViewById(R.id.audioButton));
        // Advancing the main looper's clock by three seconds lets any start attempts scheduled on
        // it run before the toast is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("录音失败,请检查麦克风", ShadowToast.getTextOfLatestToast());
        // After the failure the bar is left in its paused state rather than recording.
        assertTrue(((VoiceSeekBar) activity.findViewById(R.id.voiceSeekBar)).isPause);
    }

    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void start() {
            throw new IllegalStateException("busy");
        }
    }
}
