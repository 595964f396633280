/*
 * Tests the video feed fragment of the main screen against the stub server. The tests cover paging
 * ten at a time until the "no more data" toast, asking again for a page that failed, and the
 * player going past the feed's last page without duplicates. They also cover the empty view that
 * reloads when tapped, the checks before publishing (an ongoing call, then camera and microphone
 * permissions, then a choice dialog), and the duration limits for gallery videos. Each test logs a
 * fresh user in through DynamicTestSupport, and flush runs after every test.
 */
package cn.calsarix.mm.app.main.dynamic;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import cn.calsarix.mm.ChatTestSupport;
import cn.calsarix.mm.R;
import cn.calsarix.mm.TestSupport;
import cn.calsarix.mm.app.main.MainActivity;
import cn.calsarix.mm.app.model.Dynamic;
import cn.calsarix.mm.kit.voip.SingleVoipCallActivity;

import static cn.calsarix.mm.TestSupport.click;
import static cn.calsarix.mm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DynamicFragmentTest {

    @After
    public void flush() throws InterruptedException {
        // This runs after every test, whether it passed or failed.
        DynamicTestSupport.flush();
    }

    @Test
    public void loadsPageAfterPageUntilNoneIsLeft() throws Exception {
        DynamicTestSupport.login("13700000611");
        // Eleven uploads make sure there is more than one page of ten.
        for (int i = 1; i <= 11; i++) {
            DynamicTestSupport.publish("第" + i + "条");
        }
        // The expected total is read from the server instead of assumed to be 11, since the feed
        // may hold other videos too.
        int size = DynamicTestSupport.feedSize();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = DynamicTestSupport.openFeed(main);
        assertTrue(main.findViewById(R.id.frag_recycler_view) instanceof MLoadMoreRecyclerView);
        assertEquals(10, feed.getAdapter().getItemCount());
        ShadowToast.reset();
        // Each round scrolls far past the end and waits for either more items or the end toast.
        // The toast is reset before every scroll so an old toast cannot end the wait or the loop
        // early.
        while (!"暂无更多数据".equals(ShadowToast.getTextOfLatestToast())) {
            int shown = feed.getAdapter().getItemCount();
            ShadowToast.reset();
            feed.scrollBy(0, 100_000);
            waitFor(() -> feed.getAdapter().getItemCount() > shown || "暂无更多数据".equals(ShadowToast.getTextOfLatestToast()));
        }
        assertEquals(size, feed.getAdapter().getItemCount());
    }

    @Test
    public void aPageThatFailedToLoadIsAskedForAgain() throws Exception {
        DynamicTestSupport.login("13700000617");
        for (int i = 1; i <= 11; i++) {
            DynamicTestSupport.publish("重试" + i);
        }
        // The stub fails the next request for page "2" of the feed once. The first scroll to the
        // end triggers that failing load and its toast; scrolling back a little and down again
        // asks again, and that request succeeds.
        DynamicTestSupport.failOnce("/dynamics/dynamicsque", "2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = DynamicTestSupport.openFeed(main);
        ShadowToast.reset();
        feed.scrollBy(0, 100_000);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        feed.scrollBy(0, -100);
        feed.scrollBy(0, 100_000);
        waitFor(() -> feed.getAdapter().getItemCount() > 10);
        feed.scrollToPosition(10);
        // The feed is newest first with ten per page, so the first of these uploads is the first
        // item of page 2, at position 10.
        assertEquals("重试1", ((TextView) DynamicTestSupport.row(feed, 10).findViewById(R.id.title_tv)).getText().toString());
    }

    @Test
    public void thePlayerGoesOnAfterTheFeedsLastPage() throws Exception {
        DynamicTestSupport.login("13700000616");
        for (int i = 1; i <= 11; i++) {
            DynamicTestSupport.publish("续" + i);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = DynamicTestSupport.openFeed(main);
        // Loading page 2 makes the last row reachable; the player then opens on the second-to-last
        // row and is swiped past it.
        feed.scrollBy(0, 100_000);
        waitFor(() -> feed.getAdapter().getItemCount() > 10);
        int last = feed.getAdapter().getItemCount() - 1;
        feed.scrollToPosition(last);
        click(DynamicTestSupport.row(feed, last - 1).findViewById(R.id.baseReal));
        DynamicPlayActivity player = DynamicTestSupport.next(main, DynamicPlayActivity.class);
        View before = player.getLastPalyView();
        DynamicTestSupport.swipeUp(player.findViewById(R.id.verticalViewPager));
        waitFor(() -> player.getLastPalyView() != before);
        click(player.findViewById(R.id.backIv));
        // The result extra is cast unchecked to List<Dynamic>; matching sizes show that no video
        // id appears twice after the player loaded further.
        List<Dynamic> back = (List<Dynamic>) shadowOf(player).getResultIntent().getSerializableExtra("dynamics");
        assertEquals(back.size(), back.stream().map(Dynamic::getId).distinct().count());
    }

    @Test
    public void anEmptyFeedShowsTheEmptyViewThatRetriesOnTap() throws Exception {
        String[] other = ChatTestSupport.login("13700000614");
        DynamicTestSupport.login("13700000615");
        // Page 1 is fetched again and every video on it is blocked until page 1 comes back empty,
        // leaving this user's feed empty.
        for (JsonElement page; (page = DynamicTestSupport.post("https://api.example:8888/dynamics/dynamicsque", "page", "1")).getAsJsonArray().size() > 0; ) {
            for (JsonElement video : page.getAsJsonArray()) {
                DynamicTestSupport.post("https://api.example:8888/dynamics/dynamicsShieldAdd", "user_dynamics_id", video.getAsJsonObject().get("id").getAsString());
            }
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DynamicTestSupport.openFeedTab(main);
        waitFor(() -> main.findViewById(R.id.nodataReal).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.haveDataReal).getVisibility());

        SharedPreferences config = RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
        String[] me = {config.getString("id", null), config.getString("token", null)};
        // The stored credentials are switched to the other user to publish one video and then
        // switched back, so the new video is not blocked for the current user.
        config.edit().putString("id", other[0]).putString("token", other[1]).commit();
        DynamicTestSupport.publish("新来的视频");
        config.edit().putString("id", me[0]).putString("token", me[1]).commit();
        // Tapping the empty view reloads the feed, which now lists just the one new video.
        click(main.findViewById(R.id.nodataReal));
        waitFor(() -> main.findViewById(R.id.haveDataReal).getVisibility() == View.VISIBLE);
        RecyclerView feed = ((PullLoadMoreRecyclerView) main.findViewById(R.id.frag_recycler_view)).getRecyclerView();
        assertEquals(1, feed.getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.nodataReal).getVisibility());
    }

    @Test
    public void publishingIsRefusedInACallAndAsksForCameraAndMicrophone() throws Exception {
        DynamicTestSupport.login("13700000612");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DynamicTestSupport.openFeed(main);
        // canUse is restored in finally so a throwing click cannot leave later tests in a
        // simulated call; while it is false, only the in-call toast appears and no dialog.
        SingleVoipCallActivity.canUse = false;
        try {
            click(main.findViewById(R.id.tack_photo_iv));
        } finally {
            SingleVoipCallActivity.canUse = true;
        }
        assertEquals("通话中", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        click(main.findViewById(R.id.tack_photo_iv));
        // Without permissions, audio and then camera are requested in that order, and no dialog is
        // shown.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        click(main.findViewById(R.id.tack_photo_iv));
        MaterialDialog choice = (MaterialDialog) ShadowDialog.getLatestDialog();
        // With both permissions granted, the dialog offers two items: index 0 records and index 1
        // picks from the gallery, as used elsewhere.
        assertEquals(Arrays.asList("拍摄", "相册"), Arrays.asList(choice.getItems().toArray()));
    }

    @Test
    public void galleryVideosMustLastFrom1sTo2Minutes() throws Exception {
        DynamicTestSupport.login("13700000613");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DynamicTestSupport.openFeed(main);
        // The provider is registered once, and its path is set again in each round before the
        // pick.
        Robolectric.buildContentProvider(TestSupport.OneFileMediaStore.class).create("media");
        String[] expected = {"视频时长应大于1秒钟哦...", "只能发布短于两分钟的视频哦..."};
        // 999 ms is just under one second; 2 * 60 * 1000 + 1 = 120001 ms is just over two minutes.
        // Each one gets its own toast, and no preview is started.
        int[] lengths = {999, 2 * 60 * 1000 + 1};
        for (int i = 0; i < 2; i++) {
            File video = File.createTempFile("gallery", ".mp4");
            TestSupport.OneFileMediaStore.path = video.getPath();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(lengths[i], 0));
            click(main.findViewById(R.id.tack_photo_iv));
            DynamicTestSupport.chooseItem(1);
            Intent pick = shadowOf(main).getNextStartedActivity();
            shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/8")));
            assertEquals(expected[i], ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }
}
