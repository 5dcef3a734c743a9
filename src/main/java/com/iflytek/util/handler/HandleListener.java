/*
 * The contract between Dispatch and its receivers. Dispatch calls getKey when it posts, getTreaty
 * just before delivery, and then dispatchMsg on the UI thread. Only dispatchMsg must be
 * implemented. The defaults mean the sender's key is used and every message is delivered.
 */
package com.iflytek.util.handler;

import android.os.Message;

import java.lang.ref.Reference;

/**
 * Receives the messages that {@link Dispatch} delivers on the UI thread. A listener may name the
 * object it works for through {@link #getTreaty()}; once that object is collected its messages are
 * dropped.
 */
public interface HandleListener {

    /**
     * @return the key the listener's messages are posted under, or null to use the sender's
     */
    default String getKey() {
        return null;
    }

    /**
     * @return a reference to the object the listener works for, or null when it has none
     */
    default Reference<?> getTreaty() {
        return null;
    }

    void dispatchMsg(Message msg);
}
