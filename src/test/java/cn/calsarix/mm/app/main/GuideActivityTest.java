/*
 * Checks the two-page guide. One left drag moves to the second page. A further left drag from the
 * last page finishes the guide, sets "isFirst" to false in the "guide" preferences and starts the
 * SMS login screen exactly once.
 */
package cn.calsarix.mm.app.main;

import android.content.Context;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.login.SMSLoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    /**
     * Fake-drags left by half the pager width, which is a negative offset, then lets a second of
     * simulated time pass so the release can settle.
     */
    private static void dragLeft(ViewPager pager) {
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() / 2f);
        pager.endFakeDrag();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        pager.computeScroll(); // the settling scroll advances when the pager draws; nothing draws here
    }

    @Test
    public void draggingPastTheLastPageEndsTheGuide() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());

        dragLeft(pager);
        assertEquals(1, pager.getCurrentItem());
        assertFalse(guide.isFinishing());

        dragLeft(pager);
        // Dragging past the last page has nowhere to go, so the guide must finish instead.
        assertTrue(guide.isFinishing());
        assertFalse(guide.getSharedPreferences("guide", Context.MODE_PRIVATE).getBoolean("isFirst", true));
        assertEquals(SMSLoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // A second read returning null proves only one activity was started.
        assertNull(shadowOf(guide).getNextStartedActivity());
    }
}
