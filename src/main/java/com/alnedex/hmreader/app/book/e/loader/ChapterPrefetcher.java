/*
 * Queues downloads for each non-null chapter of a loaded chapter list. The site id passed to the
 * constructor is used when present; otherwise the id stored for the book is used. Nothing is
 * fetched when both ids are blank or the list is empty. One ChapterDownloader serves every chapter
 * of a list.
 */
package com.alnedex.hmreader.app.book.e.loader;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.e.factory.ChapterListListener;
import com.alnedex.hmreader.common.config.BookConfig;

import java.util.List;

public class ChapterPrefetcher implements ChapterListListener {

    private String siteId;
    private Book book;

    public ChapterPrefetcher(Book book, String siteId) {
        this.book = book;
        this.siteId = siteId;
    }

    @Override
    public void onChaptersLoaded(List<TextChapterInfo> chapters) {
        if (ListUtils.isEmpty(chapters)) {
            return;
        }
        ChapterDownloader downloader = new ChapterDownloader();
        if (StringUtils.isBlank(siteId)) {
            // The fallback id is written back to the field, so later lists reuse it without
            // looking it up again.
            siteId = BookConfig.getSiteId(book);
            if (StringUtils.isBlank(siteId)) {
                return;
            }
        }
        for (TextChapterInfo chapter : chapters) {
            if (chapter != null) {
                downloader.prefetchChapter(book, siteId, chapter);
            }
        }
    }


}
