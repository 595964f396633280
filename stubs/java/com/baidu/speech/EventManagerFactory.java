// Stand-in for the Baidu speech SDK (wake word "wp" and recognition "asr"), which no registry serves. A device
// stand-in: this machine has no microphone, so what the phone "hears" is handed in by the HOST SIDE (the start
// command's "say", or a test) through hear(). The engines then report it with the SDK's own events.
package com.baidu.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class EventManagerFactory {
    /** The wake words the wake-up model (assets/WakeUp.bin) listens for. */
    public static final String WAKE_WORD = "小导";
    private static final List<Engine> ENGINES = new ArrayList<>();

    public static EventManager create(Context context, String name) {
        Engine engine = new Engine(name);
        synchronized (ENGINES) {
            ENGINES.add(engine);
        }
        return engine;
    }

    /**
     * HOST SIDE: the words the phone's microphone hears now. A running recogniser takes them as speech; otherwise a
     * running wake-up engine wakes when they hold the wake word.
     *
     * @return whether an engine took them
     */
    public static boolean hear(String words) {
        Engine asr = running("asr"), wp = running("wp");
        if (asr != null) {
            asr.running = false;
            String result = "{\"results_recognition\":[\"" + words + "\"],\"result_type\":\"final_result\",\"best_result\":\"" + words + "\"}";
            asr.post("asr.begin", "{}");
            asr.post("asr.partial", result);
            asr.post("asr.end", "{}");
            asr.post("asr.finish", "{\"error\":0,\"desc\":\"Speech Recognize success.\"}");
            asr.post("asr.exit", "{}");
            return true;
        }
        if (wp != null && words.contains(WAKE_WORD)) {
            wp.post("wp.data", "{\"errorCode\":0,\"errorDesc\":\"wakup success\",\"word\":\"" + WAKE_WORD + "\"}");
            return true;
        }
        return false;
    }

    /** HOST SIDE: whether an engine of this name ("wp" or "asr") is listening. */
    public static boolean isListening(String name) {
        return running(name) != null;
    }

    private static Engine running(String name) {
        synchronized (ENGINES) {
            for (int i = ENGINES.size() - 1; i >= 0; i--) {
                Engine e = ENGINES.get(i);
                if (e.running && e.name.equals(name)) {
                    return e;
                }
            }
        }
        return null;
    }

    private static final class Engine implements EventManager {
        final String name;
        volatile boolean running;
        private final List<EventListener> listeners = new ArrayList<>();

        Engine(String name) {
            this.name = name;
        }

        @Override
        public void registerListener(EventListener listener) {
            listeners.add(listener);
        }

        /** "wp.start"/"asr.start" start listening; "wp.stop", "asr.stop" and "asr.cancel" end it. */
        @Override
        public void send(String command, String params, byte[] data, int offset, int length) {
            if (command.endsWith(".start")) {
                running = true;
                post(name + ".ready", "{}");
            } else if (running) {
                running = false;
                post(name + ".exit", "{}");
            }
        }

        void post(String event, String params) {
            new Handler(Looper.getMainLooper()).post(() -> {
                for (EventListener l : new ArrayList<>(listeners)) {
                    l.onEvent(event, params, null, 0, 0);
                }
            });
        }
    }
}
