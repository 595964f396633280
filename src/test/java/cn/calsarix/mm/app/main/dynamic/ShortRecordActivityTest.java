/*
 * Robolectric tests for the short-video recorder, where each tap on btmIv2 starts or stops
 * recording and the progress bar counts up while recording runs. One test checks that a stop
 * before the minimum length is refused and a later stop finishes the recorder and opens the
 * preview. The other follows the counter through pause, resume and destroy. still() confirms the
 * bar has stopped by reading it twice across a real 100 ms sleep.
 */
package cn.calsarix.mm.app.main.dynamic;

import android.os.Looper;
import android.widget.ProgressBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.calsarix.mm.R;

import static cn.calsarix.mm.TestSupport.click;
import static cn.calsarix.mm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShortRecordActivityTest {

    @After
    public void flush() throws InterruptedException {
        DynamicTestSupport.flush();
    }

    @Test
    public void aRecordingUnder2SecondsIsNotStopped() throws Exception {
        ShortRecordActivity recorder = Robolectric.buildActivity(ShortRecordActivity.class).setup().get();
        click(recorder.findViewById(R.id.btmIv2));
        // A stop tapped right after the start is refused with a toast: the recorder stays open and
        // starts nothing.
        click(recorder.findViewById(R.id.btmIv2));
        assertEquals("录制时间过短", ShadowToast.getTextOfLatestToast());
        assertFalse(recorder.isFinishing());
        assertNull(shadowOf(recorder).peekNextStartedActivity());

        ProgressBar progress = recorder.findViewById(R.id.progressBar);
        // Waits until the bar reaches at least 2100 before tapping stop, so this time the stop
        // goes through, the recorder finishes and ShortPlayActivity is the screen started.
        waitFor(() -> progress.getProgress() >= 2100);
        click(recorder.findViewById(R.id.btmIv2));
        waitFor(recorder::isFinishing);
        assertEquals(ShortPlayActivity.class.getName(), shadowOf(recorder).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCounterStopsWithTheScreenAndGoesOnWhenItComesBack() throws Exception {
        ActivityController<ShortRecordActivity> screen = Robolectric.buildActivity(ShortRecordActivity.class).setup();
        ProgressBar progress = screen.get().findViewById(R.id.progressBar);
        click(screen.get().findViewById(R.id.btmIv2));
        waitFor(() -> progress.getProgress() > 100);
        screen.pause();
        // Once paused, the bar must not move; still() returns the value it froze at, and after
        // resume it must climb more than 100 past that value.
        int paused = still(progress);
        screen.resume();
        waitFor(() -> progress.getProgress() > paused + 100);
        // After destroy the counter must stay still, so nothing keeps updating the bar once the
        // screen is gone.
        screen.pause().stop().destroy();
        still(progress);
    }

    /** The bar's progress, once it is seen not to move any more. */
    private static int still(ProgressBar progress) throws InterruptedException {
        // Real sleeps with an idle after each, so a timer running on the real clock gets time to
        // post updates; equal readings 100 ms apart show nothing is counting.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
        int at = progress.getProgress();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(at, progress.getProgress());
        return at;
    }
}
