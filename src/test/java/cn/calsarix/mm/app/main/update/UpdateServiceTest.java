/*
 * Tests the version check that the main screen runs at start. In the first test the server's
 * Android version is set to a newer value, so a MaterialDialog asks to update, and its positive
 * button opens a browser view intent. The finally block clears that version again so that later
 * tests see no update. The second test starts with the version left unchanged and checks that no
 * dialog appears within one second. closeAll runs after every test.
 */
package cn.calsarix.mm.app.main.update;

import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.calsarix.mm.ChatTestSupport;
import cn.calsarix.mm.app.main.MainActivity;
import cn.calsarix.mm.app.main.mine.SignIn;
import stubserver.Mine;

import static cn.calsarix.mm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    @After
    public void closeScreens() {
        ChatTestSupport.closeAll();
    }

    @Test
    public void theMainScreenOffersANewerVersionForDownload() throws Exception {
        SignIn.as("13811110003");
        // The version is raised before the activity starts, because the check runs as the main
        // screen comes up.
        Mine.setAndroidVersion("1.1");
        try {
            MainActivity activity = ChatTestSupport.start(MainActivity.class, null);
            // The dialog shows after an asynchronous fetch, so the test polls until the latest
            // dialog is a MaterialDialog.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertEquals("检测到新版本是否更新?", dialog.getContentView().getText().toString());

            // Confirming the dialog starts an ACTION_VIEW intent whose data is the download
            // address; the update is not fetched inside the app.
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            Intent browse = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browse.getAction());
            assertEquals("https://download.example/", browse.getDataString());
        } finally {
            // The version is cleared in finally, so a failed assertion still leaves no newer
            // version for the other tests.
            Mine.setAndroidVersion(null);
        }
    }

    @Test
    public void theInstalledVersionAsksNothing() throws Exception {
        SignIn.as("13811110004");
        ChatTestSupport.start(MainActivity.class, null);
        // With nothing to wait for, the test polls a wall-clock deadline of 1000 ms, which gives
        // the check time to run before asserting that no dialog was shown.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
