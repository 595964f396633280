package cn.calsarix.mm.app.audioheler;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.speech.EventManagerFactory;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.calsarix.mm.R;
import cn.calsarix.mm.ChatTestSupport;
import cn.calsarix.mm.TestSupport;
import cn.calsarix.mm.app.MyApp;
import cn.calsarix.mm.app.audioheler.ability.XiMaLaYaAbility;
import cn.calsarix.mm.app.audioheler.ability.XiMaLaYaPlayer;
import cn.calsarix.mm.app.audioheler.audiohelper.XiaoDaoReaderHelper;
import cn.calsarix.mm.app.audioheler.audiohelper.XiaoDaoSpeakVoicGetter;
import cn.calsarix.mm.app.audioheler.audiohelper.XiaoDaoSpeakerHelper;
import cn.calsarix.mm.app.audioheler.audiohelper.XiaoDaoWakeUpHelper;
import cn.calsarix.mm.app.audioheler.audiohelper.util.BDVoiceGetterBuffer;
import cn.calsarix.mm.app.audioheler.bookread.controller.BookeController;
import cn.calsarix.mm.app.audioheler.bookread.util.BookReader;
import cn.calsarix.mm.app.audioheler.controller.DaoAudioController;
import cn.calsarix.mm.app.audioheler.controller.XiaodaoActionController;
import cn.calsarix.mm.app.audioheler.models.XiaoDaoModel;
import cn.calsarix.mm.app.audioheler.tsasr.TSAsrActionHelper;
import cn.calsarix.mm.app.audioheler.tsasr.TSAsrReader;
import cn.calsarix.mm.app.audioheler.tsasr.TSAsrRecorder;
import cn.calsarix.mm.app.main.MainActivity;
import cn.wildfirechat.remote.ChatManager;
import stubserver.Assistant;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the assistant as a user would: a signed-in user, the assistant screen opened from the main screen, typed
 * and spoken requests (the microphone's words handed to the speech SDK stand-in), and the replies spoken.
 */
public final class AssistantDriver {
    /** The assistant's singletons, reset before each test as a new app process would have them. */
    private static final Class<?>[] SINGLETONS = {XiaoDaoSpeakerHelper.class, XiaoDaoSpeakVoicGetter.class, XiaoDaoWakeUpHelper.class,
            XiaoDaoReaderHelper.class, TSAsrRecorder.class, TSAsrReader.class, TSAsrActionHelper.class, DaoAudioController.class,
            XiaodaoActionController.class, BDVoiceGetterBuffer.class, EventManagerFactory.class, XiMaLaYaPlayer.class, XmPlayerManager.class,
            BookReader.class, BookeController.class};

    @SuppressWarnings("unchecked")
    public static void freshStart() throws Exception {
        for (Class<?> c : SINGLETONS) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        Field engines = EventManagerFactory.class.getDeclaredField("ENGINES");
        engines.setAccessible(true);
        ((List<?>) engines.get(null)).clear();
        Field debounce = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.set(null, true);
        XiaoDaoSpeakVoicGetter.isSpeaking = false;
        XiMaLaYaAbility.init(RuntimeEnvironment.getApplication());
        XiaodaoActionController.JIA_ZHENG_PAGE = 0;
        XiaodaoActionController.DIS_PERSON_PAGE = 0;
        // the IM client outlives the test's app: only this app's message reader stays registered
        Field listeners = ChatManager.class.getDeclaredField("receiveListeners"), readAloud = MyApp.class.getDeclaredField("readAloud");
        listeners.setAccessible(true);
        readAloud.setAccessible(true);
        Object current = readAloud.get(RuntimeEnvironment.getApplication());
        List<Object> registered = (List<Object>) listeners.get(ChatManager.Instance());
        registered.removeIf(l -> l.getClass() == current.getClass());
        registered.add(current);
        StubServer.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // the assistant's views animate without end: frames come only as the clock moves
        ShadowChoreographer.setPaused(true);
    }

    /** freshStart before each test and quiet after it. */
    public static TestRule session() {
        return new ExternalResource() {
            @Override
            protected void before() throws Exception {
                freshStart();
            }

            @Override
            protected void after() {
                quiet();
            }
        };
    }

    /** Ends what the assistant is saying or waits to say and closes the screens opened, so that nothing of them reaches the next test. */
    public static void quiet() {
        XiaoDaoSpeakerHelper.getInstance(RuntimeEnvironment.getApplication()).onFinishSpeake();
        ChatTestSupport.closeAll();
        // a speech fetch still under way would call back into the next test: it lands in this one
        TestSupport.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().contains("app.voice-service.example")));
    }

    /** Signs the mobile in as the login screen does: id and token in prefs "config", the IM client connected. */
    public static String login(String mobile) throws Exception {
        return ChatTestSupport.signIn(mobile);
    }

    /** Opens the main screen, taps its assistant entry and opens what it starts; waits until the assistant listens. */
    public static DaoAudioActivity openAssistant() {
        MainActivity main = ChatTestSupport.start(MainActivity.class, null);
        click(main.findViewById(R.id.mainXiaoDaoTv));
        Intent started = shadowOf(main).getNextStartedActivity();
        DaoAudioActivity activity = ChatTestSupport.start(DaoAudioActivity.class, started);
        waitListening();
        return activity;
    }

    /** The microphone hears the words; the recogniser must be listening. */
    public static void say(String words) {
        assertTrue("the assistant listens", EventManagerFactory.hear(words));
    }

    /** Types the request into the input box and sends it. */
    public static void type(DaoAudioActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.editTitle)).setText(text);
        click(activity.findViewById(R.id.completeTv));
    }

    /** Taps the view and lets a frame pass, which runs what the tap posted (ButterKnife's click debouncing re-arms there). */
    public static void click(android.view.View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper, moving its clock, until the condition holds or 10 s pass. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the reply is spoken and the assistant listens again. */
    public static void waitListening() {
        waitFor(() -> !XiaoDaoSpeakVoicGetter.isSpeaking && !DaoAudioController.getInstance().isLoading && EventManagerFactory.isListening("asr"));
    }

    /** Waits until the text has been sent to speech synthesis. */
    public static void waitSpoken(String text) {
        waitFor(() -> Assistant.spoken().contains(text));
    }

    /** The assistant's rows. */
    public static List<XiaoDaoModel> rows(DaoAudioActivity activity) {
        return activity.adapter.list;
    }

    public static XiaoDaoModel lastRow(DaoAudioActivity activity) {
        List<XiaoDaoModel> rows = rows(activity);
        return rows.get(rows.size() - 1);
    }

    /** The view of the last row, laid out in the list. */
    public static android.view.View lastRowView(DaoAudioActivity activity) {
        RecyclerView list = activity.getRecyclerView();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 100000);
        return list.getLayoutManager().findViewByPosition(rows(activity).size() - 1);
    }
}
