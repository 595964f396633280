// Stand-in for the Umeng share SDK, which no registry serves: one share. The platforms' apps can't be had here: a share with
// a platform and a video is reported started and done (on the main thread), one without them as an error.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMVideo;

public class ShareAction {
    private SHARE_MEDIA platform;
    private UMVideo media;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMVideo media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) {
                return;
            }
            callback.onStart(platform);
            if (platform == null || media == null || media.url == null) {
                callback.onError(platform, new IllegalStateException("nothing to share"));
            } else {
                System.out.println("[share] " + platform + " " + media.url);
                callback.onResult(platform);
            }
        });
    }
}
