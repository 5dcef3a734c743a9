/*
 * Posted to the UI thread when a ChapterDownloader finishes; it calls onComplete only if the
 * weakly held listener still exists.
 */
package com.alnedex.hmreader.app.book.download;

class CompleteNotifyRunnable implements Runnable {
    final ChapterDownloader downloader;

    CompleteNotifyRunnable(ChapterDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void run() {
        DownloadListener listener = downloader.listenerRef.get();
        if (listener != null) {
            listener.onComplete();
        }
    }
}
