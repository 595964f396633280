/*
 * Robolectric tests for the feedback screen. The mobile field is prefilled from the signed-in
 * user, and a counter shows the typed length against 100. Submitting posts the user id, content
 * and phone to the stub service, then finishes with a thank-you toast. A blank entry is stopped
 * before any request, and a refused request keeps the screen open and re-enables the button.
 */
package cn.calsarix.mm.app.main.mine;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.Mine;

import static cn.calsarix.mm.TestSupport.click;
import static cn.calsarix.mm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {

    @Test
    public void sendsTheFeedbackWithTheUsersMobile() throws Exception {
        String uid = SignIn.as("13811110001");
        CallActivity activity = Robolectric.buildActivity(CallActivity.class).setup().get();
        assertEquals("13811110001", activity.editPhone.getText().toString());

        activity.editContent.setText("播放器偶尔卡顿");
        // Seven characters typed out of the 100 allowed give "7/100".
        assertEquals("7/100", activity.inputLengthTv.getText().toString());
        click(activity.submitButton);
        waitFor(activity::isFinishing);

        assertEquals("感谢您的反馈，我们将尽快联系您", ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> feedback = Mine.feedback();
        // The stub keeps every feedback entry received, so the newest one is last in the list.
        assertEquals(uid, feedback.get(feedback.size() - 1).get("userid"));
        assertEquals("播放器偶尔卡顿", feedback.get(feedback.size() - 1).get("content"));
        assertEquals("13811110001", feedback.get(feedback.size() - 1).get("phone"));
    }

    @Test
    public void blankFeedbackIsNotSentAndARefusalLetsTheUserRetry() throws Exception {
        SignIn.as("13811110002");
        // An overwritten token makes the service refuse the submission, which is the refusal case
        // below.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("token", "expired").commit();
        CallActivity activity = Robolectric.buildActivity(CallActivity.class).setup().get();
        // Count taken before any submit, because the stub's feedback list may already hold entries
        // from earlier tests.
        int sent = Mine.feedback().size();

        // Whitespace-only content counts as blank and only produces a toast.
        activity.editContent.setText("   ");
        click(activity.submitButton);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        activity.editContent.setText("登录后闪退");
        click(activity.submitButton);
        // The button is re-enabled once the refused request returns, letting the user retry; the
        // screen stays open and no entry is added.
        waitFor(() -> activity.submitButton.isEnabled());
        assertEquals("提交失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(sent, Mine.feedback().size());
    }
}
