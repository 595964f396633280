/*
 * Robolectric tests drive the settings page of the Mine panel, reached by tapping setting_iv while
 * the panel is small. One case flips the isReceive switch in the private config preferences and
 * taps grid cells 1 to 4, and each tap must start its own screen. The other case confirms the
 * logout cell and then checks three results: the splash screen starts in a new, cleared task, the
 * config preferences are emptied, and the chat user id is gone. Both cases share the settings
 * helper and the panel helpers from MineViewTest.
 */
package cn.calsarix.mm.app.view.mineview;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.calsarix.mm.ChatTestSupport;
import cn.calsarix.mm.R;
import cn.calsarix.mm.app.main.MainActivity;
import cn.calsarix.mm.app.main.SplashActivity;
import cn.calsarix.mm.app.main.mine.AboutActivity;
import cn.calsarix.mm.app.main.mine.CallActivity;
import cn.calsarix.mm.app.main.mine.GeneralActivity;
import cn.calsarix.mm.app.main.mine.PrivacyActivity;
import cn.calsarix.mm.app.main.mine.SignIn;
import cn.wildfirechat.remote.ChatManager;

import static cn.calsarix.mm.TestSupport.click;
import static cn.calsarix.mm.app.view.mineview.MineViewTest.cell;
import static cn.calsarix.mm.app.view.mineview.MineViewTest.openPanel;
import static cn.calsarix.mm.app.view.mineview.MineViewTest.settle;
import static cn.calsarix.mm.app.view.mineview.MineViewTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineSetViewTest {

    @After
    public void closeScreens() {
        ChatTestSupport.closeAll();
    }

    /** The Mine panel of a signed-in user, showing its settings page. */
    private static View settings(MainActivity main) {
        // On the small panel setting_iv turns the pager to the settings page, while on the large
        // panel it starts MineSettingActivity. settle must therefore run before the grid cells are
        // read.
        View panel = openPanel(main);
        click(panel.findViewById(R.id.setting_iv));
        settle(panel);
        return panel;
    }

    @Test
    public void theSettingsPageSwitchesMessagesAndOpensTheScreens() throws Exception {
        SignIn.as("13811110015");
        MainActivity main = ChatTestSupport.start(MainActivity.class, null);
        View panel = settings(main);

        Switch receive = cell(panel, 0).findViewById(R.id.can_iv);
        // Receiving starts switched on.
        assertTrue(receive.isChecked());
        click(receive);
        // Each tap writes isReceive at once. The default passed is the opposite value, so a key
        // that was never written fails the assertion.
        assertFalse(main.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("isReceive", true));
        click(receive);
        assertTrue(main.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("isReceive", false));

        // Cells 1 to 4 start the privacy, general, about and call screens in turn. Each started()
        // call consumes one intent, so each assertion sees only its own tap.
        click(cell(panel, 1));
        assertEquals(PrivacyActivity.class.getName(), started(main));
        click(cell(panel, 2));
        assertEquals(GeneralActivity.class.getName(), started(main));
        click(cell(panel, 3));
        assertEquals(AboutActivity.class.getName(), started(main));
        click(cell(panel, 4));
        assertEquals(CallActivity.class.getName(), started(main));
    }

    @Test
    public void logoutForgetsTheUserAndStartsOverAtTheSplashScreen() throws Exception {
        SignIn.as("13811110016");
        MainActivity main = ChatTestSupport.start(MainActivity.class, null);
        View panel = settings(main);

        // Cell 5 does not log out directly. It first opens a confirmation dialog, and only its
        // positive button continues.
        click(cell(panel, 5));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否退出", dialog.getContentView().getText().toString());
        click(dialog.getActionButton(DialogAction.POSITIVE));

        Intent splash = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The flags must equal exactly new task plus clear task, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, splash.getFlags());
        // Logout clears every key in the config preferences, not only the user's own entries.
        assertTrue(main.getSharedPreferences("config", Context.MODE_PRIVATE).getAll().isEmpty());
        assertNull(ChatManager.Instance().getUserId());
    }
}
