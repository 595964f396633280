// Stand-in for the PLDroidShortVideo SDK, which no registry serves: the clip editor. A renderer can't be had: it keeps the
// playback state of the clip it was given and draws nothing.
package com.qiniu.pili.droid.shortvideo;

import android.opengl.GLSurfaceView;

public class PLShortVideoEditor {
    final PLVideoEditSetting setting;
    PLDisplayMode displayMode = PLDisplayMode.FIT;
    boolean playing;

    public PLShortVideoEditor(GLSurfaceView preview, PLVideoEditSetting setting) {
        this.setting = setting;
    }

    public void setDisplayMode(PLDisplayMode mode) {
        displayMode = mode;
    }

    public void startPlayback() {
        playing = true;
    }

    public void pausePlayback() {
        playing = false;
    }

    public void stopPlayback() {
        playing = false;
    }
}
