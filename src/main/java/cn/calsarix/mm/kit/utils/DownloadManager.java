/*
 * Streams a URL's body into a file on a new thread for each call, through one shared OkHttp
 * client. Results come back through a main-thread handler, so listener methods run on the main
 * thread and can touch views. Progress is posted once for each chunk written, and onSuccess or
 * onFail is posted at the end.
 */
package cn.calsarix.mm.kit.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a URL into a file in the background; the listener hears progress and the outcome on the main thread.
 */
public class DownloadManager {
    private static final DownloadManager instance = new DownloadManager();
    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static DownloadManager get() {
        return instance;
    }

    /**
     * Saves the URL's body as dir/fileName (dir made if missing); a failed download leaves no file.
     */
    public void download(String url, String dir, String fileName, OnDownloadListener listener) {
        new Thread(() -> {
            File file = new File(dir, fileName);
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                // A status outside 2xx becomes an IOException, so it takes the same failure path
                // as a network error.
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                file.getParentFile().mkdirs();
                // contentLength is -1 when the server sends no length, and progress then stays 0.
                long total = response.body().contentLength(), done = 0;
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        done += n;
                        // Long arithmetic keeps done * 100 from overflowing on large files; with
                        // total 200000 and done 50000 the listener gets 25.
                        int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        // progress is a new local on each pass, so each posted callback keeps its
                        // own value.
                        handler.post(() -> listener.onProgress(progress));
                    }
                }
                handler.post(() -> listener.onSuccess(file));
            } catch (IOException | RuntimeException e) {
                // Deletes whatever part of the file was already written, so a failure leaves no
                // partial file.
                file.delete();
                handler.post(listener::onFail);
            }
        }, "download").start();
    }

    public interface OnDownloadListener {
        void onSuccess(File file);

        void onProgress(int progress);

        void onFail();
    }
}
