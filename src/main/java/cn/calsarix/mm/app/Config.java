/*
 * Builds the download folder paths once, at class load, as video, audio and file subfolders of one
 * root on external storage.
 */
package cn.calsarix.mm.app;

import android.os.Environment;

/**
 * Folders where downloaded message files are kept.
 */
public class Config {
    private static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/daosheng";
    public static final String VIDEO_SAVE_DIR = ROOT + "/video";
    public static final String AUDIO_SAVE_DIR = ROOT + "/audio";
    public static final String FILE_SAVE_DIR = ROOT + "/file";
}
