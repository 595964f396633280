/*
 * Turns a text into one MP3 file by asking a speech service for audio part by part and joining the
 * answers. getVoiceFile resets the shared state and splits the text, and downLoad sends one PUT
 * request for the part at position. Each successful response queues the next request from inside
 * the OkHttp callback, so parts are fetched one after another in order. The response streams stay
 * open in inputStreams until the last part arrives; then they are copied back to back into one
 * file for the listener, or onError ends the run at the first failure.
 */
package cn.calsarix.mm.app.audioheler.audiohelper.util;

import android.os.Environment;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BDVoiceGetterBuffer {
    private static BDVoiceGetterBuffer voiceGetterBuffer = null;

    /**
     * Lazily creates the one shared instance; the second null check inside the lock stops two
     * threads that both saw null from each making one.
     */
    public static BDVoiceGetterBuffer getInstance() {
        if (voiceGetterBuffer == null) {
            synchronized (BDVoiceGetterBuffer.class) {
                if (voiceGetterBuffer == null) {
                    voiceGetterBuffer = new BDVoiceGetterBuffer();
                }
            }
        }
        return voiceGetterBuffer;
    }


    /**
     * Index of the next part to request; downLoad increments it before the call is queued, so in
     * the callback it already equals the number of parts requested so far.
     */
    private int position = 0;
    private List<String> parts = new ArrayList<>();

    /**
     * content must be non-null because its length is read; a new call resets parts, position and
     * the collected streams and replaces the listener.
     */
    public void getVoiceFile(String content, String id, String token, BufferListener bufferListener) {
        this.bufferListener = bufferListener;
        parts.clear();
        position = 0;
        inputStreams.clear();
        if (content.length() >= 500) {
            parts.addAll(stringSub(content));
        } else
            parts.add(content);
        downLoad(id, token);
    }

    /**
     * Holds the response streams in request order; a Vector is used because its elements()
     * enumeration is what SequenceInputStream takes.
     */
    private Vector<InputStream> inputStreams = new Vector<>();
    private BufferListener bufferListener;

    private void downLoad(String id, String token) {
        Map<String, String> args = new HashMap<>();
        args.put("userid", id);
        args.put("token", token);
        args.put("content", parts.get(position));

        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(args));

        Request request = new Request.Builder()
                .url("https://app.voice-service.example:8888/baiDuAi")
                .put(body)
                .build();
        position++;

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                bufferListener.onError();
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    bufferListener.onError();
                    return;
                }
                InputStream inputStream = response.body().byteStream();
                inputStreams.add(inputStream);
                if (position < parts.size()) {
                    downLoad(id, token);
                } else
                    try {

                        String directory = isExistDir(Environment.getExternalStorageDirectory().getPath() + "/daosheng/xiaodao");
                        // 要保存的文件
                        File file = new File(directory, "xiaodao.mp3");
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        // SequenceInputStream reads each stream to its end before moving on, so
                        // the file holds the parts' audio in the order they were sent.
                        InputStream in = new SequenceInputStream(inputStreams.elements());
                        byte[] b = new byte[2048];
                        int len;
                        while ((len = in.read(b)) != -1) {
                            fileOutputStream.write(b, 0, len);
                        }
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        in.close();

                        bufferListener.onSuccessFile(file);
                    } catch (Exception e) {
                        bufferListener.onError();
                    }
            }
        });
    }

    /**
     * mkdirs returns false when the directory already exists or cannot be made; in every case the
     * absolute path is returned for the file to be written into.
     */
    private String isExistDir(String saveDir) throws IOException {
        File downloadFile = new File(saveDir);
        if (!downloadFile.mkdirs()) {
            downloadFile.createNewFile();
        }
        return downloadFile.getAbsolutePath();
    }


    /**
     * 将一个字符串按照指定大小进行拆分，返回一个子符串List列表
     *
     * @param str 源字符串
     * @return 子字符串列表
     */

    private List<String> stringSub(String str) {
        // Cuts the text into 1000-character pieces: 1500 characters give 0–1000 and 1000–1500, and
        // because the loop also runs when i equals the length, exactly 2000 characters add an
        // empty third piece.
        int size = 1000;
        List<String> list = new ArrayList();
        int i = 0;
        while (i <= str.length()) {
            int endIndex = i + size < str.length() ? i + size : str.length();
            String result = str.substring(i, endIndex);
            list.add(result);
            i = i + size;
        }
        return list;

    }

    public interface BufferListener {
        public void onError();

        public void onSuccessFile(File file);

    }


}
