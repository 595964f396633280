/*
 * Wraps one lazily created speech-recognition event manager as a process-wide singleton. start
 * creates it on first use, registers the shared listener and sends the start command. stop ends
 * capture so the last result can still arrive, while cancel drops the listener first so nothing
 * more is delivered. The listener reacts only to partial events and passes on the best result once
 * its type is final.
 */
package cn.calsarix.mm.app.audioheler.tsasr;

import android.content.Context;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;

import org.json.JSONObject;

/**
 * Records one utterance through the speech recogniser and hands its final text on.
 */
public class TSAsrRecorder {
    private static TSAsrRecorder recorder;
    private EventManager asr;
    private RecorderListener recorderListener;

    public static TSAsrRecorder getInstance() {
        if (recorder == null) {
            recorder = new TSAsrRecorder();
        }
        return recorder;
    }

    /**
     * Starts listening; the listener gets the text of the utterance once it is recognised.
     */
    public void start(Context context, RecorderListener recorderListener) {
        if (asr == null) {
            // Created and registered once, on the application context, so the manager does not
            // keep the calling screen.
            asr = EventManagerFactory.create(context.getApplicationContext(), "asr");
            asr.registerListener(asrListener);
        }
        // Replaces any earlier listener, so only the latest caller gets results.
        this.recorderListener = recorderListener;
        asr.send("asr.start", "{\"accept-audio-volume\":false}", null, 0, 0);
    }

    public void stop() {
        if (asr != null) {
            asr.send("asr.stop", "{}", null, 0, 0);
        }
    }

    public void cancel() {
        // Cleared before cancelling, so any event still arriving is dropped by the null check in
        // the listener.
        recorderListener = null;
        if (asr != null) {
            asr.send("asr.cancel", "{}", null, 0, 0);
        }
    }

    private final EventListener asrListener = (name, params, data, offset, length) -> {
        if (!"asr.partial".equals(name) || recorderListener == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            // Partial events keep arriving while the user speaks; only the one marked final
            // carries the text handed on.
            if ("final_result".equals(json.getString("result_type"))) {
                recorderListener.onResult(json.getString("best_result"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    public interface RecorderListener {
        void onResult(String text);
    }
}
