/*
 * Tests the screen that lists a user's videos, with the data sent through DynamicTestSupport. The
 * first test checks the signed-in user's own list: review-state labels, the row controls, a
 * refused video that must not play and a playable one that starts the player. The second test
 * posts eleven videos as one user, then opens them as another user. It follows the paging from the
 * list into the player and back, so the list and the player share one page counter. Each test
 * signs in before it builds the activity.
 */
package cn.calsarix.mm.app.main.mine;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.main.dynamic.DynamicPlay2Activity;
import cn.calsarix.mm.app.main.dynamic.DynamicTestSupport;

import static cn.calsarix.mm.TestSupport.click;
import static cn.calsarix.mm.TestSupport.waitFor;
import static cn.calsarix.mm.app.main.dynamic.DynamicTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyDynamicActivityTest {

    @After
    public void flush() throws InterruptedException {
        DynamicTestSupport.flush();
    }

    /**
     * The layout id points to a PullLoadMoreRecyclerView wrapper, so the assertions reach the
     * RecyclerView inside it, whose adapter holds the rows.
     */
    private static RecyclerView list(MyDynamicActivity activity) {
        return ((PullLoadMoreRecyclerView) activity.findViewById(R.id.my_recycler_view)).getRecyclerView();
    }

    @Test
    public void ownVideosShowTheirReviewStateByDayAndARefusedOneDoesNotPlay() throws Exception {
        DynamicTestSupport.login("13900000001");
        // setup() runs the lifecycle up to resumed, which starts the first page load; the rows
        // arrive later, so the count is polled rather than read at once.
        MyDynamicActivity my = Robolectric.buildActivity(MyDynamicActivity.class).setup().get();
        RecyclerView list = list(my);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("我的视频", my.getTitle().toString());
        assertEquals("审核通过", ((TextView) row(list, 0).findViewById(R.id.stateTv)).getText().toString());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.indexTv).getVisibility());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.deleteIv).getVisibility());
        // Row 1's item view is invisible even though the adapter counts it, so the three adapter
        // rows are not three playable videos.
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.item).getVisibility());
        assertEquals("审核不通过", ((TextView) row(list, 2).findViewById(R.id.stateTv)).getText().toString());
        // the short list asks for a next page on its own; its answer (none) comes before the tap
        waitFor(() -> "暂无更多数据".equals(ShadowToast.getTextOfLatestToast()));

        // The refused row gives only a toast; peekNextStartedActivity staying null proves that no
        // player was started for it.
        click(row(list, 2).findViewById(R.id.item));
        assertEquals("该视频未审核通过，无法播放", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(my).peekNextStartedActivity());
        click(row(list, 0).findViewById(R.id.item));
        // getNextStartedActivity consumes the intent, so the player's extras are read from this
        // one capture.
        Intent play = shadowOf(my).getNextStartedActivity();
        assertEquals(DynamicPlay2Activity.class.getName(), play.getComponent().getClassName());
        assertEquals(100, play.getIntExtra("startType", 0));
        // The list passed to the player holds 2 entries, one fewer than the 3 adapter rows.
        assertEquals(2, ((List<?>) play.getSerializableExtra("dynamics")).size());
    }

    @Test
    public void anotherUsersVideosPlayOnAndHandBackTheirPage() throws Exception {
        // The author signs in first so that publish posts all eleven videos under that account;
        // the returned id is later passed as "userId" and checked against the player's "id" extra.
        String author = DynamicTestSupport.login("13700000651");
        for (int i = 1; i <= 11; i++) {
            DynamicTestSupport.publish("他的" + i);
        }
        // A second sign-in makes the viewer a different user, which is what hides the owner-only
        // controls below.
        DynamicTestSupport.login("13700000652");
        // A startType of 2 together with "userId" opens another user's list; the title is then
        // built from that user's mobile.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyDynamicActivity.class)
            .putExtra("startType", 2).putExtra("userId", author);
        MyDynamicActivity his = Robolectric.buildActivity(MyDynamicActivity.class, intent).setup().get();
        RecyclerView list = list(his);
        // The first page holds 10 of the 11 videos, so one more page must still be fetched.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("13700000651的视频", his.getTitle().toString());
        // On someone else's videos the delete button and the review state are GONE, not just
        // invisible.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.deleteIv).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.stateTv).getVisibility());

        // scrolled to its end, the list loads his 11th video first; the player then starts at the 10th
        list.scrollToPosition(9);
        // Page 2 brings the count to 11; both conditions are polled because the counter and the
        // adapter update separately.
        waitFor(() -> his.page == 2 && list.getAdapter().getItemCount() == 11);
        click(row(list, 9).findViewById(R.id.item));
        // Row 9 is the 10th video; the player gets startType 101 and the author's id, which lets
        // it fetch further pages on its own.
        DynamicPlay2Activity player = DynamicTestSupport.next(his, DynamicPlay2Activity.class);
        assertEquals(101, player.getIntent().getIntExtra("startType", 0));
        assertEquals(author, player.getIntent().getStringExtra("id"));
        ViewPager pager = player.findViewById(R.id.verticalViewPager);
        assertEquals(11, pager.getAdapter().getCount());
        // The current view is kept so that the swipe's effect shows up as a different view, not
        // just a changed index.
        View tenth = player.getLastPalyView();
        DynamicTestSupport.swipeUp(pager);
        // the last page asks for his next page (none left), then plays the 11th
        waitFor(() -> player.getLastPalyView() != tenth);
        // Index 10 is the 11th and last video.
        assertEquals(10, pager.getCurrentItem());

        click(player.findViewById(R.id.backIv));
        // After the player's own request for page 3, handing back its result moves the list's
        // counter to 3 while the count stays at 11, because no rows were added.
        DynamicTestSupport.returnResult(player, his);
        assertEquals(3, his.page);
        assertEquals(11, list.getAdapter().getItemCount());
    }
}
