/*
 * Leaves the optional hooks as no-ops, so a subclass overrides only the two abstract outcomes
 * unless it needs the raw answer or start and finish events.
 */
package com.iflytek.lab.callback;

import com.iflytek.lab.exception.IflyException;

/**
 * Callback of one action (a request, a file read): onStart, then onRawResponse with the raw
 * answer and onResponse with the parsed result, or onFailure; onFinish last. The library calls it
 * on the main thread.
 */
public abstract class ActionCallback<T> {

    public void onStart() {
    }

    public void onRawResponse(String response) {
    }

    public abstract void onResponse(T result);

    public abstract void onFailure(IflyException e);

    public void onFinish() {
    }
}
