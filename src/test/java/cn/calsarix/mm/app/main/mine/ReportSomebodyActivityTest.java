/*
 * Tests the report form: the signed-in user's mobile is prefilled, an empty report is refused with
 * a toast, typing updates a length counter, and a valid submit disables the button and later
 * closes the screen with a thank-you toast.
 */
package cn.calsarix.mm.app.main.mine;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static cn.calsarix.mm.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportSomebodyActivityTest {

    @Test
    public void takesAReportWithTheUsersMobile() throws Exception {
        // SignIn.as saves the mobile in prefs, which is where the form's phone field gets its
        // text.
        SignIn.as("13811110006");
        ReportSomebodyActivity activity = Robolectric.buildActivity(ReportSomebodyActivity.class).setup().get();
        assertEquals("13811110006", activity.editPhone.getText().toString());

        click(activity.submitButton);
        assertEquals("请输入举报内容", ShadowToast.getTextOfLatestToast());

        activity.editContent.setText("冒充客服骗钱");
        // The counter shows typed characters over a limit of 100; the six-character text gives
        // "6/100".
        assertEquals("6/100", activity.inputLengthTv.getText().toString());
        click(activity.submitButton);
        // The button is disabled straight after the tap, before any reply, so a second tap cannot
        // send the report again.
        assertFalse(activity.submitButton.isEnabled());
        // Running the looper 500 ms ahead gives the delayed reply time to show its toast and
        // finish the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("感谢您的举报，我们将尽快处理", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
