/*
 * Cache checks for third-party novels, keyed on the book id, the site id fixed at construction and
 * the chapter id rather than the chapter index.
 */
package com.alnedex.hmreader.app.book.e.factory;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.common.resource.AudioDownloadManager;

final class ThirdNovelCacheChecker implements ChapterCacheChecker {

    /**
     * Site id supplied by the factory from BookConfig; every check uses it, so one checker serves
     * one site.
     */
    final String sourceId;

    ThirdNovelCacheChecker(String sourceId) {
        this.sourceId = sourceId;
    }

    @Override
    public boolean isCached(Book book, TextChapterInfo chapter) {
        return AudioDownloadManager.getInstance().isCached(book.getBookId(),
                sourceId, chapter.getChapterId());
    }

    @Override
    public boolean isDownloaded(Book book, TextChapterInfo chapter) {
        return AudioDownloadManager.getInstance().isDownloaded(book.getBookId(),
                sourceId, chapter.getChapterId());
    }

}
