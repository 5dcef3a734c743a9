/*
 * Cache checks for books that are not third-party novels, keyed in the audio download manager on
 * the book id and the chapter's numeric index.
 */
package com.alnedex.hmreader.app.book.e.factory;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.common.resource.AudioDownloadManager;

final class LocalCacheChecker implements ChapterCacheChecker {

    @Override
    public boolean isCached(Book book, TextChapterInfo chapter) {
        // The index string must be numeric, since Integer.parseInt throws NumberFormatException
        // otherwise; for example, "7" checks chapter 7.
        return AudioDownloadManager.getInstance().isCached(book.getBookId(),
                Integer.parseInt(chapter.getChapterIndex()));
    }

    @Override
    public boolean isDownloaded(Book book, TextChapterInfo chapter) {
        return AudioDownloadManager.getInstance().isDownloaded(book.getBookId(),
                Integer.parseInt(chapter.getChapterIndex()));
    }
}
