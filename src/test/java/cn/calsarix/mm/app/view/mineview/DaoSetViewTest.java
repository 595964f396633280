/*
 * A single Robolectric case checks that the assistant settings screen and the matching page of the
 * Mine panel use the same three booleans in the private config preferences. The screen's first
 * three switch rows are tapped first. A fresh main screen then opens the panel, whose three cells
 * must show the stored values, and tapping them again writes each value back reversed. A
 * NotificationService is created beforehand, and it must hold a foreground notification after the
 * screen's taps.
 */
package cn.calsarix.mm.app.view.mineview;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.calsarix.mm.ChatTestSupport;
import cn.calsarix.mm.R;
import cn.calsarix.mm.app.audioheler.tsasr.service.NotificationService;
import cn.calsarix.mm.app.main.MainActivity;
import cn.calsarix.mm.app.main.mine.SignIn;
import cn.calsarix.mm.app.main.mine.XiaoDaoSetActivity;

import static cn.calsarix.mm.TestSupport.click;
import static cn.calsarix.mm.app.view.mineview.MineViewTest.cell;
import static cn.calsarix.mm.app.view.mineview.MineViewTest.openPanel;
import static cn.calsarix.mm.app.view.mineview.MineViewTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DaoSetViewTest {

    @After
    public void closeScreens() {
        ChatTestSupport.closeAll();
    }

    @Test
    public void theVoiceSwitchesOfTheScreenAndOfThePanelKeepTheSameSettings() throws Exception {
        SignIn.as("13811110017");
        // The service exists before the taps so its last foreground notification can be checked
        // once the switches have changed.
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        XiaoDaoSetActivity screen = Robolectric.buildActivity(XiaoDaoSetActivity.class).setup().get();
        RecyclerView rows = screen.findViewById(R.id.daoSetRecyclerView);
        SharedPreferences config = screen.getSharedPreferences("config", Context.MODE_PRIVATE);
        click(rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.can_iv));
        click(rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.can_iv));
        click(rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.can_iv));
        // After one tap each, daoCheck and daoAll read true and daoLoad reads false. Each default
        // is the opposite value, so a key that was never written fails the assertion.
        assertTrue(config.getBoolean("daoCheck", false));
        assertTrue(config.getBoolean("daoAll", false));
        assertFalse(config.getBoolean("daoLoad", true));
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        MainActivity main = ChatTestSupport.start(MainActivity.class, null);
        View panel = openPanel(main);
        // linear1 turns the panel's pager to the assistant page, whose grid cells 0 to 2 mirror
        // rows 0 to 2 of the settings screen.
        click(panel.findViewById(R.id.linear1));
        settle(panel);
        Switch speak = cell(panel, 0).findViewById(R.id.can_iv);
        Switch always = cell(panel, 1).findViewById(R.id.can_iv);
        Switch wake = cell(panel, 2).findViewById(R.id.can_iv);
        assertEquals("语音播报", ((android.widget.TextView) cell(panel, 0).findViewById(R.id.my_faver_tv)).getText().toString());
        // The cells start from the values written above, so the panel reads the same preferences
        // file.
        assertTrue(speak.isChecked());
        assertTrue(always.isChecked());
        assertFalse(wake.isChecked());
        click(speak);
        click(always);
        click(wake);
        // Each panel tap reverses one stored value, again checked against the opposite default.
        assertFalse(config.getBoolean("daoCheck", true));
        assertFalse(config.getBoolean("daoAll", true));
        assertTrue(config.getBoolean("daoLoad", false));
    }
}
