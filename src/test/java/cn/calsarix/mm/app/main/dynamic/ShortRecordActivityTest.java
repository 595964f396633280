package cn.calsarix.mm.app.main.dynamic;

import android.widget.ProgressBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
        click(recorder.findViewById(R.id.btmIv2));
        assertEquals("录制时间过短", ShadowToast.getTextOfLatestToast());
        assertFalse(recorder.isFinishing());
        assertNull(shadowOf(recorder).peekNextStartedActivity());

        ProgressBar progress = recorder.findViewById(R.id.progressBar);
        waitFor(() -> progress.getProgress() >= 2100);
        click(recorder.findViewById(R.id.btmIv2));
        waitFor(recorder::isFinishing);
        assertEquals(ShortPlayActivity.class.getName(), shadowOf(recorder).getNextStartedActivity().getComponent().getClassName());
    }
}
