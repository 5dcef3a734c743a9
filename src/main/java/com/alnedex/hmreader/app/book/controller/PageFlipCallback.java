/*
 * Supplies the book view with chapters, chapter info and the highlighted sentence by delegating to
 * the reading activity. For each load request it first asks the activity whether the request
 * concerns the first chapter, and if so it only logs. Otherwise it builds a chapter loader for the
 * book and lets the activity check and load the chapter. A new PageFlipLoadCallback carries every
 * request parameter so the result is routed back to the right page.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.HighlightSentence;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.e.factory.ChapterLoader;
import com.alnedex.hmreader.app.book.e.factory.ReaderFactory;
import com.alnedex.hmreader.common.widget.BookView;
import com.alnedex.hmreader.common.widget.ChapterLoadListener;

class PageFlipCallback implements BookView.ChapterLoadCallback {

    BookReadActivity parent;

    PageFlipCallback(BookReadActivity parent) {
        this.parent = parent;
    }

    @Override
    public void loadChapter(Book book, int chapterId, int pageIndex, boolean isCurrentChapter,
            boolean isFlipToNext, ChapterLoadListener pageView, String sourceTag) {
        // When isFirstChapter returns true, no loader is created and this method sends nothing
        // back to the page view.
        if (parent.isFirstChapter(chapterId, isCurrentChapter, isFlipToNext)) {
            Logging.e("dev_chapter", "check last page >>> chapterId:" + chapterId
                    + ", isCurrentChapter:" + isCurrentChapter + ", isFlipToNext:" + isFlipToNext);
        } else {
            ChapterLoader chapterSource = ReaderFactory.createChapterLoader(parent, book);
            parent.checkAndLoadChapter(chapterId, isCurrentChapter, chapterSource,
                    new PageFlipLoadCallback(this, isCurrentChapter, pageView, this, book,
                            chapterId, pageIndex, isFlipToNext, sourceTag));
        }
    }

    @Override
    public TextChapterInfo getChapterInfo(Book book, int requestedChapterId) {
        return parent.getChapterInfo(book, requestedChapterId);
    }

    @Override
    public HighlightSentence getHighlightSentence() {
        return parent.highlightSentence;
    }


}
