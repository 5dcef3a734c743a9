package com.iflytek.lab.handler;

import android.os.Handler;
import android.os.Looper;

/** Posts work to the main (UI) thread. */
public class Dispatch {

    private static volatile Dispatch instance;

    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static Dispatch getInstance() {
        if (instance == null) {
            synchronized (Dispatch.class) {
                if (instance == null) {
                    instance = new Dispatch();
                }
            }
        }
        return instance;
    }

    public void postByUIThread(Runnable runnable) {
        uiHandler.post(runnable);
    }

    public void postDelayedByUIThread(Runnable runnable, long delayMillis) {
        uiHandler.postDelayed(runnable, delayMillis);
    }
}
