// Stand-in for the Ximalaya OpenSDK, which no registry serves: the player. This machine plays no sound; the stand-in
// keeps the player's state (play list, current sound, playing or paused, position) on the main looper's clock and
// tells its listeners as the real player does.
package com.ximalaya.ting.android.opensdk.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.player.advertis.IXmAdsStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;

import java.util.ArrayList;
import java.util.List;

public class XmPlayerManager {
    /** Length of a sound that gives none, in ms. */
    private static final int DEFAULT_DURATION = 180_000;
    private static XmPlayerManager instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<IXmPlayerStatusListener> listeners = new ArrayList<>();
    private List<Track> playList = new ArrayList<>();
    private XmPlayListControl.PlayMode mode = XmPlayListControl.PlayMode.PLAY_MODEL_LIST;
    private int index = -1;
    private boolean playing;
    private boolean breakpointResume = true;
    /** Counts the play list's resets. */
    private int session;
    /** Position at the last start or pause, and the clock when playing started. */
    private int position;
    private long startedAt;
    private final Runnable complete = this::onComplete;
    /** While playing, the position is told each second. */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            tell(l -> l.onPlayProgress(getPlayCurrPositon(), getDuration()));
            main.postDelayed(this, 1000);
        }
    };

    public static XmPlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new XmPlayerManager();
        }
        return instance;
    }

    public void init() {
    }

    public void addAdsStatusListener(IXmAdsStatusListener listener) {
    }

    public void addPlayerStatusListener(IXmPlayerStatusListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setVolume(float left, float right) {
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlayMode(XmPlayListControl.PlayMode mode) {
        this.mode = mode;
    }

    public void setBreakpointResume(boolean breakpointResume) {
        this.breakpointResume = breakpointResume;
    }

    public void playList(TrackList trackList, int startIndex) {
        playList = new ArrayList<>(trackList.getTracks());
        play(startIndex);
    }

    public void addTracksToPlayList(List<Track> tracks) {
        playList.addAll(tracks);
    }

    public List<Track> getPlayList() {
        return playList;
    }

    public Track getTrack(int i) {
        return i >= 0 && i < playList.size() ? playList.get(i) : null;
    }

    public int getCurrentIndex() {
        return index;
    }

    public void removeListByIndex(int i) {
        if (i >= 0 && i < playList.size()) {
            playList.remove(i);
        }
    }

    /** Prepares the sound at i and plays it from the start. */
    public void play(int i) {
        if (i < 0 || i >= playList.size()) {
            return;
        }
        Track last = getTrack(index), now = playList.get(i);
        stopClock();
        index = i;
        position = 0;
        int told = session;
        tell(l -> {
            if (told == session) { // a sound of a list since reset is not prepared any more
                l.onSoundSwitch(last, now);
                l.onSoundPrepared();
            }
        });
        play();
    }

    public void play() {
        if (playing || getTrack(index) == null) {
            return;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        main.postDelayed(complete, getDuration() - position);
        main.postDelayed(progress, 1000);
        tell(l -> {
            l.onPlayStart();
            l.onPlayProgress(getPlayCurrPositon(), getDuration());
        });
    }

    public void pause() {
        if (!playing) {
            return;
        }
        stopClock();
        tell(IXmPlayerStatusListener::onPlayPause);
    }

    public void stop() {
        stopClock();
        position = 0;
        tell(IXmPlayerStatusListener::onPlayStop);
    }

    public void playPre() {
        if (index > 0) {
            play(index - 1);
        }
    }

    public void playNext() {
        if (index + 1 < playList.size()) {
            play(index + 1);
        }
    }

    public void seekTo(int ms) {
        boolean was = playing;
        stopClock();
        position = Math.max(0, Math.min(ms, getDuration()));
        if (was) {
            play();
        }
    }

    public int getDuration() {
        Track t = getTrack(index);
        return t == null ? 0 : t.getDuration() > 0 ? t.getDuration() * 1000 : DEFAULT_DURATION;
    }

    public int getPlayCurrPositon() {
        return playing ? (int) Math.min(getDuration(), position + SystemClock.uptimeMillis() - startedAt) : position;
    }

    public void clearPlayCache() {
    }

    public void resetPlayList() {
        stopClock();
        playList = new ArrayList<>();
        index = -1;
        session++;
        position = 0;
    }

    /** Stops the sound without telling the listeners; a later play starts it again from the start. */
    public void resetPlayer() {
        stopClock();
        position = 0;
    }

    /** Tells the listeners on the main looper. */
    private void tell(java.util.function.Consumer<IXmPlayerStatusListener> event) {
        main.post(() -> {
            for (IXmPlayerStatusListener l : new ArrayList<>(listeners)) {
                event.accept(l);
            }
        });
    }

    private void stopClock() {
        if (playing) {
            position = getPlayCurrPositon();
            playing = false;
        }
        main.removeCallbacks(complete);
        main.removeCallbacks(progress);
    }

    private void onComplete() {
        playing = false;
        main.removeCallbacks(progress);
        position = getDuration();
        for (IXmPlayerStatusListener l : new ArrayList<>(listeners)) {
            l.onSoundPlayComplete();
        }
        if (mode == XmPlayListControl.PlayMode.PLAY_MODEL_LIST && index + 1 < playList.size()) {
            play(index + 1);
        }
        if (!breakpointResume) {
            position = 0;
        }
    }
}
