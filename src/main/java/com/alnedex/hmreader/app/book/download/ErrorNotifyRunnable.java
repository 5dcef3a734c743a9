/*
 * Posted to the UI thread when a ChapterDownloader fails; it calls onError only if the weakly held
 * listener still exists.
 */
package com.alnedex.hmreader.app.book.download;

class ErrorNotifyRunnable implements Runnable {
    final ChapterDownloader downloader;

    ErrorNotifyRunnable(ChapterDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void run() {
        DownloadListener listener = downloader.listenerRef.get();
        if (listener != null) {
            listener.onError();
        }
    }
}
