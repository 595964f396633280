// Stand-in for the PLDroidShortVideo SDK's uploader, which no registry serves: instead of the cloud storage it sends
// the file, with the upload token, to the storage stand-in of the stub server (/qiniu/upload) and hands its answer
// (holding the stored file's "key", else an "error") to the listener on the main thread.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class PLShortVideoUploader {
    private static final String URL = "https://app.example:8888/qiniu/upload";
    private final Handler main = new Handler(Looper.getMainLooper());
    private final OkHttpClient http = new OkHttpClient();
    private PLUploadResultListener listener;

    public PLShortVideoUploader(Context context, PLUploadSetting setting) {
    }

    public void setUploadResultListener(PLUploadResultListener listener) {
        this.listener = listener;
    }

    public void startUpload(String filePath, String token) {
        File file = new File(filePath);
        HttpUrl url = HttpUrl.parse(URL).newBuilder().addQueryParameter("token", token)
                .addQueryParameter("name", file.getName()).build();
        new Thread(() -> {
            try {
                if (!file.isFile()) {
                    throw new java.io.FileNotFoundException(filePath);
                }
                Request request = new Request.Builder().url(url)
                        .post(RequestBody.create(MediaType.parse("application/octet-stream"), file)).build();
                try (Response response = http.newCall(request).execute()) {
                    JSONObject answer = new JSONObject(response.body().string());
                    if (!response.isSuccessful() || !answer.has("key")) {
                        main.post(() -> listener.onUploadVideoFailed(response.code(), answer.optString("error")));
                        return;
                    }
                    main.post(() -> listener.onUploadVideoSuccess(answer));
                }
            } catch (Exception e) {
                main.post(() -> listener.onUploadVideoFailed(-1, String.valueOf(e.getMessage())));
            }
        }).start();
    }
}
