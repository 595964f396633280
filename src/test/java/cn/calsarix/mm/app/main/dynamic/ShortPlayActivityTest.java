/*
 * Robolectric tests for the screen that previews a recorded clip and publishes it. preview()
 * writes a four-byte temp file and registers one 36×64 frame for that path with the shadow
 * metadata retriever, so the screen can take a cover image from the clip. One test follows a
 * successful publish into the open feed and the user's own video list. The other two make the
 * token request or the cover step fail and check that the screen stays open and the stub service
 * stores nothing.
 */
package cn.calsarix.mm.app.main.dynamic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.main.MainActivity;
import cn.calsarix.mm.app.main.mine.MyDynamicActivity;
import stubserver.Dynamics;

import static cn.calsarix.mm.TestSupport.click;
import static cn.calsarix.mm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShortPlayActivityTest {

    @After
    public void flush() throws InterruptedException {
        DynamicTestSupport.flush();
    }

    /** The preview of a new clip (a file with one frame). */
    private static ShortPlayActivity preview() throws Exception {
        File clip = File.createTempFile("clip", ".mp4");
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 20});
        // The frame is registered at time 1 under the file's path, which is the path the intent
        // passes to the screen.
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1, Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShortPlayActivity.class).putExtra("path", clip.getPath());
        return Robolectric.buildActivity(ShortPlayActivity.class, intent).setup().get();
    }

    @Test
    public void publishingRefreshesTheFeedAndMyVideos() throws Exception {
        String me = DynamicTestSupport.login("13700000641");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DynamicTestSupport.openFeed(main);
        MyDynamicActivity my = Robolectric.buildActivity(MyDynamicActivity.class).setup().get();
        RecyclerView list = ((PullLoadMoreRecyclerView) my.findViewById(R.id.my_recycler_view)).getRecyclerView();
        ShortPlayActivity preview = preview();
        EditText title = preview.findViewById(R.id.editTitle);
        // Seventeen characters typed, fifteen kept: the title field is capped at 15 characters,
        // and the cut title is what gets published.
        title.setText("一二三四五六七八九十一二三四五六七");
        assertEquals("一二三四五六七八九十一二三四五", title.getText().toString());
        click(preview.findViewById(R.id.completeTv));
        // The user's own video list was opened before publishing, yet it must reach one item
        // without any further action, so publishing alone has to refresh it.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(preview.isFinishing());
        assertEquals("一二三四五六七八九十一二三四五", Dynamics.videosOf(me).get(0).get("content"));
    }

    @Test
    public void aFailedUploadKeepsThePreview() throws Exception {
        String me = DynamicTestSupport.login("13700000642");
        // Replaces the stored token after sign-in, so the request for an upload token is refused
        // and the toast carries 401.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("token", "expired").commit();
        ShortPlayActivity preview = preview();
        click(preview.findViewById(R.id.completeTv));
        waitFor(() -> "获取taoken失败 401".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(preview.isFinishing());
        assertTrue(Dynamics.videosOf(me).isEmpty());
    }

    @Test
    public void aClipWithoutACoverFrameIsNotPublished() throws Exception {
        String me = DynamicTestSupport.login("13700000643");
        File clip = File.createTempFile("clip", ".mp4");  // no frame, so no cover can be made
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 20});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShortPlayActivity.class).putExtra("path", clip.getPath());
        // The intent is built here rather than through preview() so that no frame is registered
        // for the clip.
        ShortPlayActivity preview = Robolectric.buildActivity(ShortPlayActivity.class, intent).setup().get();
        click(preview.findViewById(R.id.completeTv));
        // Waits for any toast before checking its text, since the failure arrives asynchronously.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("上传失败，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(preview.isFinishing());
        assertTrue(Dynamics.videosOf(me).isEmpty());
    }
}
