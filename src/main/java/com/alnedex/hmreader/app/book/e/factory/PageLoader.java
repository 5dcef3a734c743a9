/*
 * Loads a book's pages from a chapter source and tells whether the loader runs in local mode.
 */
package com.alnedex.hmreader.app.book.e.factory;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.book.listener.ChapterSource;

public interface PageLoader {

    boolean isLocalMode();

    void load(Book book, String sourceId, ChapterSource source);

}
