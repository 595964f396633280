package cn.calsarix.mm.app.view.voiceseekbar;

import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import cn.calsarix.mm.ChatTestSupport;
import cn.calsarix.mm.app.main.MainActivity;
import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.conversation.ConversationActivity;

import static cn.calsarix.mm.TestSupport.click;
import static cn.calsarix.mm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VoiceSeekBarTest {

    @After
    public void closeScreens() {
        ChatTestSupport.closeAll();
    }

    @Test
    public void pausesResumesDeletesAndGoesBackToText() throws Exception {
        ChatTestSupport.signIn("13911110071");
        ChatTestSupport.start(MainActivity.class, null); // the main screen under the conversation, with the player's place
        ConversationActivity activity = ChatTestSupport.open(ChatTestSupport.login("13900000005")[0]);
        VoiceSeekBar voice = activity.findViewById(R.id.voiceSeekBar);
        TextView time = voice.findViewById(R.id.timeTv);
        click(activity.findViewById(R.id.audioButton));
        assertTrue(VoiceSeekBar.isRecording);
        waitFor(() -> "0:01".equals(time.getText().toString()));
        assertEquals(1, voice.getProgress());

        click(voice.findViewById(R.id.bofangIv));
        assertTrue(voice.isPause);
        File file = new File(voice.getFilePath());
        assertTrue(file.exists());
        assertTrue(file.getName().startsWith("record"));
        Thread.sleep(1200);
        waitFor(() -> true);
        assertEquals(1, voice.getProgress());

        click(voice.findViewById(R.id.bofangIv));
        waitFor(() -> "0:02".equals(time.getText().toString()));
        assertEquals(2, voice.getProgress());

        click(voice.findViewById(R.id.deleteIv));
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认删除录音?", confirm.getContentView().getText().toString());
        click(confirm.getActionButton(DialogAction.POSITIVE));
        assertEquals(0, voice.getProgress());
        assertEquals("0:00", time.getText().toString());

        click(voice.findViewById(R.id.deleteIv));
        assertEquals(View.GONE, voice.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.inputEditText).getVisibility());
        assertFalse(VoiceSeekBar.isRecording);
    }
}
