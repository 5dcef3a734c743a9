/*
 * Answers two yes/no questions for each chapter of a book: whether it is cached and whether it is
 * downloaded.
 */
package com.alnedex.hmreader.app.book.e.factory;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapterInfo;

public interface ChapterCacheChecker {

    boolean isCached(Book book, TextChapterInfo chapter);

    boolean isDownloaded(Book book, TextChapterInfo chapter);

}
