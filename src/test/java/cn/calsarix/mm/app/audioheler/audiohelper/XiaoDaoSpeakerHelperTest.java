package cn.calsarix.mm.app.audioheler.audiohelper;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.calsarix.mm.ChatTestSupport;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.remote.ChatManager;
import stubserver.Assistant;

import static cn.calsarix.mm.app.audioheler.AssistantDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class XiaoDaoSpeakerHelperTest {
    @Rule
    public final TestRule assistant = session();

    @Test
    public void withDaoCheckReceivedMessagesAreReadAloudInTurnAndMarkedRead() throws Exception {
        String me = login("13700007601");
        String[] zhang = ChatTestSupport.login("13900000001"), wang = ChatTestSupport.login("13900000002");
        ChatTestSupport.send(zhang, "Single", me, "{\"type\":1,\"content\":\"开会了吗\"}");
        waitFor(() -> ChatManager.Instance().getConversation(new Conversation(Conversation.ConversationType.Single, zhang[0])).unreadCount > 0);
        assertFalse(Assistant.spoken().contains("张伟说：开会了吗"));

        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("daoCheck", true).commit();
        ChatTestSupport.send(zhang, "Single", me, "{\"type\":1,\"content\":\"下午三点开会\"}");
        ChatTestSupport.send(wang, "Single", me, "{\"type\":1,\"content\":\"收到\"}");
        waitSpoken("王芳说：收到");
        assertEquals(Assistant.spoken().indexOf("张伟说：下午三点开会") + 1, Assistant.spoken().indexOf("王芳说：收到"));
        waitFor(() -> !XiaoDaoSpeakVoicGetter.isSpeaking);
        assertEquals(0, ChatManager.Instance().getConversation(new Conversation(Conversation.ConversationType.Single, wang[0])).unreadCount);
    }
}
