/*
 * Tests the promotion statistics screen: three count fields, a paged list of promoted users, the
 * end-of-data toast and pull-to-refresh. The test signs in, waits for the first page of 30 rows
 * and the counts, then pages to 35 by scrolling to the end. A further scroll brings only the
 * toast. Finally it pulls at the top, and the refresh reloads the first page, so the list drops
 * back to 30 rows. Both helpers drive the main looper directly, so their scroll and touch effects
 * are seen before the next assertion.
 */
package cn.calsarix.mm.app.main.mine;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import cn.calsarix.mm.R;

import static cn.calsarix.mm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyPromoteActivityTest {

    /** Scrolls the list to its last row, which asks for the next page. */
    private static void scrollToEnd(RecyclerView list) {
        // The last adapter position is count minus one; idling the main looper lets the layout
        // pass bind that row, which is what triggers the load of the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pulls the list down by 400 px, which starts a refresh. (The spinner's move to its place, whose end tells the
     * listener, is not drawn here: the listener is told as it would be then.)
     */
    private static void pull(ViewGroup view) throws Exception {
        // One timestamp anchors the whole gesture; each event's time is offset from it so that the
        // events come in order.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // The moves run from y 50 to 410 in steps of 40, which is 10 moves, so the finger travels
        // 400 px from the down point at 10.
        for (int y = 50; y <= 410; y += 40) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 410, 0));
        // The refresh layout is read as the first child of the wrapper view that received the
        // touches.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) view.getChildAt(0);
        assertTrue(swipe.isRefreshing());
        // The listener sits in a private field, so it is read by reflection and called by hand in
        // place of the finished spinner animation.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void showsTheCountsPagesThroughThePromotedUsersAndRefreshes() throws Exception {
        // The mobile is also saved to prefs here, since the screen's data is fetched for the
        // signed-in account.
        SignIn.as("13900000001");
        MyPromoteActivity activity = Robolectric.buildActivity(MyPromoteActivity.class).setup().get();
        RecyclerView list = activity.recyclerView.getRecyclerView();
        waitFor(() -> list.getAdapter().getItemCount() == 30);
        // The third count is filled separately from the list, so the test waits until it has text
        // before checking all three counts.
        waitFor(() -> activity.promoteTv3.getText().length() > 0);
        assertEquals("28", activity.promoteTv1.getText().toString());
        assertEquals("35", activity.promoteTv2.getText().toString());
        assertEquals("280", activity.promoteTv3.getText().toString());
        // The looper is idled so that row 0 is bound before its phone text is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.phoneTv);
        assertEquals("[有效] 13700000001", first.getText().toString());

        scrollToEnd(list);
        // The second page adds 5 rows, taking the total from 30 to 35.
        waitFor(() -> list.getAdapter().getItemCount() == 35);

        scrollToEnd(list);
        // Reaching the end again brings only the no-more-data toast, and the count stays at 35.
        waitFor(() -> "没有更多数据啦".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(35, list.getAdapter().getItemCount());

        // The list is scrolled back to the top first, because a pull only starts a refresh when
        // the list cannot scroll up any further.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        pull(activity.recyclerView);
        // The refresh replaces the rows with the first page instead of adding to them, so the
        // count returns to 30.
        waitFor(() -> list.getAdapter().getItemCount() == 30);
    }
}
