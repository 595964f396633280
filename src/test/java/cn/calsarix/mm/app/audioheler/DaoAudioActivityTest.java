/*
 * Robolectric tests that drive the assistant screen through AssistantDriver and then check three
 * things: the rows in the screen's list, the views laid out for the last row, and the text
 * stubserver.Assistant recorded as sent to speech synthesis. Each test signs in its own mobile
 * number and opens the main screen or the assistant. It then gives a typed or spoken request and
 * waits until the reply is spoken and the recogniser listens again before it asserts.
 */
package cn.calsarix.mm.app.audioheler;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.speech.EventManagerFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.calsarix.mm.ChatTestSupport;
import cn.calsarix.mm.R;
import cn.calsarix.mm.app.audioheler.models.XiaoDaoModel;
import cn.calsarix.mm.app.audioheler.tsasr.TSAsrReader;
import cn.calsarix.mm.app.audioheler.tsasr.model.ReturnData;
import cn.calsarix.mm.app.main.MainActivity;
import cn.calsarix.mm.app.audioheler.tsasr.service.NotificationService;
import stubserver.Assistant;

import static cn.calsarix.mm.app.audioheler.AssistantDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DaoAudioActivityTest {
    /**
     * The session rule calls freshStart before each test and quiet after it, so singletons, the IM
     * listener list and pending speech fetches from one test do not leak into the next.
     */
    @Rule
    public final TestRule assistant = session();

    @Test
    public void opensFromTheMainScreenGreetsAndAnswersATypedRequest() throws Exception {
        login("13700007001");
        DaoAudioActivity activity = openAssistant();
        // openAssistant has already waited until the assistant listens, so the greeting must
        // already be recorded. Row 0 is the suggestion row shown before any request.
        assertTrue(Assistant.spoken().contains("我在"));
        assertEquals(XiaoDaoModel.CONTENT_TYPE.XIAODAO_SUGEST, rows(activity).get(0).type);

        type(activity, "北京今天天气怎么样");
        // Waiting for the spoken text alone is not enough: waitListening then makes sure loading
        // has ended and the rows are final before they are read.
        waitSpoken("北京今天晴转多云，8到20度，北风3级");
        waitListening();
        // Row 1 is the user's own request, placed after the suggestion row. The reply card is the
        // last row.
        assertEquals("北京今天天气怎么样", rows(activity).get(1).content);
        assertEquals(XiaoDaoModel.CONTENT_TYPE.WEATHER, lastRow(activity).type);
        // lastRowView lays the list out on a tall area, so the last row has a view to look into.
        assertEquals("晴转多云", ((TextView) lastRowView(activity).findViewById(R.id.weatherTv)).getText().toString());
        assertEquals("16℃", ((TextView) lastRowView(activity).findViewById(R.id.tempTv)).getText().toString());
    }

    @Test
    public void theWakeWordOpensTheAssistant() throws Exception {
        login("13700007002");
        ChatTestSupport.start(MainActivity.class, null);
        Application app = RuntimeEnvironment.getApplication();
        // Starting the main screen starts NotificationService and leaves the wake-up engine "wp"
        // listening, which say relies on.
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(EventManagerFactory.isListening("wp"));

        say("小导小导");
        // The activity start arrives asynchronously, so the test polls with peek, which leaves the
        // intent in place for the following get.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DaoAudioActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra(DaoAudioActivity.START_WAKEUP, false));
    }

    @Test
    public void aSpokenRequestIsAnsweredAndTheAssistantListensAgain() throws Exception {
        login("13700007003");
        DaoAudioActivity activity = openAssistant();
        say("讲个笑话");
        waitListening();
        assertEquals("讲个笑话", rows(activity).get(1).content);
        assertEquals(XiaoDaoModel.CONTENT_TYPE.COMMON, lastRow(activity).type);
        String joke = ((TextView) lastRowView(activity).findViewById(R.id.contentTv)).getText().toString();
        assertTrue(joke.length() > 10);
        // The text shown in the card must equal the last text sent to synthesis, so display and
        // speech come from the same string.
        assertEquals(joke, Assistant.spoken().get(Assistant.spoken().size() - 1));
    }

    @Test
    public void anUnknownRequestGetsTheShortAnswerThenTheHint() throws Exception {
        login("13700007004");
        DaoAudioActivity activity = openAssistant();
        say("啦啦啦");
        waitListening();
        // The first unknown request gives an ERROR_CONTENT row with the short answer. The second
        // gives that answer with the usage hint appended, and the hint is spoken as well.
        assertEquals(XiaoDaoModel.CONTENT_TYPE.ERROR_CONTENT, lastRow(activity).type);
        assertEquals("我不知道怎么答复您", lastRow(activity).content);
        type(activity, "嘟嘟嘟");
        waitListening();
        assertEquals("我不知道怎么答复您,您可以这样说：打电话给妈妈，发消息给小明。", lastRow(activity).content);
        assertTrue(Assistant.spoken().contains("我不知道怎么答复您,您可以这样说：打电话给妈妈，发消息给小明。"));
    }

    @Test
    public void aSearchOpensTheWebPanelWhichStopsListeningUntilItCloses() throws Exception {
        login("13700007005");
        DaoAudioActivity activity = openAssistant();
        type(activity, "搜索长城");
        waitSpoken("为您搜索长城");
        waitFor(() -> activity.webShowView != null);
        assertEquals(View.VISIBLE, activity.getWebViewReal().getVisibility());
        // isBreakBackHandler stays true while the web panel is open. It is cleared again once the
        // panel closes.
        assertTrue(TSAsrReader.getInstance().isBreakBackHandler);
        WebView web = activity.webShowView.findViewById(R.id.windowWebView);
        // The search term reaches the URL percent-encoded as UTF-8.
        assertEquals("http://server.example/search?wd=%E9%95%BF%E5%9F%8E", shadowOf(web).getLastLoadedUrl());
        // Only after the reply has finished speaking does the check that "asr" is off show that
        // listening stays stopped while the panel is open.
        waitFor(() -> Assistant.spoken().contains("为您搜索长城") && !cn.calsarix.mm.app.audioheler.audiohelper.XiaoDaoSpeakVoicGetter.isSpeaking);
        assertFalse(EventManagerFactory.isListening("asr"));

        // Back closes the panel, not the activity: webShowView becomes null, the activity is not
        // finishing and the recogniser listens again.
        activity.onBackPressed();
        waitListening();
        assertNull(activity.webShowView);
        assertFalse(TSAsrReader.getInstance().isBreakBackHandler);
        assertFalse(activity.isFinishing());

        type(activity, "看熊猫的视频");
        waitFor(() -> activity.webShowView != null);
        assertEquals(XiaoDaoModel.CONTENT_TYPE.VIDEO, lastRow(activity).type);
        assertEquals("http://server.example/video?q=%E7%86%8A%E7%8C%AB",
                shadowOf((WebView) activity.webShowView.findViewById(R.id.windowWebView)).getLastLoadedUrl());
    }

    @Test
    public void aCardThatComesAfterTheViewsAreUnboundIsDropped() throws Exception {
        login("13700007006");
        DaoAudioActivity activity = openAssistant();
        int shown = rows(activity).size();
        // Nulling recyclerView stands for views already unbound. A weather card delivered
        // afterwards through readerHelperListener must leave the row count unchanged.
        activity.recyclerView = null;
        activity.readerHelperListener.onSelfViewBack(new ReturnData(), XiaoDaoModel.CONTENT_TYPE.WEATHER);
        assertEquals(shown, rows(activity).size());
    }
}
