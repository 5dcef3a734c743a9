/*
 * Order listener that, after a successful payment, adds the book to the bookshelf and passes the
 * paid chapter to the waiting page's ChapterLoadListener. Start, finish and error events do
 * nothing.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.loader.OrderListener;
import com.alnedex.hmreader.common.dao.BookshelfManager;
import com.alnedex.hmreader.common.widget.ChapterLoadListener;

class ChapterPayCallback implements OrderListener {

    BookReadActivity parent;
    /**
     * The page that asked for the chapter; it receives the paid chapter with the second argument
     * set to true.
     */
    ChapterLoadListener pageView;

    ChapterPayCallback(BookReadActivity parent,
            ChapterLoadListener pageView) {
        this.parent = parent;
        this.pageView = pageView;
    }

    @Override
    public void onPayStart() {}

    @Override
    public void onPaySuccess(TextChapter nextChapter, OrderChapterInfo chapterInfo) {
        BookshelfManager.getInstance().addBook(parent.book);
        pageView.onChapterLoaded(nextChapter, true);
    }

    @Override
    public void onPayError(IflyException exception) {}

    @Override
    public void onPayFinish() {}
}
