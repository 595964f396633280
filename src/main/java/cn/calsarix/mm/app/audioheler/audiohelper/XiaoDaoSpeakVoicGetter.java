/*
 * Turns text into speech for one shared player. play() asks BDVoiceGetterBuffer for a synthesized
 * audio file, using the id and token read from preferences. startPlay() then plays that file on a
 * fresh MediaPlayer and reports the end through the caller's VoiceGetterListener. The static
 * isSpeaking flag admits one speech at a time, and the wake-up helper reads it to decide whether
 * to interrupt. stopPlay() cuts a speech short without calling any listener.
 */
package cn.calsarix.mm.app.audioheler.audiohelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import cn.calsarix.mm.app.audioheler.audiohelper.util.BDVoiceGetterBuffer;
import cn.calsarix.mm.app.audioheler.audiohelper.util.VoiceGetterBuffer;
import cn.calsarix.mm.app.audioheler.bookread.controller.BookeController;
import cn.calsarix.mm.app.audioheler.controller.DaoAudioController;
import cn.calsarix.mm.app.audioheler.models.XiaoDaoModel;

import java.io.File;
import java.io.IOException;

/**
 * 播放语音文件
 */

public class XiaoDaoSpeakVoicGetter {
    /**
     * Single instance for the process; it keeps the Context of the first getInstance() call only.
     */
    private static XiaoDaoSpeakVoicGetter getter;
    /**
     * id and token are static and are overwritten from the "config" preferences on each
     * getInstance() call, so play() sends the values read last; either is null when unset.
     */
    private static String id = null;
    private static String token = null;
    private Context context;
    /**
     * Listener of the current speech, replaced by each accepted play() and called from the
     * playback callbacks.
     */
    private VoiceGetterListener voiceGetterListener;
    public static boolean isSpeaking = false;
    private MediaPlayer mediaPlayer;

    public XiaoDaoSpeakVoicGetter(Context context) {
        this.context = context;
    }

    public static XiaoDaoSpeakVoicGetter getInstance(Context context) {
        if (getter == null) {
            getter = new XiaoDaoSpeakVoicGetter(context);
        }
        // Read again on every call, not only when the instance is created, so credentials saved
        // after startup reach the next fetch.
        SharedPreferences sharedPreferences = context.getSharedPreferences("config",
                Context.MODE_PRIVATE);
        id = sharedPreferences.getString("id", null);
        token = sharedPreferences.getString("token", null);
        return getter;
    }

    /**
     * A call made while a playback is still running is dropped, not queued, and its listener is
     * never called. The static isSpeaking flag is cleared only on completion, on a fetch or
     * IOException error, when the reply is not played, or by stopPlay().
     */
    public void play(String content, VoiceGetterListener voiceGetterListener,
                     XiaoDaoModel.CONTENT_TYPE speakerType) {
        if (isSpeaking) return;
        isSpeaking = true;
        // Before the fetch, the controller's own output is stopped and wake-word listening is
        // started, so the wake word can interrupt this speech.
        DaoAudioController.getInstance().stopXiaoDao(null);
        XiaoDaoWakeUpHelper.getInstance(context).start();
        this.voiceGetterListener = voiceGetterListener;
        BDVoiceGetterBuffer.getInstance().getVoiceFile(content, id, token, new BDVoiceGetterBuffer.BufferListener() {
            @Override
            public void onSuccessFile(File file) {
                // 小刀报状态 不判断
                if (speakerType != XiaoDaoModel.CONTENT_TYPE.XIAODAO_BOBAO) {
                    // Only for types other than XIAODAO_BOBAO: when the controller's activity is
                    // gone or finishing and no book is being read, the file is not played and the
                    // listener gets speakFinish as if it had been.
                    if (DaoAudioController.getInstance().getContext() == null || DaoAudioController.getInstance().getContext().isFinishing())
                        if (!BookeController.getInstance().getIsReading()) {
                            isSpeaking = false;
                            voiceGetterListener.speakFinish();
                            return;
                        }
                }
                // isLoading is cleared on both the success path and the error path once the fetch
                // is over.
                DaoAudioController.getInstance().isLoading = false;
                // stopPlay() during the fetch cleared isSpeaking: the stopped speech is not played.
                if (!isSpeaking) return;
                startPlay(file);
            }

            @Override
            public void onError() {
                Log.e("", "");
                isSpeaking = false;
                DaoAudioController.getInstance().isLoading = false;
                voiceGetterListener.error();
            }
        });
    }

    /**
     * Plays one fetched file; each call makes a new MediaPlayer and stores it in the field so
     * stopPlay() can reach it.
     */
    private void startPlay(File voiceFile) {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(voiceFile.getPath());
            mediaPlayer.setOnPreparedListener(player -> {
                player.start();
            });
            // The player is released, the flag cleared and the file deleted before the listener
            // runs, so a listener that calls play() again is accepted.
            mediaPlayer.setOnCompletionListener(player -> {
                player.release();
                mediaPlayer = null;
                isSpeaking = false;
                voiceFile.delete();
                voiceGetterListener.speakFinish();
            });
            // Returning false makes MediaPlayer call the completion listener after an error, so a
            // failed playback still ends in speakFinish, not error().
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                Log.e("mediaPlayerError", "mediaPlayerError" + mediaPlayer);
                return false;
            });
            // prepared is told on the main looper, which may run it before a listener set after this call
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // A file that cannot be opened ends the speech through error() instead of speakFinish.
            e.printStackTrace();
            isSpeaking = false;
            voiceGetterListener.error();
        }
    }

    private void startPlay(String content) {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(context, Uri.parse(content));
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(player -> {
                if (!VoiceGetterBuffer.getInstance().isRunning) return;
                player.start();
            });
            mediaPlayer.setOnCompletionListener(player -> {
                String next;
                do {
                    next = VoiceGetterBuffer.getInstance().onStartPlay();
                } while (next != null && next.length() == 0);
                if (next == null || next.length() == 0) {
                    isSpeaking = false;
                    VoiceGetterBuffer.getInstance().isRunning = false;
                    voiceGetterListener.speakFinish();
                } else {
                    if (!VoiceGetterBuffer.getInstance().isRunning) return;
                    startPlay(next);
                }
            });
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                Log.e("mediaPlayerError", "mediaPlayerError" + mediaPlayer);
                voiceGetterListener.error();
                return false;
            });
        } catch (IOException e) {
            e.printStackTrace();
            isSpeaking = false;
            voiceGetterListener.error();
        }
    }

    /**
     * Clearing isSpeaking and the buffer's isRunning makes a fetch that is still in flight drop
     * its result; no listener method runs, so callers that wait on the speech must be told by
     * whoever calls this.
     */
    public void stopPlay() {
        Log.e("mediaPlayer", "mediaPlayermediaPlayermediaPlayermediaPlayer" + mediaPlayer);
        VoiceGetterBuffer.getInstance().isRunning = false;
        isSpeaking = false;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Outcome of one play() call: speakFinish after playback or after a skipped reply, error after
     * a failed fetch or an unreadable file.
     */
    public interface VoiceGetterListener {
        void speakFinish();

        void error();
    }

}
