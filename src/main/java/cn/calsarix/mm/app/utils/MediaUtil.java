/*
 * Probes the microphone and reads media duration. validateMicAvailability makes sure the
 * record-audio permission is granted, requesting it and returning false if not. It then opens a
 * short-lived AudioRecord, starts and stops it, and shows a dialog with the caller's message when
 * recording could not start. getLenthOfVideo prepares a MediaPlayer synchronously and returns its
 * duration.
 */
package cn.calsarix.mm.app.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;

public class MediaUtil {
    private final static int PERMISSIONS_REQUEST_RECORD_AUDIO = 1;
    private final static int SAMPLERATE = 44100;
    private final static int CHANNEL_IN_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private final static int AUDIOFORMAT = AudioFormat.ENCODING_DEFAULT;
    private final static int BUFFERSIZE = 44100;

    public static boolean validateMicAvailability(Context context,String msg) {

        // 动态权限检查
        int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // 进入到这里代表没有权限.
            ActivityCompat.requestPermissions((Activity)context, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSIONS_REQUEST_RECORD_AUDIO);
            return false;
        }

        // 运行到此处代表已经有录音权限.
        // 实例化一个默认的音频录制器.
        AudioRecord audioRecord = new AudioRecord(
                MediaRecorder.AudioSource.MIC,SAMPLERATE,
                CHANNEL_IN_CONFIG, AUDIOFORMAT, BUFFERSIZE);

        Boolean isAvailable = true;

        try {
            // 录制状态检查
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
                isAvailable = false;
            }
            // Throws IllegalStateException if the recorder failed to initialize, and the catch
            // below turns that into false.
            audioRecord.startRecording();
            // 获取录制实例的状态
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                isAvailable = false;
                audioRecord.stop();
            }
            audioRecord.stop();

        } catch (IllegalStateException e) {
            // 录制器未能初始化或麦克风被占用
            isAvailable = false;
        } finally {
            // Runs on every path, including the exception, so the recorder is always released.
            audioRecord.release();
        }

        if (!isAvailable) {
            //麦克风不可用
            new MaterialDialog.Builder(context)
                    .content(msg)
                    .positiveText("确定")
                    .build()
                    .show();
        }

        return isAvailable;
    }
    /**
     * @param url 视频地址：本地、网络
     * @return 返回视频时长
     */
    public static int getLenthOfVideo(String url){
        MediaPlayer mediaPlayer = new MediaPlayer();;
        try {
            mediaPlayer.setDataSource(url);
            // Blocks the calling thread until the source is ready, including any network fetch.
            // Only IOException gives 0; other exceptions propagate. The returned duration is in
            // milliseconds.
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }

        return mediaPlayer.getDuration();
    }

}
