/*
 * Tests the comment panel of the video player page, which opens from the comment count on a
 * one-video player. The first test reads the stub server's comments for video "v1". A comment
 * shows its first reply with a link to the rest; expanding inserts the hidden reply with a
 * collapse link, and collapsing removes it again. The second test checks input rules: an empty
 * comment only toasts and stores nothing, and input is capped at 100 characters with a toast.
 * DynamicTestSupport.flush runs after each test.
 */
package cn.calsarix.mm.app.main.dynamic;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import cn.calsarix.mm.R;
import stubserver.Dynamics;

import static cn.calsarix.mm.TestSupport.click;
import static cn.calsarix.mm.TestSupport.waitFor;
import static cn.calsarix.mm.app.main.dynamic.DynamicPlayActivityTest.open;
import static cn.calsarix.mm.app.main.dynamic.DynamicPlayActivityTest.video;
import static cn.calsarix.mm.app.main.dynamic.DynamicTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DiscussViewTest {

    @After
    public void flush() throws InterruptedException {
        // This runs after every test, whether it passed or failed.
        DynamicTestSupport.flush();
    }

    private static String text(RecyclerView list, int position, int id) {
        // Looks up the row by adapter position through DynamicTestSupport.row and returns the text
        // of one of its views.
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    @Test
    public void showsEachCommentWithItsFirstReplyAndOpensAndClosesTheOthers() throws Exception {
        String me = DynamicTestSupport.login("13700000631");
        DynamicPlayView page = open(DynamicPlayActivity.class, Collections.singletonList(video("v1", me)), 0).getLastPalyView();
        click(page.findViewById(R.id.discusCountTv));
        RecyclerView list = page.findViewById(R.id.discussRecycler);
        // The header counts 4 comments while only 3 rows are listed, because one reply stays
        // hidden behind the link on row 2.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("4条评论", ((TextView) page.findViewById(R.id.discussCountTv)).getText().toString());
        assertEquals("在哪里拍的？", text(list, 0, R.id.contentTv));
        assertEquals("风景真好", text(list, 1, R.id.contentTv));
        assertEquals("是啊", text(list, 2, R.id.contentTv));
        assertEquals("查看其他回复", text(list, 2, R.id.mTv));
        // A width above zero shows the reply row was really laid out with its text, not collapsed.
        assertTrue(row(list, 2).findViewById(R.id.contentTv).getWidth() > 0);

        // Expanding inserts the hidden reply as a fourth item right after row 2, moves the
        // collapse link onto that last reply and hides row 2's link.
        click(row(list, 2).findViewById(R.id.moreLinear));
        assertEquals(4, list.getAdapter().getItemCount());
        // The new row may be off screen, so the test scrolls and waits for its view holder before
        // reading it.
        list.scrollToPosition(3);
        waitFor(() -> list.findViewHolderForAdapterPosition(3) != null);
        assertEquals("回复：李娜 谢谢", text(list, 3, R.id.contentTv));
        assertEquals("收起回复", text(list, 3, R.id.mTv));
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.moreLinear).getVisibility());

        // Collapsing from the last reply removes it, leaving 3 items with the first reply back at
        // position 2.
        click(row(list, 3).findViewById(R.id.moreLinear));
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("是啊", text(list, 2, R.id.contentTv));
    }

    @Test
    public void anEmptyCommentIsNotSentAndALongOneIsCutTo100() throws Exception {
        String me = DynamicTestSupport.login("13700000632");
        // A freshly published video starts with no comments, so the store's comment list for it is
        // empty until one is sent.
        String id = DynamicTestSupport.publish("评论规则");
        DynamicPlayView page = open(DynamicPlayActivity.class, Collections.singletonList(video(id, me)), 0).getLastPalyView();
        click(page.findViewById(R.id.discusCountTv));
        // completeTv sends the comment; with empty input, only the toast appears and the server
        // gets nothing.
        click(page.findViewById(R.id.completeTv));
        assertEquals("未输入评论内容", ShadowToast.getTextOfLatestToast());
        assertTrue(Dynamics.comments(id, me).isEmpty());

        EditText input = page.findViewById(R.id.dicussBtn);
        // 120 characters are set, and the field cuts them to 100 and toasts the limit.
        input.setText(String.join("", Collections.nCopies(120, "长")));
        assertEquals(100, input.getText().length());
        assertEquals("最多输入100个字符", ShadowToast.getTextOfLatestToast());
        click(page.findViewById(R.id.completeTv));
        waitFor(() -> !Dynamics.comments(id, me).isEmpty());
        // The stored comment is 100 characters long, so the cut text is what gets sent.
        assertEquals(100, ((String) Dynamics.comments(id, me).get(0).get("content")).length());
    }
}
