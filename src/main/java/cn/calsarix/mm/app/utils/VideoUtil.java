/*
 * Copies the file at the given path to one fixed file under the recorder's cache folder on a new
 * thread. It then reports the copy's path, or shows a failure toast, on the main thread. Every
 * call writes the same file, so each transfer overwrites the last.
 */
package cn.calsarix.mm.app.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.calsarix.mm.app.main.dynamic.recordhelper.RecordHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Prepares a chosen video for publishing: copies it into the recorder's folder, off the main thread.
 */
public class VideoUtil {
    public static final String TRANSFER_PATH = RecordHelper.CACHE_DIR + "/transfer.mp4";

    public interface OnTransferListener {
        /** On the main thread, with the path of the copy. */
        void onTransfer(String outputPath);
    }

    public static void onVideoTransfer(Context context, String path, OnTransferListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                File out = new File(TRANSFER_PATH);
                // If the folder cannot be made, opening the output stream throws an IOException,
                // which ends in the failure toast.
                out.getParentFile().mkdirs();
                try (InputStream in = new FileInputStream(path); OutputStream to = new FileOutputStream(out)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        to.write(buf, 0, n);
                    }
                }
                // Posting through the main-looper handler runs the listener and the toast on the
                // main thread rather than the worker.
                main.post(() -> listener.onTransfer(TRANSFER_PATH));
            } catch (IOException e) {
                main.post(() -> Toast.makeText(context, "视频处理失败", Toast.LENGTH_SHORT).show());
            }
        }).start();
    }
}
