/*
 * Robolectric tests cover the panel that mineTv opens over a shade on the main screen. They check
 * its user details, its two heights switched by dragging the handle, its small-panel cells that
 * push pages into its pager, and its large-panel cells that start screens or hand results back.
 * The package-level helpers openPanel, drag, settle, cell and started are shared with the other
 * panel tests here, and each idles the main looper so that posted animations and page changes
 * finish before assertions. The panel is found as the parent of the drag handle, which exists only
 * while the panel is open.
 */
package cn.calsarix.mm.app.view.mineview;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

import cn.calsarix.mm.ChatTestSupport;
import cn.calsarix.mm.R;
import cn.calsarix.mm.app.main.MainActivity;
import cn.calsarix.mm.app.main.dynamic.DynamicTestSupport;
import cn.calsarix.mm.app.main.cloud.CloudFileActivity;
import cn.calsarix.mm.app.main.collection.MyCollectionActivity;
import cn.calsarix.mm.app.main.mine.MineSettingActivity;
import cn.calsarix.mm.app.main.mine.MyDynamicActivity;
import cn.calsarix.mm.app.main.mine.MyPromoteActivity;
import cn.calsarix.mm.app.main.mine.SignIn;
import cn.calsarix.mm.app.main.mine.XiaoDaoSetActivity;
import cn.calsarix.mm.app.utils.MesureScreen;
import cn.calsarix.mm.kit.qrcode.QRCodeActivity;
import cn.calsarix.mm.kit.user.UserInfoActivity;
import cn.wildfirechat.model.UserInfo;

import static cn.calsarix.mm.TestSupport.click;
import static cn.calsarix.mm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineViewTest {

    @After
    public void closeScreens() {
        ChatTestSupport.closeAll();
    }

    /** Opens the main screen of a signed-in user and the Mine panel on it; returns the panel. */
    static View openPanel(MainActivity main) {
        click(main.findViewById(R.id.mineTv));
        // 500 ms of idling lets the opening run before the handle is looked up. Without it,
        // findViewById could return null and getParent would throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return (View) main.findViewById(R.id.drag_real).getParent();
    }

    /** Drags the panel's handle by dy pixels: down, one move, up. */
    static void drag(View panel, float dy) {
        View handle = panel.findViewById(R.id.drag_real);
        // All three events share down time t and are spaced 10 ms apart. The move and the up both
        // carry the full dy, so the handle sees a single jump of dy pixels, and a negative dy
        // drags upward.
        long t = SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 0, dy, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 0, dy, 0));
        // Idling afterwards lets the panel finish resizing before callers read its height.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Lets the pager settle on its page. */
    static void settle(View panel) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // computeScroll normally runs while drawing. Calling it directly moves the pager onto its
        // target page, and the idle that follows runs anything that step posted.
        panel.findViewById(R.id.view_pager).computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The item view of the position in the panel's page grid. */
    static View cell(View panel, int position) {
        RecyclerView grid = panel.findViewById(R.id.recycle_view);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out.
        // Callers must settle first or this throws NullPointerException.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The activity that the last tap started. */
    static String started(MainActivity main) {
        // getNextStartedActivity consumes the intent, so consecutive calls each report the
        // activity started by the tap in between.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensOverTheMainScreenWithTheUserDragsAndCloses() throws Exception {
        SignIn.as("13811110011");
        MainActivity main = ChatTestSupport.start(MainActivity.class, null);
        View shade = main.findViewById(R.id.mineBackView);
        // No handle exists before mineTv is tapped, so the panel is created on opening.
        assertNull(main.findViewById(R.id.drag_real));

        View panel = openPanel(main);
        LinearLayout cells = panel.findViewById(R.id.animLinear);
        assertEquals(View.VISIBLE, shade.getVisibility());
        assertEquals("13811110011", ((TextView) panel.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("13811110011", ((TextView) panel.findViewById(R.id.number_tv)).getText().toString());
        // Both the name and the number show the sign-in value, and the small panel is 235dp tall.
        assertEquals(MesureScreen.dip2px(main, 235), panel.getLayoutParams().height);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.linear4).getVisibility());

        // Dragging up 200dp snaps the panel to 555dp, not 235 + 200 = 435dp, and stacks its cells
        // vertically.
        drag(panel, -MesureScreen.dip2px(main, 200));
        assertEquals(MesureScreen.dip2px(main, 555), panel.getLayoutParams().height);
        assertEquals(LinearLayout.VERTICAL, cells.getOrientation());
        // Dragging down 250dp from 555dp returns the panel to 235dp and lays the cells out in a
        // horizontal row again.
        drag(panel, MesureScreen.dip2px(main, 250));
        assertEquals(MesureScreen.dip2px(main, 235), panel.getLayoutParams().height);
        assertEquals(LinearLayout.HORIZONTAL, cells.getOrientation());

        // Tapping the shade removes the panel and hides the shade.
        click(shade);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(main.findViewById(R.id.drag_real));
        assertEquals(View.GONE, shade.getVisibility());
    }

    @Test
    public void theLargePanelSetSmallTakesTheSmallGrid() throws Exception {
        SignIn.as("13811110024");
        MainActivity main = ChatTestSupport.start(MainActivity.class, null);
        View panel = openPanel(main);
        drag(panel, -MesureScreen.dip2px(main, 200));
        boolean[] small = {false};
        // setSmaller is called on the large panel with a callback that flips the flag. After 1000
        // ms the callback has run and the panel is back at 235dp with a horizontal row.
        ReflectionHelpers.<MineView>getField(main, "mineView").setSmaller(() -> small[0] = true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(small[0]);
        assertEquals(MesureScreen.dip2px(main, 235), panel.getLayoutParams().height);
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) panel.findViewById(R.id.animLinear)).getOrientation());
    }

    @Test
    public void theSmallPanelsCellsOpenTheirPagesAndBackRemovesThem() throws Exception {
        SignIn.as("13811110013");
        MainActivity main = ChatTestSupport.start(MainActivity.class, null);
        View panel = openPanel(main);
        ViewPager pager = panel.findViewById(R.id.view_pager);

        // On the small panel, linear3 pushes a second page into the pager instead of starting a
        // screen. That page hides the portrait and shows a grid of 7 cells.
        click(panel.findViewById(R.id.linear3));
        settle(panel);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, panel.findViewById(R.id.portrait_iv).getVisibility());
        assertEquals(7, ((RecyclerView) panel.findViewById(R.id.recycle_view)).getAdapter().getItemCount());
        // Cell 3 of that grid starts CloudFileActivity with the title extra PDF, and the built
        // activity uses it as its title.
        click(cell(panel, 3));
        Intent files = shadowOf(main).getNextStartedActivity();
        assertEquals(CloudFileActivity.class.getName(), files.getComponent().getClassName());
        assertEquals("PDF", files.getStringExtra("title"));
        assertEquals("PDF", Robolectric.buildActivity(CloudFileActivity.class, files).setup().get().getTitle());

        // back_tv removes the pushed page, leaving one page, and shows the portrait again.
        click(panel.findViewById(R.id.back_tv));
        settle(panel);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.portrait_iv).getVisibility());

        click(panel.findViewById(R.id.linear2));
        settle(panel);
        RecyclerView favourites = panel.findViewById(R.id.recycle_view);
        // The favourites grid has 1 + 11 = 12 items, and cell 1 shows the expected detail text.
        assertEquals(1 + 11, favourites.getAdapter().getItemCount());
        assertEquals("腾讯", ((TextView) cell(panel, 1).findViewById(R.id.detail_tv)).getText().toString());
        // Returning the pager to page 0 by hand also drops the pushed page, just as back_tv does.
        pager.setCurrentItem(0);
        settle(panel);
        assertEquals(1, pager.getAdapter().getCount());
    }

    @Test
    public void theLargePanelsCellsOpenTheirScreens() throws Exception {
        SignIn.as("13811110014");
        MainActivity main = ChatTestSupport.start(MainActivity.class, null);
        View panel = openPanel(main);
        drag(panel, -MesureScreen.dip2px(main, 200));

        // After the panel is dragged large, setting_iv and linear1 to linear4 start screens
        // instead of pushing pages.
        click(panel.findViewById(R.id.setting_iv));
        assertEquals(MineSettingActivity.class.getName(), started(main));
        click(panel.findViewById(R.id.linear1));
        assertEquals(XiaoDaoSetActivity.class.getName(), started(main));
        click(panel.findViewById(R.id.linear2));
        Intent favourites = shadowOf(main).getNextStartedActivity();
        assertEquals("我的收藏", Robolectric.buildActivity(MyCollectionActivity.class, favourites).setup().get().getTitle());
        click(panel.findViewById(R.id.linear3));
        assertEquals(MyPromoteActivity.class.getName(), started(main));
        click(panel.findViewById(R.id.linear4));
        // linear4 starts MyDynamicActivity for result with request code 200, so the main screen
        // receives what that screen hands back.
        ShadowActivity.IntentForResult dynamics = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MyDynamicActivity.class.getName(), dynamics.intent.getComponent().getClassName());
        assertEquals(200, dynamics.requestCode);
        // the 动态 page has no view yet: the hand-back leaves the main screen as it is
        shadowOf(main).receiveResult(dynamics.intent, Activity.RESULT_OK, new Intent().putExtra("dynamics", new ArrayList<>()));
        assertNull(main.getDynamicFragment().getView());
        assertEquals(1, ((ViewPager) panel.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    @Test
    public void myVideosScreenHandsItsVideosBackToTheFeed() throws Exception {
        SignIn.as("13811110021");
        // The published item's id is kept so a like can be added on the server after the feed has
        // shown 0 likes.
        String id = DynamicTestSupport.publish("面板回传");
        MainActivity main = ChatTestSupport.start(MainActivity.class, null);
        RecyclerView feed = DynamicTestSupport.openFeed(main);
        assertEquals("面板回传", ((TextView) DynamicTestSupport.row(feed, 0).findViewById(R.id.title_tv)).getText().toString());
        assertEquals("0", ((TextView) DynamicTestSupport.row(feed, 0).findViewById(R.id.good_count_tv)).getText().toString());
        DynamicTestSupport.post("https://api.example:8888/dynamics/dynamicsthumbsup", "id", id);

        View panel = openPanel(main);
        drag(panel, -MesureScreen.dip2px(main, 200));
        click(panel.findViewById(R.id.linear4));
        ShadowActivity.IntentForResult start = shadowOf(main).getNextStartedActivityForResult();
        // The videos screen is built from the real intent and fills its list, which reads the
        // server's updated like count.
        MyDynamicActivity my = Robolectric.buildActivity(MyDynamicActivity.class, start.intent).setup().get();
        RecyclerView mine = ((PullLoadMoreRecyclerView) my.findViewById(R.id.my_recycler_view)).getRecyclerView();
        waitFor(() -> mine.getAdapter().getItemCount() > 0);
        my.finish();
        // The screen's own result code and intent, passed through DynamicTestSupport.parcel, are
        // delivered to the main screen. The feed row then shows 1 like without reloading the feed.
        shadowOf(main).receiveResult(start.intent, shadowOf(my).getResultCode(), DynamicTestSupport.parcel(shadowOf(my).getResultIntent()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", ((TextView) DynamicTestSupport.row(feed, 0).findViewById(R.id.good_count_tv)).getText().toString());
    }

    @Test
    public void thePortraitOpensTheUsersInfoAndTheCodeItsQrCode() throws Exception {
        String uid = SignIn.as("13811110019");
        MainActivity main = ChatTestSupport.start(MainActivity.class, null);
        View panel = openPanel(main);

        // The portrait starts UserInfoActivity carrying a userInfo parcelable whose uid is the
        // signed-in user's. codeRel starts QRCodeActivity.
        click(panel.findViewById(R.id.portrait_iv));
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(uid, ((UserInfo) info.getParcelableExtra("userInfo")).uid);
        click(panel.findViewById(R.id.codeRel));
        assertEquals(QRCodeActivity.class.getName(), started(main));
    }
}
