/*
 * Tells a ChapterTask's executor that the task finished on success and on failure alike, so failed
 * chapters still count toward completion.
 */
package com.alnedex.hmreader.app.book.download;

class ChapterTaskCallback implements com.alnedex.hmreader.app.book.e.loader.ChapterDownloader.DownloadCallback {
    final ChapterLoader.ChapterTask task;

    ChapterTaskCallback(ChapterLoader.ChapterTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(Object o) {
        if (task.completeListener != null) {
            task.completeListener.onExecuteComplete();
        }
    }

    @Override
    public void onFailure(Object o) {
        if (task.completeListener != null) {
            task.completeListener.onExecuteComplete();
        }
    }
}
