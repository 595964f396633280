/*
 * Covers the speaker helper that reads text aloud for the assistant. It reads incoming chat
 * messages when the daoCheck setting is on, reports a voice message it could not fetch, runs the
 * finish callback when speech ends, and releases its MediaPlayer or skips it when stopped.
 * Messages are sent from other accounts logged in through ChatTestSupport. Assistant.spoken()
 * gives what was said, in speaking order. Each speek call takes a callback that runs when the
 * speech completes; the one-element boolean arrays let those lambdas record that it ran.
 */
package cn.calsarix.mm.app.audioheler.audiohelper;

import android.content.Context;
import android.media.MediaPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import cn.calsarix.mm.ChatTestSupport;
import cn.calsarix.mm.app.audioheler.models.XiaoDaoModel;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.remote.ChatManager;
import stubserver.Assistant;

import java.util.Collections;

import static cn.calsarix.mm.app.audioheler.AssistantDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XiaoDaoSpeakerHelperTest {
    @Rule
    public final TestRule assistant = session();

    @Test
    public void withDaoCheckReceivedMessagesAreReadAloudInTurnAndMarkedRead() throws Exception {
        String me = login("13700007601");
        String[] zhang = ChatTestSupport.login("13900000001"), wang = ChatTestSupport.login("13900000002");
        ChatTestSupport.send(zhang, "Single", me, "{\"type\":1,\"content\":\"开会了吗\"}");
        // The first message arrives while daoCheck is off, so it counts as unread but nothing is
        // read aloud for it.
        waitFor(() -> ChatManager.Instance().getConversation(new Conversation(Conversation.ConversationType.Single, zhang[0])).unreadCount > 0);
        assertFalse(Assistant.spoken().contains("张伟说：开会了吗"));

        // commit writes the flag synchronously, so it is stored before the next messages come in.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("daoCheck", true).commit();
        ChatTestSupport.send(zhang, "Single", me, "{\"type\":1,\"content\":\"下午三点开会\"}");
        ChatTestSupport.send(wang, "Single", me, "{\"type\":1,\"content\":\"收到\"}");
        waitSpoken("王芳说：收到");
        // The two senders' messages are read back to back with nothing spoken between them: the
        // index of Zhang's text plus one is the index of Wang's.
        assertEquals(Assistant.spoken().indexOf("张伟说：下午三点开会") + 1, Assistant.spoken().indexOf("王芳说：收到"));
        // Once speaking has stopped, the conversation whose message was read has no unread
        // messages left.
        waitFor(() -> !XiaoDaoSpeakVoicGetter.isSpeaking);
        assertEquals(0, ChatManager.Instance().getConversation(new Conversation(Conversation.ConversationType.Single, wang[0])).unreadCount);
    }

    @Test
    public void aVoiceMessageThatCannotBeFetchedIsNoticedOnceAndTheNextOneIsRead() throws Exception {
        String me = login("13700007602");
        String[] zhang = ChatTestSupport.login("13900000001"), wang = ChatTestSupport.login("13900000002");
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("daoCheck", true).commit();
        // This is a type 2 message whose remoteUrl cannot be fetched, with a duration of one
        // second.
        ChatTestSupport.send(zhang, "Single", me, "{\"type\":2,\"remoteUrl\":\"http://app.chat-service.example/none.mp3\",\"duration\":1}");
        ChatTestSupport.send(wang, "Single", me, "{\"type\":1,\"content\":\"好的\"}");
        waitSpoken("王芳说：好的");
        // The failure is spoken exactly once, and the text message that follows is still read.
        assertEquals(1, Collections.frequency(Assistant.spoken(), "语音下载失败"));
    }

    @Test
    public void aReplyForAClosedScreenEndsTheSpeech() throws Exception {
        login("13700007603");
        boolean[] finished = {false};
        // Only a login precedes this call, and no assistant screen is open; the suggestion-type
        // speech still ends, runs its callback and clears isSpeaking.
        XiaoDaoSpeakerHelper.getInstance(RuntimeEnvironment.getApplication()).speek("你好", XiaoDaoModel.CONTENT_TYPE.XIAODAO_SUGEST, () -> finished[0] = true);
        waitFor(() -> finished[0]);
        assertFalse(XiaoDaoSpeakVoicGetter.isSpeaking);
    }

    @Test
    public void aSpokenMessageReleasesItsPlayerAndAStoppedOneIsNotPlayed() throws Exception {
        login("13700007604");
        XiaoDaoSpeakerHelper helper = XiaoDaoSpeakerHelper.getInstance(RuntimeEnvironment.getApplication());
        XiaoDaoSpeakVoicGetter getter = XiaoDaoSpeakVoicGetter.getInstance(RuntimeEnvironment.getApplication());
        boolean[] finished = {false};
        helper.speek("你好", XiaoDaoModel.CONTENT_TYPE.XIAODAO_BOBAO, () -> finished[0] = true);
        // The getter's private mediaPlayer field is read by reflection once it is set, to keep a
        // handle on the player used for this speech.
        waitFor(() -> ReflectionHelpers.getField(getter, "mediaPlayer") != null);
        MediaPlayer played = ReflectionHelpers.getField(getter, "mediaPlayer");
        waitFor(() -> finished[0]);
        // After the callback has run, that player is in Robolectric's END state, meaning it has
        // been released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(played).getState());

        finished[0] = false;
        helper.speek("再见", XiaoDaoModel.CONTENT_TYPE.XIAODAO_BOBAO, () -> finished[0] = true);
        // onFinishSpeake, called right after a new speek, stops that speech before it is played.
        helper.onFinishSpeake();
        // The end time caps the wait at 1.5 seconds, because the condition is expected to stay
        // false; the callback must not have run by then.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> finished[0] || System.currentTimeMillis() > end);
        assertFalse(finished[0]);
    }
}
