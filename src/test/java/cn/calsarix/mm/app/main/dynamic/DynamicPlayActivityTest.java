/*
 * Robolectric tests for the vertical short-video player, checked against the stub service. Each
 * test first signs a user in, because every request helper reads the user id and token from the
 * "config" prefs. It then builds the list the player gets, either as a feed page fetched the way
 * the app fetches it or as stub video records parsed with Gson. The player is opened through a
 * parcelled intent at a start position. Tests drive the current page view with taps, swipes or a
 * replaced video view, then check both the views and the records the stub service holds.
 */
package cn.calsarix.mm.app.main.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pili.pldroid.player.widget.PLVideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.main.mine.MyDynamicActivity;
import cn.calsarix.mm.app.model.Dynamic;
import stubserver.Dynamics;
import stubserver.Json;

import static cn.calsarix.mm.TestSupport.click;
import static cn.calsarix.mm.TestSupport.waitFor;
import static cn.calsarix.mm.app.main.dynamic.DynamicFlowTest.hasVideo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DynamicPlayActivityTest {

    @After
    public void flush() throws InterruptedException {
        DynamicTestSupport.flush();
    }

    /** A page of the signed-in user's feed, as the app reads it. */
    static ArrayList<Dynamic> feedPage(int page) throws Exception {
        // Sends the same form POST the app sends for feed page `page` and lets Gson turn the
        // returned array into Dynamic objects, so the list matches what the player would get from
        // the feed; post fails with an AssertionError unless the reply's code is 0.
        return new Gson().fromJson(DynamicTestSupport.post("https://api.example:8888/dynamics/dynamicsque", "page", "" + page),
            new TypeToken<ArrayList<Dynamic>>() {
            }.getType());
    }

    /** A video as the user's app would read it. */
    static Dynamic video(String id, String user) {
        // Round-trips the stub's record through JSON, so its fields land on Dynamic by the same
        // names a response would use; every call yields a new object, which lets a test change one
        // without touching the stub.
        return new Gson().fromJson(Json.write(Dynamics.video(id, user)), Dynamic.class);
    }

    static <T extends Activity> T open(Class<T> player, List<Dynamic> dynamics, int position) {
        // The list goes into a new ArrayList under "dynamics" and the index under "playPosition".
        // The intent is parcelled before the build, so the activity works on copies rather than
        // the test's objects. setup() runs create, start and resume before the activity is
        // returned.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), player)
            .putExtra("dynamics", new ArrayList<>(dynamics)).putExtra("playPosition", position);
        return Robolectric.buildActivity(player, DynamicTestSupport.parcel(intent)).setup().get();
    }

    private static String text(DynamicPlayView page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void theLastPageLoadsTheNextOneAndTheListGoesBackOnClose() throws Exception {
        DynamicTestSupport.login("13700000621");
        for (int i = 1; i <= 11; i++) {
            DynamicTestSupport.publish("翻页" + i);
        }
        DynamicPlayActivity player = open(DynamicPlayActivity.class, feedPage(1), 8);
        assertTrue(hasVideo(player.getLastPalyView()));
        ViewPager pager = player.findViewById(R.id.verticalViewPager);
        DynamicTestSupport.swipeUp(pager);
        waitFor(() -> pager.getAdapter().getCount() > 10);
        assertEquals(9, pager.getCurrentItem());
        assertTrue(hasVideo(player.getLastPalyView()));
        assertEquals("翻页2", text(player.getLastPalyView(), R.id.contentTv));
        // the reloaded pager's pages are placed once laid out: the one swiped onto fills the screen
        DynamicTestSupport.settle(pager);
        assertEquals(pager.getScrollX(), player.getLastPalyView().getX(), 0);
        assertEquals(0, player.getLastPalyView().getY(), 0);

        // Closing the player hands the list back to its caller. "page" is expected to be 2 after
        // one load-more, and "dynamics" carries every item the pager now holds, so the caller can
        // continue from where the player stopped.
        click(player.findViewById(R.id.backIv));
        Intent result = shadowOf(player).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        assertEquals(2, result.getIntExtra("page", 0));
        assertEquals(pager.getAdapter().getCount(), ((List<?>) result.getSerializableExtra("dynamics")).size());
    }

    @Test
    public void likesAndUnlikesAndSaysSoWhenTheVideoIsGone() throws Exception {
        String me = DynamicTestSupport.login("13700000622");
        String id = DynamicTestSupport.publish("点赞");
        DynamicPlayActivity player = open(DynamicPlayActivity.class, feedPage(1), 0);
        DynamicPlayView page = player.getLastPalyView();
        assertEquals("点赞", text(page, R.id.contentTv));
        // Each tap on the like area toggles the like: 0 becomes 1, then back to 0. Both the shown
        // count and the stub's record (Thumbup_number, thumbs_up) must follow each step.
        click(page.findViewById(R.id.thumbLinear));
        waitFor(() -> "1".equals(text(page, R.id.supporCountTv)));
        assertEquals(1, ((Number) Dynamics.video(id, me).get("Thumbup_number")).intValue());
        click(page.findViewById(R.id.thumbLinear));
        waitFor(() -> "0".equals(text(page, R.id.supporCountTv)));
        assertEquals("0", Dynamics.video(id, me).get("thumbs_up"));

        // Deletes the video on the service while the player still shows it, so the next like
        // request is answered with 404.
        DynamicTestSupport.post("https://api.example:8888/dynamics/dynamicsdel", "id", id);
        click(page.findViewById(R.id.thumbLinear));
        waitFor(() -> "点赞失败404".equals(ShadowToast.getTextOfLatestToast()));
        // The failed request leaves the shown count at 0, so the count changes only after a
        // successful reply.
        assertEquals("0", text(page, R.id.supporCountTv));
    }

    @Test
    public void aVideoWithoutItsLikeFlagIsLiked() throws Exception {
        String me = DynamicTestSupport.login("13700000625");
        Dynamic v4 = video("v4", me);
        // A null like flag must count as not liked, so the first tap sends a like and the stub's
        // flag turns to "1".
        v4.setThumbs_up(null);
        DynamicPlayView page = open(DynamicPlayActivity.class, Collections.singletonList(v4), 0).getLastPalyView();
        click(page.findViewById(R.id.thumbLinear));
        waitFor(() -> "1".equals(Dynamics.video("v4", me).get("thumbs_up")));
    }

    @Test
    public void aPageInflatedWithoutAVideoShowsTheOneItIsGiven() throws Exception {
        String me = DynamicTestSupport.login("13700000626");
        DynamicPlayActivity player = open(DynamicPlayActivity.class, Collections.singletonList(video("v5", me)), 0);
        // Built in code with no attributes rather than by the player's pager, so the page starts
        // without a video; setView alone must fill its texts.
        DynamicPlayView page = new DynamicPlayView(player, (AttributeSet) null);
        page.setView(video("v6", me));
        assertEquals(video("v6", me).getContent(), text(page, R.id.contentTv));
    }

    @Test
    public void theProgressBarFollowsAVideoPreparedAfterItStarts() throws Exception {
        String me = DynamicTestSupport.login("13700000627");
        DynamicPlayActivity player = open(DynamicPlayActivity.class, Collections.singletonList(video("v1", me)), 0);
        DynamicPlayView page = player.getLastPalyView();
        // A one-element array lets the anonymous video view read a duration the test changes
        // later; it reports 0 until the test sets it to 1000.
        long[] duration = {0};
        page.setVideoView(new PLVideoView(player) {
            @Override
            public long getDuration() {
                return duration[0];
            }
        });
        page.start();
        // For 300 ms of looper time the duration stays 0, then 1000 for 200 ms more. Progress
        // above 0 afterwards shows the page kept updating the bar while the duration was 0,
        // instead of giving up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        duration[0] = 1000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(((ProgressBar) page.findViewById(R.id.progressBar)).getProgress() > 0);
    }

    @Test
    public void theAuthorsPortraitOpensTheirVideosOrClosesTheirList() throws Exception {
        String me = DynamicTestSupport.login("13700000623");
        List<Dynamic> v2 = Collections.singletonList(video("v2", me));
        DynamicPlayActivity player = open(DynamicPlayActivity.class, v2, 0);
        click(player.getLastPalyView().findViewById(R.id.userHeadIv));
        // In DynamicPlayActivity the portrait starts MyDynamicActivity with startType 2 and the
        // userId taken from the stub's v2 record, here "d2", independent of the signed-in id
        // passed to video().
        Intent author = shadowOf(player).getNextStartedActivity();
        assertEquals(MyDynamicActivity.class.getName(), author.getComponent().getClassName());
        assertEquals(2, author.getIntExtra("startType", 0));
        assertEquals("d2", author.getStringExtra("userId"));

        // The same tap in DynamicPlay2Activity finishes that screen instead of starting another.
        DynamicPlay2Activity list = open(DynamicPlay2Activity.class, v2, 0);
        click(list.getLastPalyView().findViewById(R.id.userHeadIv));
        assertTrue(list.isFinishing());
    }

    @Test
    public void blockingTheOnlyVideoClosesThePlayer() throws Exception {
        String me = DynamicTestSupport.login("13700000624");
        List<Dynamic> v3 = Collections.singletonList(video("v3", me));
        DynamicPlayActivity player = open(DynamicPlayActivity.class, v3, 0);
        // The more button opens a dialog, and its block item blocks the current video. With v3 as
        // the only item, the player has nothing left, so it shows a toast and finishes.
        click(player.findViewById(R.id.moreIv));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.pingBiTv));
        waitFor(player::isFinishing);
        assertEquals("无可播放视频", ShadowToast.getTextOfLatestToast());
        assertTrue(Dynamics.blocked(me, "v3"));
        // Only the chosen video is blocked for this user; v2 stays unblocked.
        assertFalse(Dynamics.blocked(me, "v2"));
    }
}
