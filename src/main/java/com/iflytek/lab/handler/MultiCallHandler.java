package com.iflytek.lab.handler;

import java.util.ArrayList;
import java.util.List;

/** Holds the handlers of the steps of one job; cancel cancels them all, and any added later. */
public class MultiCallHandler implements CallHandler {

    private final List<CallHandler> handlers = new ArrayList<>();
    private boolean canceled;

    public void addCallHandler(CallHandler handler) {
        if (handler == null) {
            return;
        }
        boolean cancelNow;
        synchronized (this) {
            cancelNow = canceled;
            if (!cancelNow) {
                handlers.add(handler);
            }
        }
        if (cancelNow) {
            handler.cancel();
        }
    }

    public synchronized boolean isCanceled() {
        return canceled;
    }

    @Override
    public void cancel() {
        List<CallHandler> toCancel;
        synchronized (this) {
            canceled = true;
            toCancel = new ArrayList<>(handlers);
            handlers.clear();
        }
        for (CallHandler handler : toCancel) {
            handler.cancel();
        }
    }
}
