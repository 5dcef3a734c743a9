/*
 * Contract for downloading a number of chapters ahead of a given chapter, with a download listener
 * and a cancel hook.
 */
package com.alnedex.hmreader.app.book.e.factory;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.download.DownloadListener;

public interface Preloader {

    void preloadChapters(Book book, TextChapter chapter, int size, DownloadListener listener);

    void setListener(DownloadListener listener);

    void cancel();

}
