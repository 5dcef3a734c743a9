/*
 * A lazily created singleton that owns one Handler on the main looper. sendMessageDelayedUiThread
 * copies the caller's message and posts a Runnable. When it is due, the Runnable checks the
 * listener's treaty and then calls dispatchMsg on the UI thread. The posted Runnable holds the
 * listener until it runs.
 */
package com.iflytek.util.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.lang.ref.Reference;

/**
 * Moves work onto the UI thread: messages to a {@link HandleListener}, each after a delay.
 */
public class Dispatch {
    private static Dispatch instance;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static synchronized Dispatch getInstance() {
        if (instance == null) {
            instance = new Dispatch();
        }
        return instance;
    }

    /**
     * Delivers msg to listener on the UI thread after delay ms, under the listener's key or else
     * the given key. The message is dropped when the listener's treaty object is gone by then.
     */
    public void sendMessageDelayedUiThread(Message msg, long delay, String key, final HandleListener listener) {
        // The copy is what gets delivered, so the caller may recycle or change msg after this
        // returns.
        final Message message = Message.obtain(msg);
        String token = listener.getKey() != null ? listener.getKey() : key;
        // The Runnable is posted with token as its Handler token, which is null when neither key
        // is set. The due time uses the uptime clock, which stops in deep sleep, so delay counts
        // awake time only. A delay of 0 runs on a later pass of the main loop.
        uiHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                Reference<?> treaty = listener.getTreaty();
                // A listener without a treaty is always called; one whose referent has been
                // cleared is skipped.
                if (treaty != null && treaty.get() == null) {
                    return;
                }
                listener.dispatchMsg(message);
            }
        }, token, SystemClock.uptimeMillis() + delay);
    }
}
