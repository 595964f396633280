/*
 * Tests how the voice assistant reacts to phone calls, using the AssistantDriver helpers to start
 * it fresh, sign in and open it. A ringing call broadcast must stop speech recognition and leave
 * the assistant silent; an idle broadcast must make it listen again. quiet() runs after the test
 * to stop the assistant.
 */
package cn.calsarix.mm.app.utils.phoneutils;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.baidu.speech.EventManagerFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.calsarix.mm.app.audioheler.audiohelper.XiaoDaoSpeakVoicGetter;

import static cn.calsarix.mm.app.audioheler.AssistantDriver.*;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneListenerTest {

    @After
    public void tearDown() {
        quiet();
    }

    @Test
    public void aCallStopsTheAssistantAndItsEndLetsItListenAgain() throws Exception {
        freshStart();
        login("13700007501");
        openAssistant();
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before any broadcast, because reading the call state needs
        // READ_PHONE_STATE.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        // The shadow sets the state first and the broadcast only announces the change, so the
        // receiver sees the new state when it reads it.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        // The assistant stops asynchronously, so the test polls until the "asr" recognizer is no
        // longer listening and then checks that speech output is off.
        waitFor(() -> !EventManagerFactory.isListening("asr"));
        assertFalse(XiaoDaoSpeakVoicGetter.isSpeaking);

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        waitListening();
    }
}
