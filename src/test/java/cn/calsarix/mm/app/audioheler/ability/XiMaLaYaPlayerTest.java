/*
 * Plays audiobooks and songs that are asked of the assistant and checks that the main screen's
 * player answers to new voice commands, to its own buttons and to the buttons in its notification.
 * command() opens a fresh assistant from the main screen, types the words and waits until that
 * assistant finishes. Each check then reads two things: the shared XmPlayerManager for the track,
 * the play state and the playlist, and the main screen's text views for what is shown. openMain
 * must run first, since assistant(), shown() and notification() all read the main field it sets.
 */
package cn.calsarix.mm.app.audioheler.ability;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.calsarix.mm.ChatTestSupport;
import cn.calsarix.mm.R;
import cn.calsarix.mm.app.audioheler.DaoAudioActivity;
import cn.calsarix.mm.app.main.MainActivity;

import static cn.calsarix.mm.app.audioheler.AssistantDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Audiobooks and songs asked of the assistant play in the main screen's player, which the voice, its buttons and the
 * notification's buttons control.
 */
@RunWith(RobolectricTestRunner.class)
public class XiMaLaYaPlayerTest {
    @Rule
    public final TestRule assistant = session();
    private MainActivity main;
    private XmPlayerManager player;

    @Before
    public void setUp() throws Exception {
        // The player instance is taken from the test application once per test, and every later
        // check on play state and the playlist goes through it.
        player = XmPlayerManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private void openMain(String mobile) throws Exception {
        login(mobile);
        main = ChatTestSupport.start(MainActivity.class, null);
    }

    /** Opens the assistant from the main screen and waits until it listens. */
    private DaoAudioActivity assistant() {
        click(main.findViewById(R.id.mainXiaoDaoTv));
        // The assistant is built from the intent the main screen started, and nothing is typed
        // until it listens.
        DaoAudioActivity activity = ChatTestSupport.start(DaoAudioActivity.class, shadowOf(main).getNextStartedActivity());
        waitListening();
        return activity;
    }

    /** Says the words to a new assistant screen and waits until it closes for the player. */
    private void command(String words) {
        DaoAudioActivity activity = assistant();
        type(activity, words);
        waitFor(activity::isFinishing);
    }

    private String shown(int id) {
        return String.valueOf(((TextView) main.findViewById(id)).getText());
    }

    private String playing() {
        // This is the title of the track at the player's current playlist index, which is the
        // player's own view of what plays, as opposed to the title the screen shows.
        return player.getTrack(player.getCurrentIndex()).getTrackTitle();
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under id 1000. It can be posted some time after playback
        // starts, so the test waits for it.
        waitFor(() -> shadowOf(manager).getNotification(1000) != null);
        return shadowOf(manager).getNotification(1000);
    }

    @Test
    public void anAudiobookIsPickedAndControlledByVoiceButtonsAndNotification() throws Exception {
        openMain("13700008001");
        DaoAudioActivity activity = assistant();
        type(activity, "我想听三国演义");
        // The album request leaves the assistant listening for a choice, and '第二个' picks the
        // second album; the author line then shows which telling was picked.
        waitListening();
        type(activity, "第二个");
        waitFor(() -> activity.isFinishing() && shown(R.id.titleTv).equals("袁阔成三国 第一回"));
        assertTrue(player.isPlaying());
        assertEquals("三国演义（袁阔成评书）", shown(R.id.autherTv));

        command("下一集");
        waitFor(() -> player.isPlaying() && shown(R.id.titleTv).equals("袁阔成三国 第二回"));
        command("暂停");
        waitFor(() -> !player.isPlaying());

        click(main.findViewById(R.id.albumLogoIv));
        waitFor(player::isPlaying);
        click(main.findViewById(R.id.lastPlayIv));
        waitFor(() -> shown(R.id.titleTv).equals("袁阔成三国 第一回"));
        click(main.findViewById(R.id.lastPlayIv)); // the first episode has none before it
        // So the previous button only shows a toast, and the player stays on episode one.
        assertEquals("没有上一首了", ShadowToast.getTextOfLatestToast());
        assertEquals("袁阔成三国 第一回", playing());
        SeekBar seekBar = main.findViewById(R.id.bootkSeekBar);
        // The seek bar counts in seconds: progress 60 moves the player to 60,000 ms.
        seekBar.setProgress(60);
        // setProgress alone is not a user drag, so the stop-tracking callback is called by hand to
        // apply the seek.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(60_000, player.getPlayCurrPositon());
        // The time text then reads 01:00 to 01:09 over the track's length of 26:40, because
        // playback may have moved on a few seconds by then.
        waitFor(() -> shown(R.id.timeTv).matches("01:0\\d/26:40"));

        // the notification's buttons: pause, then play, then next
        for (int button : new int[] {R.id.playPauseIv, R.id.startPlayIv, R.id.playNextIv}) {
            // The play state before the click decides what the wait looks for. Pause and play must
            // flip isPlaying, and next must change the track to episode two.
            boolean wasPlaying = player.isPlaying();
            // The notification's RemoteViews are inflated into a throwaway FrameLayout to get real
            // button views whose click handlers can be run.
            notification().contentView.apply(main.getApplicationContext(), new FrameLayout(main.getApplicationContext())).findViewById(button).performClick();
            waitFor(() -> button == R.id.playNextIv ? playing().equals("袁阔成三国 第二回") : player.isPlaying() != wasPlaying);
        }
        waitFor(() -> shown(R.id.titleTv).equals("袁阔成三国 第二回"));
        // Tapping the notification sends its saved content intent to NotifyActivity. That activity
        // starts MainActivity and finishes at once.
        Intent tapped = shadowOf(notification().contentIntent).getSavedIntent();
        NotifyActivity notify = ChatTestSupport.start(NotifyActivity.class, tapped);
        assertEquals(MainActivity.class.getName(), shadowOf(notify).getNextStartedActivity().getComponent().getClassName());
        assertTrue(notify.isFinishing());

        // The release button removes the player views from the main screen, stops playback and
        // empties the playlist.
        click(main.findViewById(R.id.releasePlayIv));
        waitFor(() -> main.<android.view.ViewGroup>findViewById(R.id.bookPlayRela).getChildCount() == 0);
        assertFalse(player.isPlaying());
        assertTrue(player.getPlayList().isEmpty());
    }

    @Test
    public void aSongPlaysAndNextFetchesAnotherFromTheMusicService() throws Exception {
        openMain("13700008002");
        // A song request plays straight away; unlike an album request, there is no step to pick
        // from a list.
        command("来一首茉莉花");
        waitFor(() -> player.isPlaying() && shown(R.id.titleTv).equals("茉莉花"));
        // the song's play link was followed to its sound file
        assertEquals("http://server.example/sound/molihua.mp3", player.getTrack(player.getCurrentIndex()).getPlayUrl32());

        // Next on a song fetches a new song from the music service, first 学猫叫 and then 沙漠骆驼, each
        // with its own sound file url.
        click(main.findViewById(R.id.nextPlayIv));
        waitFor(() -> shown(R.id.titleTv).equals("学猫叫") && player.isPlaying());
        assertEquals("小潘潘", shown(R.id.autherTv));
        assertEquals("http://server.example/sound/xuemaojiao.mp3", player.getTrack(player.getCurrentIndex()).getPlayUrl32());
        command("下一首");
        waitFor(() -> shown(R.id.titleTv).equals("沙漠骆驼"));
        // Previous goes back one song, and after three songs have played the playlist holds two
        // tracks.
        click(main.findViewById(R.id.lastPlayIv));
        waitFor(() -> shown(R.id.titleTv).equals("学猫叫"));
        assertEquals(2, player.getPlayList().size());
    }
}
