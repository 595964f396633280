/*
 * Opens the assistant's help screen from its more button and checks the skills listed for each
 * category. It also checks that speech recognition is off while that screen is open, and that
 * closing it makes the assistant listen again. skill() lays the list out before it reads a row,
 * because rows can only be found by position once the list has been laid out.
 */
package cn.calsarix.mm.app.audioheler;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.speech.EventManagerFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.calsarix.mm.ChatTestSupport;
import cn.calsarix.mm.R;

import static cn.calsarix.mm.app.audioheler.AssistantDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XiaoDaoHelpActivityTest {
    @Rule
    public final TestRule assistant = session();

    private String skill(RecyclerView list, int position, int id) {
        // A fixed 1080 by 5000 layout gives the list room to bind its first rows, so
        // findViewByPosition can return them; position is the adapter index.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheSkillsOfEachCategory() throws Exception {
        login("13700007301");
        DaoAudioActivity assistant = openAssistant();
        click(assistant.findViewById(R.id.moreIv));
        Intent started = shadowOf(assistant).getNextStartedActivity();
        XiaoDaoHelpActivity help = ChatTestSupport.start(XiaoDaoHelpActivity.class, started);
        // The 'asr' recogniser is not listening while the help screen is in front.
        assertFalse(EventManagerFactory.isListening("asr"));

        LinearLayout tabs = help.findViewById(R.id.selectorLinear);
        // There are eleven category tabs. The first category, shown on open, has three skills and
        // starts with calling.
        assertEquals(11, tabs.getChildCount());
        RecyclerView list = help.findViewById(R.id.helpRecycleView);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("打电话", skill(list, 0, R.id.skillNameTv));
        assertEquals("“打电话给妈妈”", skill(list, 0, R.id.skillExampleTv));

        // Tab index 3 switches to the audiobook skills. The wait checks the first name as well as
        // the count, because the count is three both before and after the switch.
        tabs.getChildAt(3).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 3 && "听书".equals(skill(list, 0, R.id.skillNameTv)));
        assertEquals("“我想看西游记这本书”", skill(list, 2, R.id.skillExampleTv));

        click(help.findViewById(R.id.closeIv));
        waitListening();
    }
}
