/*
 * Tests the screen brightness and music focus helpers against Robolectric's settings and audio
 * shadows. Brightness writes are clamped to 0..255, and the auto mode can be switched both ways.
 * Pausing music requests transient audio focus, and resuming abandons focus with the same
 * listener.
 */
package cn.calsarix.mm.app.utils.phoneutils;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneUtilTest {

    @Test
    public void brightnessStaysInTheSystemRange() {
        Application app = RuntimeEnvironment.getApplication();
        PhoneUtil.autoBrightness(app, true);
        assertTrue(PhoneUtil.isAutoBrightness(app));
        PhoneUtil.autoBrightness(app, false);
        assertFalse(PhoneUtil.isAutoBrightness(app));
        // 250 + 20 is 270, above the maximum, so the stored value is clamped to 255.
        PhoneUtil.saveBrightness(app, 250 + 20);
        assertEquals(255, PhoneUtil.getScreenBrightness(app));
        // 10 - 20 is -10, below the minimum, so it is clamped to 0.
        PhoneUtil.saveBrightness(app, 10 - 20);
        assertEquals(0, PhoneUtil.getScreenBrightness(app));
    }

    @Test
    public void musicGoesOnWithTheFocusThatPausedIt() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        PhoneUtil.pauseMusic(app);
        ShadowAudioManager.AudioFocusRequest request = audio.getLastAudioFocusRequest();
        // Transient focus tells other players to pause for a short time rather than stop for good.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, request.durationHint);
        PhoneUtil.resetMusic(app);
        // Resuming must abandon focus with the very listener used to request it; assertSame checks
        // identity, not equality.
        assertSame(request.listener, audio.getLastAbandonedAudioFocusListener());
    }
}
