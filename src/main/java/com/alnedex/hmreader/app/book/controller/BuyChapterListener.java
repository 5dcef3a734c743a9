/*
 * On a successful chapter purchase, saves the reader's book to the bookshelf and hands the bought
 * chapter to the ChapterLoadListener given at construction. The chapter does not go to the book
 * view. The listener's onChapterLoaded is called with true. Start, error and finish events are
 * ignored.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.loader.OrderListener;
import com.alnedex.hmreader.common.dao.BookshelfManager;
import com.alnedex.hmreader.common.widget.ChapterLoadListener;

class BuyChapterListener implements OrderListener {

    private final BookReadActivity reader;

    /**
     * Receives the purchased chapter once payment succeeds.
     */
    private final ChapterLoadListener dialog;

    BuyChapterListener(BookReadActivity reader, ChapterLoadListener dialog) {
        this.reader = reader;
        this.dialog = dialog;
    }

    @Override
    public void onPayStart() {

    }

    @Override
    public void onPaySuccess(TextChapter textChapter, OrderChapterInfo orderChapterInfo) {
        BookshelfManager.getInstance().updateBook(reader.book);
        this.dialog.onChapterLoaded(textChapter, true);
    }

    @Override
    public void onPayError(IflyException e) {

    }

    @Override
    public void onPayFinish() {

    }
}
