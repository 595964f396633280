/*
 * Uploads a video with a cover frame through the short-video uploader, then registers both with
 * the server. upload() shows a blocking dialog and posts for an upload token. On success it saves
 * a frame of the video as JPEG and uploads it; the shared result listener then uploads the video,
 * and after that second success up() posts both returned keys with the text. All state lives in
 * static fields, with id and token reloaded from the "config" preferences on each getInstance
 * call, so a new upload() replaces what a running chain reads.
 */
package cn.calsarix.mm.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.widget.Toast;

import cn.calsarix.mm.kit.net.OKHttpHelper;
import cn.calsarix.mm.kit.net.SimpleCallback;
import cn.calsarix.mm.kit.net.base.DataResult;
import cn.calsarix.mm.kit.net.base.StatusResult;

import com.android.tu.loadingdialog.LoadingDailog;
import com.qiniu.pili.droid.shortvideo.PLShortVideoUploader;
import com.qiniu.pili.droid.shortvideo.PLUploadResultListener;
import com.qiniu.pili.droid.shortvideo.PLUploadSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpUtil {
    private static OkHttpUtil okHttpUtil = null;
    /**
     * Fixed target for the cover image, overwritten by each upload; its parent directory must
     * exist for the write to succeed.
     */
    public final static String FILE_PATH = "/sdcard/daosheng/record.png";

    private static PLShortVideoUploader shortVideoUploader;
    private static LoadingDailog loadingDailog;
    private static String content;
    private static String coverKey, videoKey;
    /**
     * Upload stage read by the listener: 1 while the cover is uploading, 2 while the video is.
     */
    private static int uploadFile = 0;
    private static HttpListener httpListener;
    private static String id, token, uploadTolen, upedUrl, videoPath = "";
    private static Context mcontext;

    /**
     * Creates the instance and the uploader once, binding the uploader to the application context
     * so it keeps no activity.
     */
    public static OkHttpUtil getInstance(Context context) {
        if (okHttpUtil == null) {
            okHttpUtil = new OkHttpUtil();
            try {
                PLUploadSetting setting = new PLUploadSetting();
                shortVideoUploader = new PLShortVideoUploader(context.getApplicationContext(), setting); // context 是 Context 对象
                shortVideoUploader.setUploadResultListener(uploadResultListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
            // Runs on every call, so the token and user id sent later are those stored when
            // getInstance was last called; a missing key gives null.
            SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
            id = sp.getString("id", null);
            token = sp.getString("token", null);
        return okHttpUtil;
    }
    // 不要忽略此条回调

    // 先上传封面，再上传视频，两者完成后提交
    static PLUploadResultListener uploadResultListener = new PLUploadResultListener() {
        @Override
        public void onUploadVideoSuccess(JSONObject msg) {
            try {


                // One listener serves both stages and tells them apart by uploadFile. Any value
                // other than 1 is treated as the video stage and ends in up().
                if (uploadFile == 1) {
                    // A result without "key" throws JSONException, which dismisses the dialog and
                    // shows the failure toast.
                    coverKey = msg.getString("key");
                    uploadFile = 2;
                    // For the second stage, the same upload token is reused for the video at
                    // videoPath.
                    shortVideoUploader.startUpload(videoPath, uploadTolen);
                } else {
                    videoKey = msg.getString("key");
                    up();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                loadingDailog.dismiss();
                Toast.makeText(mcontext, "上传失败，请重试", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onUploadVideoFailed(int errorCode, String msg) {
            loadingDailog.dismiss();
            Toast.makeText(mcontext, "上传失败，请重试" + msg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Sends the cover and video keys with the text, token and user id to the URL given to
     * upload(). Code 0 counts as success and notifies the listener with null.
     */
    private static void up() {
        Map<String, String> upparams = new HashMap<>();
        upparams.put("token", token);
        upparams.put("imgpath", coverKey);
        upparams.put("viopath", videoKey);
        upparams.put("content", content);
        upparams.put("userid", id);


        OKHttpHelper.post(upedUrl, upparams, new SimpleCallback<StatusResult>() {
            @Override
            public void onUiSuccess(StatusResult statusResult) {
                if (statusResult.getCode() == 0) {
                    Toast.makeText(mcontext, "上传成功", Toast.LENGTH_SHORT).show();
                    httpListener.onReturn(null);
                    loadingDailog.dismiss();
                } else {
                    loadingDailog.dismiss();
                    Toast.makeText(mcontext, "上传失败，请重试" + statusResult.getCode(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onUiFailure(int code, String msg) {
                loadingDailog.dismiss();
                Toast.makeText(mcontext, "上传失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static Bitmap getVideoThumb(String path) { //获取视频缩略图
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(path);
        // getFrameAtTime() returns null when no frame can be read. saveBitmap then fails on the
        // null bitmap inside its try and returns null, so upload() shows the failure toast.
        return media.getFrameAtTime();
    }

    public interface HttpListener {
        void onReturn(String returnmsg);
    }

    /**
     * This is an instance method, so getInstance runs first and fills token and id. The dialog
     * cannot be cancelled by the user and is closed by the failure and success branches of the
     * chain.
     */
    public void upload(Context context, String upUrl, String content, HttpListener httpListener, String path) {
        videoPath = path;
        loadingDailog = new LoadingDailog.Builder(context)
                .setMessage("正在上传...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
        loadingDailog.show();
        OkHttpUtil.upedUrl = upUrl;
        OkHttpUtil.content = content;
        OkHttpUtil.mcontext = context;
        OkHttpUtil.httpListener = httpListener;
        // 获取七牛云上传凭证
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("userid", id);
        OKHttpHelper.post("https://app.example:8888/dynamics/getUpToken", params, new SimpleCallback<DataResult>() {
            @Override
            public void onUiSuccess(DataResult result) {
                if (result.getCode() ==0) {
                    // Stage 1 must be set before the cover upload starts, because the listener
                    // reads it on completion.
                    uploadFile = 1;
                    uploadTolen = result.getResult().get("uptoken").getAsString();
                    Bitmap thumb = getVideoThumb(path);
                    String savePath = saveBitmap(thumb);
                    if (savePath == null) {
                        loadingDailog.dismiss();
                        Toast.makeText(mcontext, "上传失败，请重试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    shortVideoUploader.startUpload(savePath, uploadTolen); //上传视频封面
                } else {
                    loadingDailog.dismiss();
                    Toast.makeText(mcontext, "获取taoken失败 " + result.getCode(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onUiFailure(int code, String msg) {
                loadingDailog.dismiss();
                Toast.makeText(mcontext, "获取taoken失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private String saveBitmap(Bitmap bitmap) {
        try {
            File file = new File(FILE_PATH);
            FileOutputStream fos = new FileOutputStream(file);
            // compress writes JPEG at quality 100 and returns false on failure; that case, like
            // any exception here, yields null.
            boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            if (!saved) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return FILE_PATH;
    }
}
