/*
 * Tests the first SMS login screen against a stub server started before each test. A real touch on
 * the consent text must tick the checkbox. Without the tick, a dialog appears and the stub records
 * no code for the number. With it, a code is sent and step two opens with the phone number as an
 * extra. A number the server refuses shows the server's message as a toast, and no screen opens.
 */
package cn.calsarix.mm.app.login;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.calsarix.mm.R;
import stubserver.Auth;
import stubserver.StubServer;

import static cn.calsarix.mm.TestSupport.click;
import static cn.calsarix.mm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SMSLoginActivityTest {
    private SMSLoginActivity activity;
    private Button next;

    @Before
    public void open() {
        // Started before the activity is built, so requests made from the screen reach the stub.
        StubServer.start();
        activity = Robolectric.buildActivity(SMSLoginActivity.class).setup().get();
        next = activity.findViewById(R.id.next_step);
    }

    private void enter(String phone) {
        ((EditText) activity.findViewById(R.id.edit_input_phone)).setText(phone);
    }

    /** A finger's tap at the middle of the view, through its window as the screen's touch goes. */
    private void tap(int id) {
        View view = activity.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The middle point is computed in window coordinates and dispatched to the root view, so
        // normal hit-testing picks the target; e.g. a 200×40 view at (20, 300) is hit at (120,
        // 320).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Both events share down time t, and the up event comes 50 ms later, forming one complete
        // tap gesture.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs the click handling that the view posts to the main looper after the up
        // event.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappingTheConsentTextTicksIt() {
        // The tap goes to the consent text, not the checkbox, yet the checkbox must end up
        // selected.
        tap(R.id.yanzheng);
        assertTrue(activity.findViewById(R.id.check).isSelected());
    }

    @Test
    public void withoutTheTickNothingIsSent() {
        enter("13900000001");
        click(next);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("请勾选服务声明", dialog.getContentView().getText().toString());
        // A null last code proves no send request for this number reached the stub.
        assertNull(Auth.lastCode("13900000001"));
    }

    @Test
    public void withTheTickTheCodeIsSentAndStepTwoOpens() {
        enter("13900000002");
        tap(R.id.check);
        assertTrue(activity.findViewById(R.id.check).isSelected());
        click(next);
        // Sending is asynchronous, so the test waits until some activity has been started.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertNotNull(Auth.lastCode("13900000002"));
        Intent step2 = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SMSLoginStep2Activity.class.getName(), step2.getComponent().getClassName());
        assertEquals("13900000002", step2.getStringExtra("phone"));
    }

    @Test
    public void aRefusedNumberShowsTheServersMessage() {
        enter("12345");
        tap(R.id.check);
        click(next);
        // The button becoming enabled again is taken as the sign that the refused request has
        // finished.
        waitFor(next::isEnabled);
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }
}
