/*
 * A Robolectric walk through the settings screens and the screens they open. It first sends a chat
 * message, so there is history to clear, and starts the main screen. Rows are tapped by list
 * position, and each screen started is built from the recorded intent. The walk checks the receive
 * switch saved in prefs, the disabled privacy switch, the language label, the clear-history
 * dialog, the version text and the number of report reasons. closeAll runs after the test to close
 * the screens it opened.
 */
package cn.calsarix.mm.app.main.mine;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.calsarix.mm.ChatTestSupport;
import cn.calsarix.mm.R;
import cn.calsarix.mm.app.login.ChangeMsgActivity;
import cn.calsarix.mm.app.main.MainActivity;
import cn.wildfirechat.message.Message;
import cn.wildfirechat.message.TextMessageContent;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.remote.ChatManager;

import static cn.calsarix.mm.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineSettingActivityTest {

    @After
    public void closeScreens() {
        ChatTestSupport.closeAll();
    }

    private static View row(Activity screen, int list, int position) {
        // Assumes setup() has already bound the row; a row without a view holder makes this call
        // fail.
        return ((RecyclerView) screen.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row and opens the screen it starts. */
    private static <T extends Activity> T open(Activity screen, int list, int position, Class<T> next) {
        click(row(screen, list, position));
        // getNextStartedActivity takes the intent off the queue, so each call builds the screen
        // started by this tap and not an earlier one.
        return Robolectric.buildActivity(next, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    @Test
    public void goesThroughTheSettingsScreens() throws Exception {
        SignIn.as("13811110018");
        Message hello = new Message();
        hello.conversation = new Conversation(Conversation.ConversationType.Single, "d2", 0);
        hello.content = new TextMessageContent("你好");
        // A message to "d2" gives the conversation content, so the clear action later has
        // something to remove.
        ChatManager.Instance().sendMessage(hello, null);
        ChatTestSupport.start(MainActivity.class, null);

        MineSettingActivity settings = Robolectric.buildActivity(MineSettingActivity.class).setup().get();
        Switch receive = row(settings, R.id.recycler_view, 1).findViewById(R.id.can_iv);
        click(receive);
        // Switching the receive row off stores isReceive as false in the "config" prefs; true is
        // only the default used when the key is absent.
        assertFalse(settings.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("isReceive", true));
        // Row 0's screen is only opened, to see that it sets up without error.
        open(settings, R.id.recycler_view, 0, ChangeMsgActivity.class);
        MineSetActivity more = open(settings, R.id.recycler_view, 2, MineSetActivity.class);

        PrivacyActivity privacy = open(more, R.id.mine_set_recycler_view, 0, PrivacyActivity.class);
        Switch findMe = row(privacy, R.id.recycler_view, 0).findViewById(R.id.can_iv);
        assertTrue(findMe.isChecked());
        // The find-me switch is shown on and cannot be changed.
        assertFalse(findMe.isEnabled());

        GeneralActivity general = open(more, R.id.mine_set_recycler_view, 1, GeneralActivity.class);
        assertEquals("简体中文", ((TextView) row(general, R.id.recycler_view, 0).findViewById(R.id.laguageTv)).getText().toString());
        click(general.findViewById(R.id.clear_tv));
        MaterialDialog clear = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认清空聊天记录?", clear.getContentView().getText().toString());
        click(clear.getActionButton(DialogAction.POSITIVE));
        // Confirming the dialog clears the messages of the conversation used above.
        assertTrue(ChatManager.Instance().getMessages(hello.conversation).isEmpty());

        AboutActivity about = open(more, R.id.mine_set_recycler_view, 2, AboutActivity.class);
        assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.versionTv)).getText().toString());

        CompReportActivity report = open(more, R.id.mine_set_recycler_view, 3, CompReportActivity.class);
        // The report screen lists 6 reasons; row 2 is expected to open ReportSomebodyActivity.
        assertEquals(6, ((RecyclerView) report.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        open(report, R.id.recycler_view, 2, ReportSomebodyActivity.class);
    }
}
