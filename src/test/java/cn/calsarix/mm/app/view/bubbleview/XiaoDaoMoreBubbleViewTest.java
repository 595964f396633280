/*
 * A single Robolectric case checks one flow on the assistant screen. A long press on the more icon
 * shows a BubbleDialog that contains XiaoDaoMoreBubbleView, and tapping its report item closes it.
 * The AssistantDriver rule wraps the test, and login, openAssistant and click come from the same
 * static import.
 */
package cn.calsarix.mm.app.view.bubbleview;

import android.app.Dialog;
import android.widget.TextView;

import com.xujiaji.happybubble.BubbleDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.audioheler.DaoAudioActivity;

import static cn.calsarix.mm.app.audioheler.AssistantDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class XiaoDaoMoreBubbleViewTest {
    @Rule
    public final TestRule assistant = session();

    @Test
    public void aLongPressOnTheAssistantsMoreShowsTheBubbleAndAnItemClosesIt() throws Exception {
        login("13700009101");
        DaoAudioActivity assistant = openAssistant();
        assertTrue(assistant.findViewById(R.id.moreIv).performLongClick());

        Dialog bubble = ShadowDialog.getLatestDialog();
        assertTrue(bubble instanceof BubbleDialog);
        assertTrue(bubble.isShowing());
        TextView report = bubble.findViewById(R.id.juBaoTv);
        // The report label sits two levels inside the bubble view, so its grandparent shows which
        // view filled the dialog.
        assertTrue(report.getParent().getParent() instanceof XiaoDaoMoreBubbleView);
        assertEquals("举报", report.getText().toString());
        click(report);
        assertFalse(bubble.isShowing());
    }
}
