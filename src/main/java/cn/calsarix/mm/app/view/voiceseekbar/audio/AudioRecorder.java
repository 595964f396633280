package cn.calsarix.mm.app.view.voiceseekbar.audio;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records the microphone into one file, with pauses: each stretch from start to pause is recorded to a part file,
 * which pause appends to the file (AAC in ADTS frames, which join end to end). Made by AudioRecorderBuilder.
 */
public class AudioRecorder {
    private static final String TAG = "AudioRecorder";
    private final String filePath;
    private final MediaRecorderConfig config;
    private final boolean loggable;
    private final File part;
    private MediaRecorder mediaRecorder;

    AudioRecorder(String filePath, MediaRecorderConfig config, boolean loggable) {
        this.filePath = filePath;
        this.config = config;
        this.loggable = loggable;
        this.part = new File(filePath + ".part");
    }

    /**
     * Starts, or goes on after a pause; a recorder that records already just reports it.
     */
    public void start(OnStartListener listener) {
        if (mediaRecorder == null) {
            try {
                part.getParentFile().mkdirs();
                MediaRecorder recorder = new MediaRecorder();
                mediaRecorder = recorder;
                recorder.setAudioSource(config.audioSource);
                recorder.setOutputFormat(config.outputFormat);
                recorder.setAudioEncoder(config.audioEncoder);
                recorder.setOutputFile(part.getPath());
                recorder.prepare();
                recorder.start();
                log("started " + part);
            } catch (IOException | RuntimeException e) {
                release();
                listener.onException(e);
                return;
            }
        }
        listener.onStarted();
    }

    /**
     * Stops recording and adds what was recorded to the file; the listener gets the file's path.
     */
    public void pause(OnPauseListener listener) {
        try {
            if (mediaRecorder != null) {
                mediaRecorder.stop();
                release();
                append();
            }
            log("paused " + filePath);
            listener.onPaused(filePath);
        } catch (IOException | RuntimeException e) {
            release();
            listener.onException(e);
        }
    }

    /**
     * Stops and drops what was recorded since the last pause; the file keeps what pause added (it may be sent).
     */
    public void cancel() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                log("stop " + e);
            }
            release();
        }
        part.delete();
        log("cancelled " + filePath);
    }

    private void release() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    private void append() throws IOException {
        try (OutputStream out = new FileOutputStream(filePath, true)) {
            if (part.exists()) {
                try (InputStream in = new FileInputStream(part)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
            }
        }
        part.delete();
    }

    private void log(String message) {
        if (loggable) {
            Log.d(TAG, message);
        }
    }

    /**
     * Where the sound comes from and how it is stored (MediaRecorder's constants).
     */
    public static class MediaRecorderConfig {
        public static final MediaRecorderConfig DEFAULT = new MediaRecorderConfig(MediaRecorder.AudioSource.MIC,
                MediaRecorder.OutputFormat.AAC_ADTS, MediaRecorder.AudioEncoder.AAC);
        final int audioSource;
        final int outputFormat;
        final int audioEncoder;

        public MediaRecorderConfig(int audioSource, int outputFormat, int audioEncoder) {
            this.audioSource = audioSource;
            this.outputFormat = outputFormat;
            this.audioEncoder = audioEncoder;
        }
    }

    public interface OnStartListener {
        void onStarted();

        void onException(Exception e);
    }

    public interface OnPauseListener {
        void onPaused(String filePath);

        void onException(Exception e);
    }
}
