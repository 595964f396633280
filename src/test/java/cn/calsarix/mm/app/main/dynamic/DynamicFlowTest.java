/*
 * Runs the short video feature end to end against the stub server, which is started first. It
 * publishes a recorded video and a gallery video, then checks them in the feed, in the server
 * store and in "my videos" awaiting review. It plays one and likes it, comments, replies, likes
 * the comment and shares. It then swipes two pages on to report and block a video, checks that the
 * player and the feed drop it, and finally deletes one of its own videos. All steps share one main
 * activity, feed and server store, so each step relies on what the earlier ones left behind.
 */
package cn.calsarix.mm.app.main.dynamic;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pili.pldroid.player.widget.PLVideoView;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import cn.calsarix.mm.R;
import cn.calsarix.mm.TestSupport;
import cn.calsarix.mm.app.main.MainActivity;
import cn.calsarix.mm.app.main.mine.MyDynamicActivity;
import cn.calsarix.mm.app.utils.VideoUtil;
import stubserver.Dynamics;
import stubserver.StubServer;

import static cn.calsarix.mm.TestSupport.click;
import static cn.calsarix.mm.TestSupport.waitFor;
import static cn.calsarix.mm.app.main.dynamic.DynamicTestSupport.chooseItem;
import static cn.calsarix.mm.app.main.dynamic.DynamicTestSupport.next;
import static cn.calsarix.mm.app.main.dynamic.DynamicTestSupport.row;
import static cn.calsarix.mm.app.main.dynamic.DynamicTestSupport.swipeUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DynamicFlowTest {

    @After
    public void flush() throws InterruptedException {
        // This runs after the test, whether it passed or failed.
        DynamicTestSupport.flush();
    }

    private static RecyclerView list(Activity activity, int id) {
        // The pull-to-load-more widget wraps a RecyclerView, and rows are read from that inner
        // list.
        return ((PullLoadMoreRecyclerView) activity.findViewById(id)).getRecyclerView();
    }

    private static String title(RecyclerView feed, int position) {
        // Reads a feed row's title, the text the feed shows for the video's content.
        return ((TextView) row(feed, position).findViewById(R.id.title_tv)).getText().toString();
    }

    /** Whether the page holds the one video view. */
    static boolean hasVideo(View page) {
        // Only the direct children of playReal are scanned; a page with none returns false.
        android.view.ViewGroup playReal = page.findViewById(R.id.playReal);
        for (int i = 0; i < playReal.getChildCount(); i++) {
            if (playReal.getChildAt(i) instanceof PLVideoView) {
                return true;
            }
        }
        return false;
    }

    /** Uploads what the preview screen shows under the title, and waits until it closes. */
    private static void publish(ShortPlayActivity preview, String path, String title) {
        // A frame is registered for the path so the media metadata retriever shadow has a bitmap
        // to return for this file.
        ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888));
        ((EditText) preview.findViewById(R.id.editTitle)).setText(title);
        click(preview.findViewById(R.id.completeTv));
        // The preview finishes once the upload completes, and only then is the success toast
        // checked.
        waitFor(preview::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void publishWatchAndManageVideos() throws Exception {
        StubServer.start();
        String me = DynamicTestSupport.login("13700000601");
        // Camera and microphone are granted up front, so the publish button goes straight to the
        // choice dialog instead of requesting permissions, as DynamicFragmentTest shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = DynamicTestSupport.openFeed(main);

        // a recorded video
        click(main.findViewById(R.id.tack_photo_iv));
        // Item 0 of the choice dialog starts recording.
        chooseItem(0);
        ShortRecordActivity recorder = next(main, ShortRecordActivity.class);
        click(recorder.findViewById(R.id.btmIv2));
        ProgressBar progress = recorder.findViewById(R.id.progressBar);
        // The same button starts and stops recording; the second tap comes only once the progress
        // bar reaches 2100.
        waitFor(() -> progress.getProgress() >= 2100);
        click(recorder.findViewById(R.id.btmIv2));
        waitFor(recorder::isFinishing);
        ShortPlayActivity preview = next(recorder, ShortPlayActivity.class);
        // The recording is written to a fixed path, which is passed to the preview as the "path"
        // extra.
        assertEquals("/sdcard/daosheng/record.mp4", preview.getIntent().getStringExtra("path"));
        publish(preview, "/sdcard/daosheng/record.mp4", "录的视频");
        // The feed lists the newest first, so the new upload appears at position 0.
        waitFor(() -> feed.getAdapter().getItemCount() > 0 && title(feed, 0).equals("录的视频"));

        // a video from the gallery
        File video = File.createTempFile("gallery", ".mp4");
        // A few bytes make the file exist and be non-empty; the media player shadow then reports
        // it as 5000 ms long, inside the 1 s to 2 min range.
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        TestSupport.OneFileMediaStore.path = video.getPath();
        // The file's path is set before TestSupport.OneFileMediaStore is registered under the
        // "media" authority, so the content URI returned from the picker resolves through it.
        Robolectric.buildContentProvider(TestSupport.OneFileMediaStore.class).create("media");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        click(main.findViewById(R.id.tack_photo_iv));
        chooseItem(1);
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Delivers the pick result as if the gallery had returned a video URI.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/7")));
        // The picked video is handled before the preview starts, so the test waits until an
        // activity has been started.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        preview = next(main, ShortPlayActivity.class);
        // The preview receives VideoUtil.TRANSFER_PATH rather than the gallery file's own path.
        assertEquals(VideoUtil.TRANSFER_PATH, preview.getIntent().getStringExtra("path"));
        publish(preview, VideoUtil.TRANSFER_PATH, "相册的视频");
        waitFor(() -> title(feed, 0).equals("相册的视频"));
        assertEquals("录的视频", title(feed, 1));
        // The store lists this user's videos in upload order: index 0 is the recorded one and
        // index 1 the gallery one, whose id is used below.
        List<Map<String, Object>> mine = Dynamics.videosOf(me);
        assertEquals(2, mine.size());
        assertEquals("录的视频", mine.get(0).get("content"));

        // my videos, both awaiting review
        Intent intent = new Intent(main, MyDynamicActivity.class);
        MyDynamicActivity my = Robolectric.buildActivity(MyDynamicActivity.class, intent).setup().get();
        // page is a field of MyDynamicActivity; the wait ends once the first page has loaded and
        // both uploads are listed.
        waitFor(() -> my.page == 1 && list(my, R.id.my_recycler_view).getAdapter().getItemCount() == 2);
        assertEquals("未审核", ((TextView) row(list(my, R.id.my_recycler_view), 0).findViewById(R.id.stateTv)).getText().toString());

        // play the gallery one: counted, liked, commented, answered, the comment liked, shared
        click(row(feed, 0).findViewById(R.id.baseReal));
        DynamicPlayActivity player = next(main, DynamicPlayActivity.class);
        String id = (String) mine.get(1).get("id");
        // Playing the video raises its play_number on the server to 1.
        waitFor(() -> ((Number) Dynamics.video(id, me).get("play_number")).intValue() == 1);
        View page = player.getLastPalyView();
        assertTrue(hasVideo(page));
        click(page.findViewById(R.id.thumbLinear));
        waitFor(() -> "1".equals(((TextView) page.findViewById(R.id.supporCountTv)).getText().toString()));
        // The server keeps thumbs_up as the string "1", while play_number is compared as a number.
        assertEquals("1", Dynamics.video(id, me).get("thumbs_up"));

        click(page.findViewById(R.id.discusCountTv));
        DiscussView comments = page.findViewById(R.id.discussView);
        assertEquals(View.VISIBLE, comments.getVisibility());
        // the user writes once the comments are there (a later answer of the query would replace the one written)
        java.lang.reflect.Field loaded = DiscussView.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        waitFor(() -> {
            try {
                return loaded.getBoolean(comments);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        EditText input = page.findViewById(R.id.dicussBtn);
        input.setText("好看");
        click(page.findViewById(R.id.completeTv));
        RecyclerView commentList = comments.findViewById(R.id.discussRecycler);
        waitFor(() -> commentList.getAdapter().getItemCount() == 1);
        // Tapping a comment's backView puts the input into reply mode, which shows as the hint's
        // reply prefix.
        click(row(commentList, 0).findViewById(R.id.backView));
        assertTrue(input.getHint().toString().startsWith("回复："));
        input.setText("谢谢");
        click(page.findViewById(R.id.completeTv));
        // The reply is listed as the second row, under its comment.
        waitFor(() -> commentList.getAdapter().getItemCount() == 2);
        assertEquals("谢谢", ((TextView) row(commentList, 1).findViewById(R.id.contentTv)).getText().toString());
        List<Map<String, Object>> tree = Dynamics.comments(id, me);
        assertEquals("好看", tree.get(0).get("content"));
        // The server nests replies under their comment in "list2".
        assertEquals(1, ((List<?>) tree.get(0).get("list2")).size());
        // The page's count covers both the comment and its reply.
        assertEquals("2", ((TextView) page.findViewById(R.id.discusCountTv)).getText().toString());
        click(row(commentList, 0).findViewById(R.id.thumbLinear));
        waitFor(() -> "1".equals(((TextView) row(commentList, 0).findViewById(R.id.thumbTv)).getText().toString()));
        assertEquals(1, ((Number) Dynamics.comments(id, me).get(0).get("thumbsup_number")).intValue());
        click(comments.findViewById(R.id.discussCloseIv));

        // Sharing raises both the page's turnTv and the server's transpond_number to 1.
        click(page.findViewById(R.id.turnTv));
        waitFor(() -> "1".equals(((TextView) page.findViewById(R.id.turnTv)).getText().toString()));
        assertEquals(1L, ((Number) Dynamics.video(id, me).get("transpond_number")).longValue());

        // someone else's video, two pages on: reported, then blocked, and the next one plays
        ViewPager pager = player.findViewById(R.id.verticalViewPager);
        // Only one page holds the video view at a time: after the swipe, the new page has it and
        // the one left behind does not.
        swipeUp(pager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(hasVideo(player.getLastPalyView()));
        assertFalse(hasVideo(page));
        // moreIv is hidden on page 1 and shown on page 2.
        assertEquals(View.INVISIBLE, player.findViewById(R.id.moreIv).getVisibility());
        swipeUp(pager);
        assertEquals(View.VISIBLE, player.findViewById(R.id.moreIv).getVisibility());
        // The page count is saved so the test can check that blocking removes exactly one page.
        int count = pager.getAdapter().getCount();
        String other = ((TextView) player.getLastPalyView().findViewById(R.id.contentTv)).getText().toString();
        click(player.findViewById(R.id.moreIv));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.juBaoTv));
        // Item 0 of the report reasons is the reason the server should store.
        chooseItem(0);
        waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server keeps reports in order, so the last entry is the one just sent.
        Map<String, Object> report = Dynamics.REPORTS.get(Dynamics.REPORTS.size() - 1);
        assertEquals(me, report.get("userid"));
        assertEquals("色情低俗", report.get("content"));
        String blocked = (String) report.get("user_dynamics_id");
        assertEquals(other, Dynamics.video(blocked, me).get("content"));
        click(player.findViewById(R.id.moreIv));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.pingBiTv));
        // Blocking removes exactly one page, and the player moves to another video that plays.
        waitFor(() -> pager.getAdapter().getCount() == count - 1);
        assertTrue(Dynamics.blocked(me, blocked));
        assertTrue(hasVideo(player.getLastPalyView()));
        assertFalse(other.equals(((TextView) player.getLastPalyView().findViewById(R.id.contentTv)).getText().toString()));

        // back in the feed, the blocked video is gone
        click(player.findViewById(R.id.backIv));
        assertTrue(player.isFinishing());
        // returnResult hands the player's result back to the main screen. Every bound feed row is
        // then checked for the blocked title; rows without a view holder are off screen and
        // skipped.
        DynamicTestSupport.returnResult(player, main);
        for (int i = 0; i < feed.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = feed.findViewHolderForAdapterPosition(i);
            assertTrue(holder == null || !other.equals(((TextView) holder.itemView.findViewById(R.id.title_tv)).getText().toString()));
        }

        // delete one of mine: gone from my videos, the feed and the server
        RecyclerView myList = list(my, R.id.my_recycler_view);
        // Row 0 of "my videos" is the newest upload, the gallery video; the positive button of the
        // confirm dialog deletes it.
        click(row(myList, 0).findViewById(R.id.deleteIv));
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        click(confirm.getActionButton(DialogAction.POSITIVE));
        waitFor(() -> myList.getAdapter().getItemCount() == 1);
        assertEquals(1, Dynamics.videosOf(me).size());
        // The gallery video's id no longer resolves on the server, and the recorded video is again
        // at the top of the feed.
        assertNull(Dynamics.video(id, me));
        assertEquals("录的视频", title(feed, 0));
    }
}
