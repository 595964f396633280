// Stand-in for the PLDroidShortVideo SDK's recorder, which no registry serves. A camera and encoder can't be had:
// it times the sections it is asked to record (up to the maximum length) and, joining them, writes an MP4 container
// of that length without tracks to the record path; results come back on the main thread.
package com.qiniu.pili.droid.shortvideo;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PLShortVideoRecorder {
    private final Handler main = new Handler(Looper.getMainLooper());
    private PLCameraSetting camera;
    private PLRecordSetting record;
    private boolean previewing, recording;
    private long sectionStart, recorded;

    public void prepare(GLSurfaceView preview, PLCameraSetting camera, PLMicrophoneSetting microphone,
                        PLVideoEncodeSetting video, PLAudioEncodeSetting audio, PLFaceBeautySetting beauty,
                        PLRecordSetting record) {
        this.camera = camera;
        this.record = record;
        new File(record.videoCacheDir).mkdirs();
    }

    public void resume() {
        previewing = true;
    }

    public void pause() {
        endSection();
        previewing = false;
    }

    public boolean beginSection() {
        if (!previewing || recording || recorded >= record.maxRecordDuration) {
            return false;
        }
        recording = true;
        sectionStart = SystemClock.uptimeMillis();
        return true;
    }

    public boolean endSection() {
        if (!recording) {
            return false;
        }
        recording = false;
        recorded = Math.min(record.maxRecordDuration, recorded + SystemClock.uptimeMillis() - sectionStart);
        return true;
    }

    public boolean switchCamera() {
        if (recording) {
            return false;
        }
        camera.cameraId = camera.cameraId == PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT
                ? PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK : PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
        return true;
    }

    public void concatSections(PLVideoSaveListener listener) {
        String path = record.videoFilepath;
        long duration = recorded;
        new Thread(() -> {
            try {
                if (duration == 0) {
                    throw new IOException("nothing recorded");
                }
                writeMp4(new File(path), duration);
                main.post(() -> listener.onSaveVideoSuccess(path));
            } catch (IOException e) {
                main.post(() -> listener.onSaveVideoFailed(-1));
            }
        }).start();
    }

    public void destroy() {
        recording = previewing = false;
    }

    /** An ISO-BMFF file: an ftyp box and a moov box holding only the movie header with the duration (ms). */
    private static void writeMp4(File file, long duration) throws IOException {
        file.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(20);
            out.writeBytes("ftypisom");
            out.writeInt(0x200);
            out.writeBytes("isom");
            out.writeInt(116);
            out.writeBytes("moov");
            out.writeInt(108);
            out.writeBytes("mvhd");
            out.write(new byte[12]);            // version, flags, creation and modification time
            out.writeInt(1000);                 // time scale: ms
            out.writeInt((int) duration);
            out.writeInt(0x00010000);           // rate 1.0
            out.writeShort(0x0100);             // volume 1.0
            out.write(new byte[10]);
            for (int m : new int[] {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}) {
                out.writeInt(m);                // unity matrix
            }
            out.write(new byte[24]);
            out.writeInt(1);                    // next track id
        }
    }
}
