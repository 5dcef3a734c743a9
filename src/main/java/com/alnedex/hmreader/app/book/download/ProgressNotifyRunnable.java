/*
 * A snapshot of the downloader's progress, delivered later to its listener.
 */
package com.alnedex.hmreader.app.book.download;

/**
 * Posted to the UI thread by downloadNext after each chapter. It reports the count reached at that
 * step, and does nothing if the weakly held listener is gone.
 */
class ProgressNotifyRunnable implements Runnable {
    final ChapterDownloader downloader;
    final int total;
    final int done;
    final int chapterId;

    /**
     * The counts are copied when the runnable is made, so the listener sees the values of that
     * step even if the downloader has moved on by the time run executes.
     */
    ProgressNotifyRunnable(ChapterDownloader downloader) {
        this.downloader = downloader;
        this.total = downloader.totalChapters;
        this.done = downloader.downloadedCount;
        this.chapterId = downloader.currentChapterId;
    }

    @Override
    public void run() {
        DownloadListener listener = downloader.listenerRef.get();
        if (listener != null) {
            // As in the third-party preloader, the chapter id goes in the fileLength argument.
            listener.onProgress(downloader.bookId, total, done, chapterId, 0);
        }
    }
}
