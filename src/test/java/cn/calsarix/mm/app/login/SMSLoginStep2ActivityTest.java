/*
 * Tests the code-entry step of SMS login. Each test first has the stub server send a code for its
 * own phone number, then opens the screen with that number as the "phone" extra. The right code
 * logs in, stores id, token and phone in "config", signs the chat client in and opens the main
 * screen; a wrong code shows the server's message and stores nothing. Further tests cover login
 * without the SMS permission, a code filled in from an incoming SMS, resending after the
 * countdown, and confirming before going back.
 */
package cn.calsarix.mm.app.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import cn.calsarix.mm.R;
import cn.calsarix.mm.TestSupport;
import cn.calsarix.mm.app.main.MainActivity;
import cn.wildfirechat.remote.ChatManager;
import stubserver.Auth;

import static cn.calsarix.mm.TestSupport.click;
import static cn.calsarix.mm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SMSLoginStep2ActivityTest {
    private SMSLoginStep2Activity activity;
    private String code;

    /**
     * READ_SMS is granted before the activity is built, so the screen has the permission from
     * creation.
     */
    private void open(String phone) throws Exception {
        code = TestSupport.sendCode(phone);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SMSLoginStep2Activity.class).putExtra("phone", phone);
        activity = Robolectric.buildActivity(SMSLoginStep2Activity.class, intent).setup().get();
    }

    /**
     * Puts one character into each of the four boxes, so digits needs at least four characters;
     * e.g. "4821" fills boxes 1 to 4 with 4, 8, 2, 1.
     */
    private void type(String digits) {
        int[] boxes = {R.id.edit_code1, R.id.edit_code2, R.id.edit_code3, R.id.edit_code4};
        for (int i = 0; i < 4; i++) {
            ((EditText) activity.findViewById(boxes[i])).setText(digits.substring(i, i + 1));
        }
    }

    @Test
    public void theRightCodeLogsInAndOpensTheMainScreen() throws Exception {
        open("13900000011");
        // Unlike the test without the SMS permission, this one never taps next: filling all four
        // boxes is expected to start the login.
        type(code);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        android.content.SharedPreferences config = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
        String id = config.getString("id", null);
        assertNotNull(id);
        assertNotNull(config.getString("token", null));
        assertEquals("13900000011", config.getString("phone", null));
        // The chat client must be signed in as the same id that was stored in the preferences.
        assertEquals(id, ChatManager.Instance().getUserId());
        // Polls the cached user info until its mobile matches, showing that the server's profile
        // reached the client.
        waitFor(() -> "13900000011".equals(ChatManager.Instance().getUserInfo(id, false).mobile));
    }

    @Test
    public void aWrongCodeShowsTheServersMessageAndStays() throws Exception {
        open("13900000012");
        // Picks a code that cannot match: "1111" if the sent code is "0000", otherwise "0000".
        type(code.equals("0000") ? "1111" : "0000");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The trailing space is part of the expected toast text.
        assertEquals("登录失败：验证码错误 ", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(activity.getSharedPreferences("config", Context.MODE_PRIVATE).getString("id", null));
    }

    @Test
    public void withoutTheSmsPermissionTheTypedCodeLogsIn() throws Exception {
        // Same setup as open, but without granting READ_SMS.
        code = TestSupport.sendCode("13900000016");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SMSLoginStep2Activity.class).putExtra("phone", "13900000016");
        activity = Robolectric.buildActivity(SMSLoginStep2Activity.class, intent).setup().get();
        type(code);
        // Here the next button has to be tapped to submit the typed code.
        click(activity.findViewById(R.id.next_step));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anIncomingSmsFillsTheCodeAndLogsIn() throws Exception {
        open("13900000013");
        // An inbox message containing the sent code is added at the front of the provider's list.
        TestSupport.Inbox.messages.add(0, "【导声】您的验证码是" + code + "，5分钟内有效");
        Robolectric.setupContentProvider(TestSupport.Inbox.class, "sms");
        // Notifying on the inbox URI wakes any observer the screen registered for incoming SMS.
        activity.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the last box is checked: substring(3) of a four-digit code is its fourth digit.
        assertEquals(code.substring(3), ((EditText) activity.findViewById(R.id.edit_code4)).getText().toString());
        // Advances two seconds of simulated time so work delayed after the fill runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resendWaitsForTheCountdownThenSendsANewCode() throws Exception {
        open("13900000014");
        // During the countdown a tap must not send again, so the stub's last code is still the
        // first one.
        click(activity.findViewById(R.id.btn_get_code));
        assertEquals(code, Auth.lastCode("13900000014"));
        // The private countdown field is set to 1 by reflection, so the countdown ends after one
        // more tick.
        Field time = SMSLoginStep2Activity.class.getDeclaredField("time");
        time.setAccessible(true);
        time.setInt(activity, 1);
        waitFor(() -> "重新发送".contentEquals(((android.widget.Button) activity.findViewById(R.id.btn_get_code)).getText()));
        // Clearing old toasts keeps an earlier message from satisfying the wait below.
        ShadowToast.reset();
        click(activity.findViewById(R.id.btn_get_code));
        waitFor(() -> "发送验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(Auth.lastCode("13900000014"));
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        open("13900000015");
        // onKeyDown is called directly with a back key-down event; the screen must stay open and
        // ask first.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("验证码已发送是否返回?", dialog.getContentView().getText().toString());
        // Confirming the dialog is what finishes the activity.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(activity.isFinishing());
    }
}
