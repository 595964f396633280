// Stand-in for the Umeng share SDK, which no registry serves: an image (here a thumbnail file) to share.
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {
    final File file;

    public UMImage(Context context, File file) {
        this.file = file;
    }
}
