/*
 * Reads text aloud. startPlay(String) stops any current audio and asks BDVoiceGetterBuffer for a
 * voice file using the id and token loaded by setContext, then plays that file with a fresh
 * MediaPlayer and calls toNextPage on the activity when playback ends. isLoading stays true from a
 * request until the file arrives, the request fails or playback is stopped. setContext must run
 * before startPlay, since it supplies the credentials and the activity that gates playback.
 */
package cn.calsarix.mm.app.audioheler.bookread.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import cn.calsarix.mm.app.audioheler.audiohelper.util.BDVoiceGetterBuffer;
import cn.calsarix.mm.app.audioheler.bookread.ReadBookActivity;

import java.io.File;
import java.io.IOException;

public class BookReader {
    private static BookReader reader;

    private Activity context;
    private static String token;
    /**
     * On completion the activity is cast to ReadBookActivity, so it must be one. id and token come
     * from the private config preferences and are null if absent.
     */
    public void setContext(Activity activity){
        context=activity;
        sp =context.getSharedPreferences("config",Context.MODE_PRIVATE);
        id=sp.getString("id",null);
        token=sp.getString("token",null);
    }
    private static String id;

    public static BookReader getInstance() {
        if (reader == null) {
            synchronized (BookReader.class) {
                if (reader == null) {
                    reader = new BookReader();
                }
            }
        }
        return reader;
    }

    private MediaPlayer mediaPlayer;
    private SharedPreferences sp;

    public void startPlay(String text) {
        getInstance().stopPlay();
        isLoading = true;
        BDVoiceGetterBuffer.getInstance().getVoiceFile(text, id, token, new BDVoiceGetterBuffer.BufferListener() {
            @Override
            public void onSuccessFile(File file) {
                // A result that arrives after the activity has finished is dropped instead of
                // starting audio.
                if (context!=null&&!context.isFinishing()) {
                    startPlay(file);
                }
                isLoading = false;
            }

            @Override
            public void onError() {
                isLoading = false;
            }
        });
    }

    public boolean isLoading;

    private void startPlay(File file) {
        stopPlay();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(file.getPath());
            mediaPlayer.setOnPreparedListener(mp -> {
                mp.start();
            });
            mediaPlayer.setOnCompletionListener(mp->{
                if (context!=null&&!context.isFinishing()) {
                    ((ReadBookActivity)context).toNextPage();
                }
            });
            // prepared is told on the main looper, which may run it before a listener set after this call
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    public void restart() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * Does nothing when no player exists. Otherwise it releases the player and nulls the field, so
     * pause and restart become no-ops.
     */
    public void stopPlay() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            isLoading = false;
        }
    }
}
