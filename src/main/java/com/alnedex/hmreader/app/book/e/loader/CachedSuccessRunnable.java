/*
 * Reports success for a download task whose chapter was already in the cache file; the task posts
 * it to the UI thread.
 */
package com.alnedex.hmreader.app.book.e.loader;

class CachedSuccessRunnable implements Runnable {

    final ChapterDownloadTask task;

    CachedSuccessRunnable(ChapterDownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (null != task.callback) {
            task.callback.onSuccess(task.tag);
        }
    }
}
