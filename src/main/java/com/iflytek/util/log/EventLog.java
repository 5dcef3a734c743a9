package com.iflytek.util.log;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Times named events for the log: an event begins with {@link #onEventBegin(String)}, and
 * {@link #getEventDuration(String)} tells how long ago that was.
 */
public class EventLog {
    private static EventLog instance;
    private final Map<String, Long> beginTimes = new HashMap<>();
    private int sequence;

    public static synchronized EventLog getInstance() {
        if (instance == null) {
            instance = new EventLog();
        }
        return instance;
    }

    public synchronized void onEventBegin(String event) {
        beginTimes.put(event, SystemClock.elapsedRealtime());
    }

    /**
     * @return milliseconds since the event began, or -1 when it never began
     */
    public synchronized long getEventDuration(String event) {
        Long begin = beginTimes.get(event);
        return begin == null ? -1 : SystemClock.elapsedRealtime() - begin;
    }

    /**
     * @return the number of the next log line about events, counting from 1
     */
    public synchronized int getSequence() {
        return ++sequence;
    }
}
