/*
 * Reports onFailure with the task's tag when copying the chapter file into the cache failed; it
 * runs on the UI thread.
 */
package com.alnedex.hmreader.app.book.e.loader;

class CopyFailedRunnable implements Runnable {

    final ChapterDownloadTask task;

    CopyFailedRunnable(ChapterDownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (null != task.callback) {
            task.callback.onFailure(task.tag);
        }
    }
}
