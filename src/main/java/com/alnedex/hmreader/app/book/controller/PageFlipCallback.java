package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.HighlightSentence;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.loader.factory.ChapterSource;
import com.alnedex.hmreader.app.book.e.factory.ReaderFactory;
import com.alnedex.hmreader.common.widget.BookView;
import com.alnedex.hmreader.common.widget.ChapterView;

/**
 * Supplies pages, chapter info and the highlighted sentence to the book view from the activity's
 * state.
 */
class PageFlipCallback implements BookView.PageProvider {

    BookReadActivity parent;

    PageFlipCallback(BookReadActivity parent) {
        this.parent = parent;
    }

    @Override
    public void loadPage(Book book, int chapterId, int pageIndex, boolean isCurrentChapter,
            boolean isFlipToNext, ChapterView pageView, String sourceTag) {
        // When isFirstChapter holds, nothing is loaded and only a log line is written, so the view
        // gets no page for this request.
        if (BookReadActivity.isFirstChapter(parent, chapterId, isCurrentChapter, isFlipToNext)) {
            Logging.e("dev_chapter", "check last page >>> chapterId:" + chapterId
                    + ", isCurrentChapter:" + isCurrentChapter + ", isFlipToNext:" + isFlipToNext);
        } else {
            // A new chapter source is created per request from the activity and book.
            ChapterSource chapterSource = ReaderFactory.createChapterSource(parent, book);
            // This object is passed both as the owner and as the PageProvider, so a forwarded
            // loadPage comes back through this same method.
            BookReadActivity.checkAndLoadChapter(parent, chapterId, isCurrentChapter, chapterSource,
                    new PageFlipLoadCallback(this, isCurrentChapter, pageView, this, book,
                            chapterId, pageIndex, isFlipToNext, sourceTag));
        }
    }

    @Override
    public TextChapterInfo getChapterInfo(Book book, int requestedChapterId) {
        return BookReadActivity.getChapterInfo(parent, book, requestedChapterId);
    }

    @Override
    public HighlightSentence getHighlightSentence() {
        // Returns whatever the activity holds at call time, which may be null.
        return parent.highlightSentence;
    }


}
