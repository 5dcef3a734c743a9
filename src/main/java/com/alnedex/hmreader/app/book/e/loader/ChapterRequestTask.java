/*
 * Network fallback for fetchChapter: it runs on the UI thread when no usable local file exists,
 * creates and enqueues the chapter request, and attaches the resulting Call to the handler already
 * returned to the caller.
 */
package com.alnedex.hmreader.app.book.e.loader;

import com.iflytek.lab.handler.AsyncNetworkHandler;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.SourceSite;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.loader.ChapterLoader;

class ChapterRequestTask implements Runnable {

    final ChapterDownloader downloader;
    final Book book;
    final SourceSite site;
    final TextChapterInfo chapterInfo;
    final ChapterLoader.ChapterCallback callback;
    final AsyncNetworkHandler handler;

    ChapterRequestTask(ChapterDownloader downloader,
                               Book book, SourceSite site,
                               TextChapterInfo chapterInfo,
                               ChapterLoader.ChapterCallback callback,
                               AsyncNetworkHandler handler) {
        this.downloader = downloader;
        this.book = book;
        this.site = site;
        this.chapterInfo = chapterInfo;
        this.callback = callback;
        this.handler = handler;
    }

    @Override
    public void run() {
        okhttp3.Call call = downloader.requestChapterCall(book, site, chapterInfo, callback);
        // Attaching the Call links the handler to the live request; with a blank URL the Call is
        // null.
        handler.setCall(call);
    }
}
