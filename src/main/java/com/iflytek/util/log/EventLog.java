/*
 * A lazily created singleton that writes a debug line under one fixed tag when a named event
 * begins.
 */
package com.iflytek.util.log;

import android.os.SystemClock;

/**
 * Notes named events in the log: {@link #onEventBegin(String)} logs when an event begins.
 */
public class EventLog {
    private static final String TAG = "EventLog";
    private static EventLog instance;

    public static synchronized EventLog getInstance() {
        if (instance == null) {
            instance = new EventLog();
        }
        return instance;
    }

    public void onEventBegin(String event) {
        // elapsedRealtime counts milliseconds since boot, including deep sleep, so the times in
        // two lines can be subtracted to time an event.
        Logging.d(TAG, event + " begins at " + SystemClock.elapsedRealtime());
    }
}
