package cn.calsarix.mm.app.view.voiceseekbar.audio;

import android.content.Context;

/**
 * Sets up an AudioRecorder: the file it records to, its MediaRecorder settings, whether it logs.
 */
public final class AudioRecorderBuilder {
    private String fileName;
    private AudioRecorder.MediaRecorderConfig config = AudioRecorder.MediaRecorderConfig.DEFAULT;
    private boolean loggable;

    /**
     * Starts a builder (the recorder itself needs no context).
     */
    public static AudioRecorderBuilder with(Context context) {
        return new AudioRecorderBuilder();
    }

    /**
     * The path of the file to record to.
     */
    public AudioRecorderBuilder fileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public AudioRecorderBuilder config(AudioRecorder.MediaRecorderConfig config) {
        this.config = config;
        return this;
    }

    public AudioRecorderBuilder loggable() {
        this.loggable = true;
        return this;
    }

    public AudioRecorder build() {
        return new AudioRecorder(fileName, config, loggable);
    }
}
