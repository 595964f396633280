/*
 * Robolectric tests cover the videos page of the Mine panel, reached through the linear4 cell.
 * They check the user's published list and the issued and followed tabs. They also check the list
 * handed back from DynamicPlayActivity, deletion, retry of a page that failed to load, and the end
 * of a pull-to-refresh on the followed tab. DynamicTestSupport publishes items and answers or
 * fails server calls, and openPanel and settle come from MineViewTest. Each case starts its own
 * MainActivity and closes everything afterwards.
 */
package cn.calsarix.mm.app.view.mineview;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import cn.calsarix.mm.ChatTestSupport;
import cn.calsarix.mm.R;
import cn.calsarix.mm.app.main.MainActivity;
import cn.calsarix.mm.app.main.dynamic.DynamicPlayActivity;
import cn.calsarix.mm.app.main.dynamic.DynamicTestSupport;
import cn.calsarix.mm.app.main.mine.SignIn;
import cn.calsarix.mm.app.model.Dynamic;

import static cn.calsarix.mm.TestSupport.click;
import static cn.calsarix.mm.TestSupport.waitFor;
import static cn.calsarix.mm.app.main.dynamic.DynamicTestSupport.row;
import static cn.calsarix.mm.app.view.mineview.MineViewTest.openPanel;
import static cn.calsarix.mm.app.view.mineview.MineViewTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DynamicViewTest {

    @After
    public void closeScreens() {
        ChatTestSupport.closeAll();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theVideosPageListsMyVideosTakesBackThePlayersListAndDeletes() throws Exception {
        SignIn.as("13811110020");
        DynamicTestSupport.publish("第一条");
        DynamicTestSupport.publish("第二条");
        MainActivity main = ChatTestSupport.start(MainActivity.class, null);
        View panel = openPanel(main);
        click(panel.findViewById(R.id.linear4));
        settle(panel);
        RecyclerView videos = ((PullLoadMoreRecyclerView) panel.findViewById(R.id.mine_recycler_view)).getRecyclerView();
        // Two items are fewer than a full page (ten, as the paging test shows), so the next load
        // finds nothing and reports it through a toast.
        waitFor(() -> videos.getAdapter().getItemCount() == 2);
        waitFor(() -> "暂无更多数据".equals(ShadowToast.getTextOfLatestToast()));

        TextView issued = panel.findViewById(R.id.issue_tv), followed = panel.findViewById(R.id.focus_tv);
        // The tab pager is found from issue_tv's grandparent, not from the panel, because the
        // panel holds another view_pager (the one settle moves) that a lookup from the panel could
        // return first.
        ViewPager tabs = ((View) issued.getParent().getParent()).findViewById(R.id.view_pager);
        assertTrue(issued.isSelected());
        click(followed);
        assertTrue(followed.isSelected());
        // Tapping a tab selects it and moves the inner pager to that tab's index: followed is 1
        // and issued is 0.
        assertEquals(1, tabs.getCurrentItem());
        click(issued);
        assertEquals(0, tabs.getCurrentItem());
        settle(panel);

        // A row tap starts DynamicPlayActivity for result with request code 102 and the whole
        // shown list, two items, as a serializable extra.
        click(row(videos, 0));
        ShadowActivity.IntentForResult play = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DynamicPlayActivity.class.getName(), play.intent.getComponent().getClassName());
        assertEquals(102, play.requestCode);
        List<Dynamic> shown = (List<Dynamic>) play.intent.getSerializableExtra("dynamics");
        assertEquals(2, shown.size());
        // Handing back a one-item list for page 1 replaces the adapter's contents, so the count
        // drops from 2 to 1.
        shadowOf(main).receiveResult(play.intent, Activity.RESULT_OK,
                new Intent().putExtra("dynamics", new ArrayList<>(shown.subList(0, 1))).putExtra("page", 1));
        assertEquals(1, videos.getAdapter().getItemCount());

        settle(panel);
        click(row(videos, 0).findViewById(R.id.deleteIv));
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认删除?", confirm.getContentView().getText().toString());
        // Confirming deletes the remaining row. The server's page 1 then lists one item, so
        // exactly one of the two published items was removed.
        click(confirm.getActionButton(DialogAction.POSITIVE));
        waitFor(() -> videos.getAdapter().getItemCount() == 0);
        assertEquals(1, DynamicTestSupport.post("https://app.example:8888/dynamics/mydynamicsque", "page", "1").getAsJsonArray().size());
    }

    @Test
    public void aPageOfMyVideosThatFailedToLoadIsAskedForAgain() throws Exception {
        SignIn.as("13811110022");
        for (int i = 1; i <= 11; i++) {
            DynamicTestSupport.publish("第" + i + "条");
        }
        // Makes the first request for page 2 fail, so the eleventh item needs a second attempt.
        DynamicTestSupport.failOnce("/dynamics/mydynamicsque", "2");
        MainActivity main = ChatTestSupport.start(MainActivity.class, null);
        View panel = openPanel(main);
        click(panel.findViewById(R.id.linear4));
        settle(panel);
        RecyclerView videos = ((PullLoadMoreRecyclerView) panel.findViewById(R.id.mine_recycler_view)).getRecyclerView();
        // The first page holds 10 of the 11 items.
        waitFor(() -> videos.getAdapter().getItemCount() == 10);
        // Clearing the toast lets the next wait see only the failure's toast.
        ShadowToast.reset();
        // A scroll far past the end asks for page 2, which fails this one time.
        videos.scrollBy(0, 100_000);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Scrolling back a little and then to the end again asks for page 2 once more. This time
        // it succeeds and brings the count to 11.
        videos.scrollBy(0, -100);
        videos.scrollBy(0, 100_000);
        waitFor(() -> videos.getAdapter().getItemCount() == 11);
    }

    @Test
    public void theFollowedTabEndsItsRefresh() throws Exception {
        SignIn.as("13811110023");
        MainActivity main = ChatTestSupport.start(MainActivity.class, null);
        View panel = openPanel(main);
        click(panel.findViewById(R.id.linear4));
        click(panel.findViewById(R.id.focus_tv));
        settle(panel);
        MineView mine = ReflectionHelpers.getField(main, "mineView");
        PullLoadMoreRecyclerView followed = mine.dynamicView.dynamicItemView2.createView().findViewById(R.id.mine_recycler_view);
        // The SwipeRefreshLayout is taken as the parent of the followed tab's inner RecyclerView.
        SwipeRefreshLayout pull = (SwipeRefreshLayout) followed.getRecyclerView().getParent();
        // a pull: the spinner shows and the list is asked to refresh
        pull.setRefreshing(true);
        // setRefreshing(true) only shows the spinner and does not notify the listener, so the
        // stored listener is called directly, as a real pull would do.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(pull, "mListener").onRefresh();
        // Running the posted work lets the followed tab finish its refresh and turn the spinner
        // off.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pull.isRefreshing());
    }
}
