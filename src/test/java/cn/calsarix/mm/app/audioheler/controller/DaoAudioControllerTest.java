/*
 * Checks how DaoAudioController's stop and reset calls treat the 'wp' wake-word recogniser under
 * the daoLoad setting, and how listening is handed over when the assistant screen opens and
 * closes. With daoLoad false, a reset leaves the wake word off; with it true, a reset turns it
 * back on. The main screen is started first, and that start is what turns the wake word on at the
 * outset.
 */
package cn.calsarix.mm.app.audioheler.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.speech.EventManagerFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.calsarix.mm.ChatTestSupport;
import cn.calsarix.mm.app.audioheler.DaoAudioActivity;
import cn.calsarix.mm.app.main.MainActivity;

import static cn.calsarix.mm.app.audioheler.AssistantDriver.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DaoAudioControllerTest {
    @Rule
    public final TestRule assistant = session();

    @Test
    public void withDaoLoadOffNeitherTheWakeWordNorListeningRestart() throws Exception {
        login("13700007401");
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
        ChatTestSupport.start(MainActivity.class, null);
        waitFor(() -> EventManagerFactory.isListening("wp"));

        prefs.edit().putBoolean("daoLoad", false).commit();
        DaoAudioController.getInstance().stopXiaoDao(null);
        DaoAudioController.getInstance().resetXiaoDao();
        // The condition is already true, so this is a single pass of waitFor before checking that
        // the wake word is still off.
        waitFor(() -> true);
        assertFalse(EventManagerFactory.isListening("wp"));

        prefs.edit().putBoolean("daoLoad", true).commit();
        DaoAudioController.getInstance().resetXiaoDao();
        waitFor(() -> EventManagerFactory.isListening("wp"));

        DaoAudioActivity assistant = openAssistant();
        // The wake word is off while the assistant screen is open.
        assertFalse(EventManagerFactory.isListening("wp"));
        assistant.finish();
        // Closing the screen brings the wake word back and leaves the 'asr' recogniser off.
        waitFor(() -> EventManagerFactory.isListening("wp"));
        assertFalse(EventManagerFactory.isListening("asr"));
    }
}
