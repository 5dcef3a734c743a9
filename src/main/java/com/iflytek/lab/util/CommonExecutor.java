package com.iflytek.lab.util;

import com.iflytek.lab.handler.Dispatch;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Background work: a shared pool, and one serial thread for work that must keep its order. */
public class CommonExecutor {

    /** Told on the main thread when a task given to {@link #execute(OnExecuteCompleteListener, Runnable)} is done. */
    public interface OnExecuteCompleteListener {
        void onExecuteComplete();
    }

    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final ExecutorService SINGLE = Executors.newSingleThreadExecutor();

    public static void execute(Runnable task) {
        POOL.execute(task);
    }

    public static void execute(final OnExecuteCompleteListener listener, final Runnable task) {
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    if (listener != null) {
                        Dispatch.getInstance().postByUIThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onExecuteComplete();
                            }
                        });
                    }
                }
            }
        });
    }

    /** Runs the task on the one serial thread, after every task given before it. */
    public static void executeSingle(Runnable task) {
        SINGLE.execute(task);
    }
}
