/*
 * A single shared instance holds at most one MediaPlayer, along with the listener and uri of that
 * playback. Starting a playback stops the current one first, and reset clears all three fields
 * together. So a completion or stop is reported once, to the listener of the playback that ended.
 */
package cn.calsarix.mm.kit.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

/**
 * Plays one audio file at a time; starting another stops the one playing.
 */
public class AudioPlayManager {
    private static final String TAG = "AudioPlayManager";
    private static final AudioPlayManager instance = new AudioPlayManager();
    private MediaPlayer mediaPlayer;
    private IAudioPlayListener listener;
    private Uri uri;

    public static AudioPlayManager getInstance() {
        return instance;
    }

    /**
     * Plays the file from the position (ms); the listener hears onStart, then onComplete or onStop.
     */
    public void startPlay(Context context, Uri uri, IAudioPlayListener listener, int position) {
        stopPlay();
        this.uri = uri;
        this.listener = listener;
        MediaPlayer player = new MediaPlayer();
        // The player is stored before setup so that the catch block's stopPlay releases this
        // player too.
        mediaPlayer = player;
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(context, uri);
            player.setOnCompletionListener(mp -> {
                // A completion from a player that has since been replaced is ignored.
                if (mediaPlayer == player) {
                    // The listener is read before reset clears it.
                    IAudioPlayListener l = this.listener;
                    reset();
                    if (l != null) {
                        l.onComplete(uri);
                    }
                }
            });
            player.prepare();
            // Zero or a negative position plays from the start.
            if (position > 0) {
                player.seekTo(position);
            }
            player.start();
            if (listener != null) {
                listener.onStart(uri);
            }
        } catch (Exception e) {
            Log.w(TAG, "play " + uri, e);
            // A failure releases the player and reports onStop to the new listener, without an
            // onStart.
            stopPlay();
        }
    }

    public void pausePlay() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void resumePlay() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    /**
     * Moves the playing file to the position (ms).
     */
    public void seekTo(int position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Stops what plays, if anything; its listener hears onStop.
     */
    public void stopPlay() {
        if (mediaPlayer == null) {
            return;
        }
        // Both are copied first because reset clears them.
        IAudioPlayListener l = listener;
        Uri stopped = uri;
        reset();
        if (l != null) {
            l.onStop(stopped);
        }
    }

    /**
     * Callers check that mediaPlayer is not null first.
     */
    private void reset() {
        mediaPlayer.release();
        mediaPlayer = null;
        listener = null;
        uri = null;
    }
}
