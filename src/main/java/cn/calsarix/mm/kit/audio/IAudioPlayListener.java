package cn.calsarix.mm.kit.audio;

import android.net.Uri;

/**
 * Told how a playback of AudioPlayManager goes.
 */
public interface IAudioPlayListener {
    void onStart(Uri uri);

    void onStop(Uri uri);

    void onComplete(Uri uri);
}
