// Stand-in for the PLDroidPlayer SDK's video view, which no registry serves: a renderer can't be had, so this view
// decodes nothing. It keeps the player's state (source, playing, position by the clock while playing) and reports
// buffering start and end on the main thread when playback starts, as the player does once the stream is open.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;

import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;

public class PLVideoView extends FrameLayout implements IMediaController.MediaPlayerControl {
    private final Handler main = new Handler(Looper.getMainLooper());
    private Uri uri;
    private boolean looping, playing, opened;
    private int aspectRatio;
    private long position, startedAt;
    private IMediaController controller;
    private PLOnInfoListener infoListener;
    private PLOnErrorListener errorListener;

    public PLVideoView(Context context) {
        super(context);
    }

    public void setDisplayAspectRatio(int ratio) {
        aspectRatio = ratio;
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        opened = false;
        position = 0;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setMediaController(IMediaController controller) {
        this.controller = controller;
        controller.setMediaPlayer(this);
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void start() {
        if (uri == null || playing) {
            return;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        if (!opened) {
            opened = true;
            Uri source = uri;
            main.post(() -> {
                if (infoListener != null && source == uri) {
                    infoListener.onInfo(PLOnInfoListener.MEDIA_INFO_BUFFERING_START, 0);
                    infoListener.onInfo(PLOnInfoListener.MEDIA_INFO_BUFFERING_END, 0);
                }
            });
        }
    }

    @Override
    public void pause() {
        if (playing) {
            position = getCurrentPosition();
            playing = false;
        }
    }

    public void stopPlayback() {
        playing = false;
        opened = false;
        position = 0;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public long getCurrentPosition() {
        return playing ? position + SystemClock.uptimeMillis() - startedAt : position;
    }

    /** Unknown without a decoder. */
    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        return opened ? 100 : 0;
    }
}
