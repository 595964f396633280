/*
 * Drives the save-contact form by voice and checks its prompts, its fields and the phone's
 * contacts. The assistant is asked in text, and it starts the form. The form then asks for a name,
 * a phone number and a yes or no, and each test answers in that order. openForm must run first in
 * every test, because it sets the form field that field() and the finishing checks read.
 * PhoneContacts is installed with no entries before each test, so the contact list afterwards
 * shows only what the form saved.
 */
package cn.calsarix.mm.app.audioheler;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.calsarix.mm.ChatTestSupport;
import cn.calsarix.mm.R;
import stubserver.Assistant;

import static cn.calsarix.mm.app.audioheler.AssistantDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SaveConstantsActivityTest {
    @Rule
    public final TestRule assistant = session();
    private SaveConstantsActivity form;

    @Before
    public void setUp() throws Exception {
        PhoneContacts.install();
    }

    /** Asks the assistant to save a contact and opens the form it starts. */
    private void openForm(String mobile) throws Exception {
        login(mobile);
        DaoAudioActivity assistant = openAssistant();
        type(assistant, "保存联系人");
        // The form is started from the assistant after the typed request is handled, so the test
        // waits until a started intent is queued; calling getNextStartedActivity at once could
        // find nothing.
        waitFor(() -> shadowOf(assistant).peekNextStartedActivity() != null);
        Intent started = shadowOf(assistant).getNextStartedActivity();
        // The form is built from the very intent the assistant sent, so any extras it carries
        // reach the form as they would in the app.
        form = ChatTestSupport.start(SaveConstantsActivity.class, started);
        // The first answer is only given once the name prompt has been spoken and the recogniser
        // is listening again.
        waitSpoken("请输入姓名");
        waitListening();
    }

    private String field(int id) {
        return ((EditText) form.findViewById(id)).getText().toString();
    }

    @Test
    public void theNameTheNumberAndYesSaveTheContact() throws Exception {
        openForm("13700007201");
        say("张三");
        waitSpoken("您输入的姓名为:张三,请输入手机号");
        waitListening();
        assertEquals("张三", field(R.id.nameInputEdit));
        say("13912345678");
        waitSpoken("您输入的姓名为:张三,手机号为:13912345678,是否保存？");
        waitListening();
        say("保存");
        waitFor(() -> form.isFinishing());
        assertTrue(Assistant.spoken().contains("为您保存联系人"));
        assertEquals("[张三 13912345678]", PhoneContacts.all().toString());
        // Finishing also leaves the static field saveConstantsActivity null.
        assertEquals(null, SaveConstantsActivity.saveConstantsActivity);
    }

    @Test
    public void aWrongNumberIsAskedAgainAndNoLeavesWithoutSaving() throws Exception {
        openForm("13700007202");
        say("李四");
        waitListening();
        // A five-digit number is rejected: the form speaks the retry prompt and empties the phone
        // field, and the valid number that follows is taken as normal.
        say("12345");
        waitSpoken("输入手机号非法,请重新输入");
        waitListening();
        assertEquals("", field(R.id.phoneInputEdit));
        say("13812345678");
        waitListening();
        say("不保存");
        waitFor(() -> form.isFinishing());
        assertTrue(Assistant.spoken().contains("为您退出保存联系人"));
        assertTrue(PhoneContacts.all().isEmpty());
    }

    @Test
    public void noItIsNotLeavesWithoutSaving() throws Exception {
        openForm("13700007203");
        say("王五");
        waitListening();
        say("13612345678");
        waitListening();
        // '不是' counts as a refusal just as '不保存' does, so the form ends without saving.
        say("不是");
        waitFor(() -> form.isFinishing());
        assertTrue(Assistant.spoken().contains("为您退出保存联系人"));
        assertTrue(PhoneContacts.all().isEmpty());
    }
}
