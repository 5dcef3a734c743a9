/*
 * Order listener for playback: after a successful chapter payment it adds the book to the
 * bookshelf, starts the paid chapter through playChapterOnCellular, makes it the current chapter
 * and refreshes the play state. Other events are ignored.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.loader.OrderListener;
import com.alnedex.hmreader.common.dao.BookshelfManager;

/**
 * 章节支付成功
 */
class PaySuccessCallback implements OrderListener {

    BookReadActivity parent;
    Book book;

    PaySuccessCallback(BookReadActivity parent, Book book) {
        this.parent = parent;
        this.book = book;
    }

    @Override
    public void onPayStart() {

    }

    @Override
    public void onPayFinish() {

    }

    @Override
    public void onPaySuccess(TextChapter nextChapter, OrderChapterInfo chapterInfo) {
        BookshelfManager.getInstance().addBook(book);
        // Playback is requested before the current chapter is set, and the play state is refreshed
        // last.
        parent.playChapterOnCellular(book, nextChapter);
        parent.setCurrentChapter(nextChapter, "onPaySuccess");
        parent.playerView.refreshPlayState();
    }

    @Override
    public void onPayError(IflyException exception) {

    }
}
