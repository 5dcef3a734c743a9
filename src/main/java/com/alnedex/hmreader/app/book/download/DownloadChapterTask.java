/*
 * Starts a ChapterDownloader after skipping the chapters at the front of the range that are
 * already stored. Example: start 10, count 5, with 10 and 11 stored: chapterTotal becomes 2, so
 * the download starts at 12 for 3 chapters. The scan stops at the first missing chapter, and later
 * chapters are left to the downloader's own check.
 */
package com.alnedex.hmreader.app.book.download;

import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.common.resource.AudioDownloadManager;

final class DownloadChapterTask implements Runnable {
    final int count;
    final String bookId;
    final int chapterIndex;
    final DownloadListener listener;

    DownloadChapterTask(int count, String bookId, int chapterIndex, DownloadListener listener) {
        this.count = count;
        this.bookId = bookId;
        this.chapterIndex = chapterIndex;
        this.listener = listener;
    }

    @Override
    public void run() {
        long beginTs = System.currentTimeMillis();
        int chapterTotal = 0;
        for (; chapterTotal < count; chapterTotal++) {
            if (!AudioDownloadManager.getInstance().isVt9ChapterDownloaded(bookId, chapterIndex + chapterTotal)) {
                break;
            }
        }
        Logging.d("TAG", "cost" + (System.currentTimeMillis() - beginTs) + "ms");
        // The shared client must exist before the downloader sends its first request.
        ChapterDownloader.initHttpClient();
        ChapterDownloader downloader = new ChapterDownloader();
        downloader.startDownload(bookId, chapterIndex + chapterTotal, count - chapterTotal, listener);
    }
}
