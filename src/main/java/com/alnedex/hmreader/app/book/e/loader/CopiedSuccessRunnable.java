/*
 * Reports success once a download task has copied the chapter file into the cache file; it runs on
 * the UI thread.
 */
package com.alnedex.hmreader.app.book.e.loader;

class CopiedSuccessRunnable implements Runnable {

    final ChapterDownloadTask task;

    CopiedSuccessRunnable(ChapterDownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (null != task.callback) {
            task.callback.onSuccess(task.tag);
        }
    }
}
