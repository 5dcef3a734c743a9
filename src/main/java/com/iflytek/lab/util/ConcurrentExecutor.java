package com.iflytek.lab.util;

import com.iflytek.lab.handler.Dispatch;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs a list of tasks, at most {@link #MAX_RUNNING} at a time. A task counts as running from its
 * run() until it reports completion through its OnConcurrentTaskCompleteListener (its work may
 * go on asynchronously). Progress and the end are told on the main thread.
 */
public class ConcurrentExecutor {

    public static final int MAX_RUNNING = 3;

    public interface ConcurrentTask extends Runnable {
        void setOnTaskCompleteListener(OnConcurrentTaskCompleteListener listener);
    }

    public interface OnConcurrentTaskCompleteListener {
        void onExecuteComplete();
    }

    public interface OnTaskExecuteListener {
        void onExecuteProgress(int progress, int total, ConcurrentTask task);

        void onExecuteComplete();
    }

    private final LinkedList<ConcurrentTask> pending;
    private final int total;
    private final OnTaskExecuteListener listener;
    private int running;
    private int done;
    private boolean canceled;

    public ConcurrentExecutor(List<ConcurrentTask> tasks, OnTaskExecuteListener listener) {
        this.pending = new LinkedList<>(tasks == null ? new ArrayList<ConcurrentTask>() : tasks);
        this.total = pending.size();
        this.listener = listener;
    }

    public void execute() {
        if (total == 0) {
            post(null, 0, true);
            return;
        }
        startNext();
    }

    public void cancel() {
        synchronized (this) {
            canceled = true;
            pending.clear();
        }
    }

    private void startNext() {
        List<ConcurrentTask> toStart = new ArrayList<>();
        synchronized (this) {
            while (!canceled && running < MAX_RUNNING && !pending.isEmpty()) {
                ConcurrentTask task = pending.removeFirst();
                running++;
                toStart.add(task);
            }
        }
        for (final ConcurrentTask task : toStart) {
            task.setOnTaskCompleteListener(new OnConcurrentTaskCompleteListener() {
                private boolean reported;

                @Override
                public void onExecuteComplete() {
                    boolean last;
                    synchronized (ConcurrentExecutor.this) {
                        if (reported || canceled) {
                            return;
                        }
                        reported = true;
                        running--;
                        done++;
                        last = done == total;
                        // posted under the lock, so the reports keep their order
                        post(task, done, false);
                        if (last) {
                            post(null, done, true);
                        }
                    }
                    if (!last) {
                        startNext();
                    }
                }
            });
            task.run();
        }
    }

    private void post(final ConcurrentTask task, final int progress, final boolean complete) {
        if (listener == null) {
            return;
        }
        Dispatch.getInstance().postByUIThread(new Runnable() {
            @Override
            public void run() {
                synchronized (ConcurrentExecutor.this) {
                    if (canceled) {
                        return;
                    }
                }
                if (complete) {
                    listener.onExecuteComplete();
                } else {
                    listener.onExecuteProgress(progress, total, task);
                }
            }
        });
    }
}
