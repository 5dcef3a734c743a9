/*
 * Preloads chapters for books the factory does not treat as third-party novels: it runs a page
 * load for the book, then asks the downloader for a run of chapters starting at the given chapter.
 */
package com.alnedex.hmreader.app.book.e.factory;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.download.ChapterDownloader;
import com.alnedex.hmreader.app.book.download.DownloadListener;

final class ChapterPreloader implements Preloader {

    @Override
    public void preloadChapters(Book book, TextChapter chapter, int size, DownloadListener listener) {
        // Zero or negative counts throw before any loading starts.
        if (size <= 0) {
            throw new IllegalArgumentException("count <= 0");
        }
        PageLoader loader = ReaderFactory.createPageLoader(book);
        loader.load(book, null, null);
        ChapterDownloader.downloadChapters(book.getBookId(), chapter.getChapterId(), size, listener);
    }

    @Override
    public void setListener(DownloadListener listener) {

    }

    @Override
    public void cancel() {

    }

}
