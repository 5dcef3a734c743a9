/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud, "MSC"), which no Maven registry serves.
 * A device stand-in: it makes no sound. startSpeaking takes the text and reports, through the
 * listener on a Handler of the main thread, begin, the buffer, progress over the text's sentences
 * (one onSpeakProgress as each sentence starts, timed by its length and the "speed" parameter,
 * with the percent 0..100 spoken so far) and completion. pause/resume hold and continue that timing; stopSpeaking or a new startSpeaking ends
 * a session without further events.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechSynthesizer {

    /** Milliseconds one character takes at the normal speed (parameter "speed" = 50). */
    public static final int CHAR_MILLIS = 100;

    private static final String SENTENCE_ENDS = "。！？!?；;\n…";

    private static SpeechSynthesizer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();
    private Session session;

    private SpeechSynthesizer() {
    }

    /** The one synthesizer of the process; listener hears the engine's init result (0: ready). */
    public static synchronized SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        if (listener != null) {
            instance.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return instance;
    }

    public boolean setParameter(String key, String value) {
        if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    /** Starts speaking text; an earlier session ends silently. Returns 0 (started). */
    public int startSpeaking(String text, SynthesizerListener listener) {
        stopSpeaking();
        session = new Session(text == null ? "" : text, listener);
        session.start();
        return 0;
    }

    public void pauseSpeaking() {
        if (session != null) {
            session.pause();
        }
    }

    public void resumeSpeaking() {
        if (session != null) {
            session.resume();
        }
    }

    public void stopSpeaking() {
        if (session != null) {
            session.cancel();
            session = null;
        }
    }

    /** True while a session is speaking (not paused, not finished). */
    public boolean isSpeaking() {
        return session != null && !session.paused && !session.finished;
    }

    public boolean destroy() {
        stopSpeaking();
        parameters.clear();
        synchronized (SpeechSynthesizer.class) {
            if (instance == this) {
                instance = null;
            }
        }
        return true;
    }

    /** Milliseconds per character at the current "speed" (0..100, 50 normal). */
    int charMillis() {
        int speed = 50;
        try {
            speed = Integer.parseInt(parameters.get("speed"));
        } catch (Exception e) {
            // no or bad value: normal speed
        }
        if (speed <= 0) {
            speed = 1;
        }
        return Math.max(1, CHAR_MILLIS * 50 / speed);
    }

    /** The sentences of text as [begin, end) ranges, each ending after its closing marks. */
    static List<int[]> sentences(String text) {
        List<int[]> ranges = new ArrayList<>();
        int begin = 0;
        int length = text.length();
        while (begin < length) {
            int end = begin;
            while (end < length && SENTENCE_ENDS.indexOf(text.charAt(end)) < 0) {
                end++;
            }
            while (end < length && SENTENCE_ENDS.indexOf(text.charAt(end)) >= 0) {
                end++;
            }
            ranges.add(new int[]{begin, end});
            begin = end;
        }
        return ranges;
    }

    /** One startSpeaking: walks the sentences on the handler. */
    private class Session implements Runnable {
        final String text;
        final SynthesizerListener listener;
        final List<int[]> sentences;
        /** Index of the next sentence to report; sentences.size() means "complete next". */
        int next = 0;
        boolean paused;
        boolean finished;
        boolean cancelled;
        long dueAt;
        long remaining;

        Session(String text, SynthesizerListener listener) {
            this.text = text;
            this.listener = listener;
            this.sentences = sentences(text);
        }

        void start() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (cancelled) {
                        return;
                    }
                    if (listener != null) {
                        listener.onSpeakBegin();
                        listener.onBufferProgress(100, 0, text.length(), null);
                    }
                    if (!cancelled && !paused) {
                        schedule(0);
                    }
                }
            });
        }

        void schedule(long delay) {
            dueAt = SystemClock.uptimeMillis() + delay;
            handler.postDelayed(this, delay);
        }

        @Override
        public void run() {
            if (cancelled || paused) {
                return;
            }
            if (next >= sentences.size()) {
                finished = true;
                if (session == this) {
                    session = null;
                }
                if (listener != null) {
                    listener.onCompleted(null);
                }
                return;
            }
            int[] range = sentences.get(next++);
            if (listener != null) {
                listener.onSpeakProgress((int) ((long) range[0] * 100 / Math.max(1, text.length())), range[0], range[1]);
            }
            if (!cancelled && !paused) {
                schedule((long) (range[1] - range[0]) * charMillis());
            }
        }

        void pause() {
            if (paused || finished || cancelled) {
                return;
            }
            paused = true;
            handler.removeCallbacks(this);
            remaining = Math.max(0, dueAt - SystemClock.uptimeMillis());
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) {
                            listener.onSpeakPaused();
                        }
                    }
                });
            }
        }

        void resume() {
            if (!paused || finished || cancelled) {
                return;
            }
            paused = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled && listener != null) {
                        listener.onSpeakResumed();
                    }
                }
            });
            schedule(remaining);
        }

        void cancel() {
            cancelled = true;
            handler.removeCallbacks(this);
        }
    }
}
