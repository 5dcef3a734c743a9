/*
 * Background job that makes a chapter available in the cache file, trying the cheapest source
 * first: an existing cache file, then a copy of the downloaded chapter file, then a network
 * request. The two local outcomes are posted to the UI thread after 50 ms through small runnables
 * that hold this task. The network path hands the same callback and tag to
 * ChapterDownloader.requestChapter.
 */
package com.alnedex.hmreader.app.book.e.loader;

import android.util.Log;

import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.FileUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.common.resource.AudioDownloadManager;

import java.io.File;
import java.io.IOException;

class ChapterDownloadTask implements Runnable {

    final ChapterDownloader downloader;
    final TextChapterInfo chapterInfo;
    final Object tag;
    final Book book;
    final String sourceId;
    final ChapterDownloader.DownloadCallback callback;

    ChapterDownloadTask(ChapterDownloader downloader,
                                TextChapterInfo chapterInfo,
                                Object tag,
                                Book book,
                                String sourceId,
                                ChapterDownloader.DownloadCallback callback) {
        this.downloader = downloader;
        this.chapterInfo = chapterInfo;
        this.tag = tag;
        this.book = book;
        this.sourceId = sourceId;
        this.callback = callback;
    }

    @Override
    public void run() {
        Log.d("download", "infoid="+chapterInfo.getChapterId() + ", tag="+tag);
        File cacheFile = AudioDownloadManager.getInstance().getCacheFile(book.getBookId(),
                sourceId, chapterInfo.getChapterId());
        // On a cache hit there is only success to report, and the return stops any copy or
        // request.
        if (null != cacheFile && cacheFile.exists()) {
            Dispatch.getInstance().postDelayedByUIThread(new CachedSuccessRunnable(this), 50);
            return;
        }
        File audioCacheFile = AudioDownloadManager.getInstance().getChapterFile(book.getBookId(),
                sourceId, chapterInfo.getChapterId());
        if (audioCacheFile != null && audioCacheFile.exists()) {
            boolean isFileCopied = true;
            try {
                // Copies the downloaded chapter into the cache location; any IOException becomes
                // onFailure with the tag instead of propagating.
                FileUtils.copy(audioCacheFile, cacheFile);
            } catch (IOException e) {
                isFileCopied = false;
            }
            if (isFileCopied) {
                Dispatch.getInstance().postDelayedByUIThread(new CopiedSuccessRunnable(this), 50);
            } else {
                Dispatch.getInstance().postDelayedByUIThread(new CopyFailedRunnable(this), 50);
            }
            return;
        }
        // Neither file exists, so the chapter is fetched over the network.
        downloader.requestChapter(book, sourceId, chapterInfo, callback, tag);
    }
}
