/*
 * Follows one book from the request to reading. The assistant opens the book's details screen, a
 * chapter tap opens the reader, and the reader is then tapped, swiped, closed and opened again.
 * Each time, the test checks the page, the text read aloud, the text size and the day or night
 * mode. The reader's position comes from the config preferences: b1position holds the chapter and
 * b1showPage the zero-based page. ShadowMediaPlayer's media info sets how long each sound lasts,
 * which decides when pages turn by themselves. MeasuringPaintShadow makes each character one text
 * size wide, so a chapter's page count depends on the text size.
 */
package cn.calsarix.mm.app.audioheler.bookread;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import cn.calsarix.mm.ChatTestSupport;
import cn.calsarix.mm.R;
import cn.calsarix.mm.app.audioheler.DaoAudioActivity;
import cn.calsarix.mm.app.audioheler.bookread.util.BookReader;
import cn.calsarix.mm.app.audioheler.bookread.view.BookSeekBar;
import stubserver.Assistant;

import static cn.calsarix.mm.app.audioheler.AssistantDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A book asked of the assistant: its details, its chapters, and the reader that shows, turns and reads its pages.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadBookActivityTest {
    @Rule
    public final TestRule assistant = session();
    private ReadBookActivity reader;
    /**
     * This is the 'config' preferences file the reader saves to, so values it writes can be read
     * here and carry over when the reader is opened again.
     */
    private final SharedPreferences config = RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);

    /** Asks the assistant for the book and opens the details screen it starts. */
    private BookActivity askForBook() {
        DaoAudioActivity assistant = openAssistant();
        type(assistant, "读西游记这本书");
        waitFor(assistant::isFinishing);
        return ChatTestSupport.start(BookActivity.class, shadowOf(assistant).getNextStartedActivity());
    }

    /** The page the reader shows, "chapter/page" (from 1), once it is read aloud. */
    private String page() {
        // A page only counts once the reader has settled: the book loader is idle, a chapter is
        // set, and no next or previous chapter is loading.
        waitFor(() -> !BookReader.getInstance().isLoading && config.getInt("b1position", 0) > 0 && !reader.isLoadingNext && !reader.isLoadingPre);
        // For example, b1position 2 and b1showPage 1 give "2/2".
        return config.getInt("b1position", 0) + "/" + (config.getInt("b1showPage", 0) + 1);
    }

    private String lastSpoken() {
        // Returns the most recent spoken text; it throws if nothing has been spoken yet.
        List<String> spoken = Assistant.spoken();
        return spoken.get(spoken.size() - 1);
    }

    /**
     * Sends a down at fromX and an up at toX 100 ms later, both at height 100, then runs the main
     * looper so the reader handles them. Equal x values make a tap, and different ones make a
     * swipe whose direction follows their order.
     */
    private void touch(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aBookIsOpenedReadAloudTurnedAndResumedWhereItWasLeft() throws Exception {
        login("13700008101");
        BookActivity book = askForBook();
        assertEquals("西游记", ((TextView) book.findViewById(R.id.titleTv)).getText().toString());
        assertEquals("作者:吴承恩   分类:古典名著", ((TextView) book.findViewById(R.id.authorTv)).getText().toString());
        assertEquals("章节:2", ((TextView) book.findViewById(R.id.chapterTv)).getText().toString());
        // the tabs carry the ids that public.xml fixes
        assertEquals("简介", ((TextView) book.findViewById(2131296657)).getText().toString());
        assertEquals("目录", ((TextView) book.findViewById(2131296502)).getText().toString());
        RecyclerView chapters = ((PullLoadMoreRecyclerView) book.findViewById(R.id.recyclerView)).getRecyclerView();
        // The details screen shows two chapters, yet the list has three children with the first
        // chapter at position 1, so position 0 holds a row that is not a chapter.
        waitFor(() -> chapters.getChildCount() == 3);
        View first = chapters.getLayoutManager().findViewByPosition(1);
        assertEquals("第一回 灵根育孕源流出 心性修持大道生", ((TextView) first.findViewById(R.id.bookCapTv)).getText().toString());
        click(first);
        // a page takes a minute to read aloud: pages turn by themselves only when the clock is moved that far
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        reader = ChatTestSupport.start(ReadBookActivity.class, shadowOf(book).getNextStartedActivity());
        View flip = reader.findViewById(R.id.flipView);
        // The reader can only lay out pages once the flip view has a width.
        waitFor(() -> flip.getWidth() > 0);
        assertEquals("1/1", page());
        assertTrue(lastSpoken().startsWith("东胜神洲傲来国"));

        touch(flip, 20, 300); // back from the first page: no turn
        assertEquals("1/1", page());
        // A tap at x 300 turns forward one page within the chapter.
        touch(flip, 300, 300);
        assertEquals("1/2", page());
        String second = lastSpoken();
        assertTrue(second.endsWith("名叫悟空。"));
        // read to its end (the sound may start a little later than its text was sent): the preloaded next chapter
        for (int s = 0; s < 200 && config.getInt("b1position", 0) == 1; s++) {
            // Each step moves the main looper's clock one second, for at most 200 steps, and the
            // loop stops as soon as b1position leaves 1. The short sleep gives work off the main
            // thread a moment between steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(5);
        }
        assertEquals("2/1", page());
        assertTrue(lastSpoken().startsWith("孙悟空在斜月三星洞中"));
        touch(flip, 50, 250); // swipe back
        assertEquals("1/2", page());
        // Back on chapter one's last page, the same text is read again.
        assertEquals(second, lastSpoken());
        touch(flip, 250, 50); // swipe on
        assertEquals("2/1", page());
        touch(flip, 300, 300);
        assertEquals("2/2", page());
        touch(flip, 300, 300); // the book's end
        assertEquals("2/2", page());
        assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());

        touch(flip, 160, 160); // the bars
        waitFor(() -> reader.findViewById(R.id.footBar).getVisibility() == View.VISIBLE);
        BookSeekBar size = reader.findViewById(R.id.bookSeekBar);
        // One step right on the size bar saves text size 20 and keeps the reader on the same page.
        size.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(20, config.getInt("bookTextSize", 0));
        assertEquals("2/2", page());
        String left = lastSpoken();
        // Night mode saves bookDay as 1 and paints the root dark.
        click(reader.findViewById(R.id.nightIv));
        assertEquals(1, config.getInt("bookDay", 0));
        assertEquals(0xff18191c, ((ColorDrawable) reader.findViewById(R.id.rootLinear).getBackground()).getColor());
        click(reader.findViewById(R.id.barBackIv));
        assertTrue(reader.isFinishing());

        // asked again, the book opens the reader at the same page, in the same mode and size
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0)); // the assistant's replies
        book = askForBook();
        // The sound length is set back to one minute before the reader opens, so its pages again
        // do not turn by themselves.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        reader = ChatTestSupport.start(ReadBookActivity.class, shadowOf(book).getNextStartedActivity());
        waitFor(() -> left.equals(lastSpoken())); // the page left is read aloud again
        assertEquals("2/2", page());
        // The size saved as 20 comes back as bar progress 4, and night mode is kept.
        assertEquals(4, ((BookSeekBar) reader.findViewById(R.id.bookSeekBar)).getProgress());
        assertEquals(0xff18191c, ((ColorDrawable) reader.findViewById(R.id.rootLinear).getBackground()).getColor());

        // on a later page at the largest size, the smallest leaves the chapter fewer pages: its last one is shown
        View pages = reader.findViewById(R.id.flipView);
        touch(pages, 160, 160);
        waitFor(() -> reader.findViewById(R.id.footBar).getVisibility() == View.VISIBLE);
        BookSeekBar bar = reader.findViewById(R.id.bookSeekBar);
        waitFor(() -> bar.getWidth() > 0);
        // A touch at the bar's far end picks the largest size, 36.
        touch(bar, bar.getWidth(), bar.getWidth());
        assertEquals(36, config.getInt("bookTextSize", 0));
        assertEquals("2/2", page());
        touch(pages, 300, 300);
        // At size 36 a line of width w holds w/36 characters instead of w/20, so chapter two now
        // runs to a third page.
        assertEquals("2/3", page());
        // The bars hide after the page turn, so they are opened again before the next size change.
        waitFor(() -> reader.findViewById(R.id.footBar).getVisibility() == View.GONE);
        touch(pages, 160, 160);
        waitFor(() -> reader.findViewById(R.id.footBar).getVisibility() == View.VISIBLE);
        // At the smallest size the chapter has only two pages, so page three is gone and the
        // reader shows the last page, 2/2.
        touch(bar, 0, 0);
        assertEquals("2/2", page());
    }

    @Test
    public void theBarsSetModeAndSizeBeforeAChapterHasArrived() throws Exception {
        login("13700008102");
        BookActivity book = askForBook();
        RecyclerView chapters = ((PullLoadMoreRecyclerView) book.findViewById(R.id.recyclerView)).getRecyclerView();
        waitFor(() -> chapters.getChildCount() == 3);
        config.edit().putString("token", "lapsed").commit(); // the sign-in has lapsed: no chapter comes
        click(chapters.getLayoutManager().findViewByPosition(1));
        reader = ChatTestSupport.start(ReadBookActivity.class, shadowOf(book).getNextStartedActivity());
        View flip = reader.findViewById(R.id.flipView);
        waitFor(() -> flip.getWidth() > 0);
        // With no chapter text loaded, the bars still open from a tap in the middle, and night
        // mode and the smallest size, 16, are still saved.
        touch(flip, 160, 160);
        waitFor(() -> reader.findViewById(R.id.footBar).getVisibility() == View.VISIBLE);
        click(reader.findViewById(R.id.nightIv));
        assertEquals(1, config.getInt("bookDay", 0));
        BookSeekBar size = reader.findViewById(R.id.bookSeekBar);
        touch(size, 0, 0);
        assertEquals(16, config.getInt("bookTextSize", 0));
    }
}
