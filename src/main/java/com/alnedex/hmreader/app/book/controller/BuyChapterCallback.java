/*
 * After a chapter purchase succeeds, saves the reader's book to the bookshelf and then reloads the
 * bought chapter in the book view. Start, error and finish events are ignored.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.loader.OrderListener;
import com.alnedex.hmreader.common.dao.BookshelfManager;

class BuyChapterCallback implements OrderListener {

    private final BookReadActivity reader;

    BuyChapterCallback(BookReadActivity reader) {
        this.reader = reader;
    }

    @Override
    public void onPayStart() {
    }

    @Override
    public void onPaySuccess(TextChapter textChapter, OrderChapterInfo orderChapterInfo) {
        // The bookshelf update runs before the reload.
        BookshelfManager.getInstance().updateBook(reader.book);
        reader.bookView.reloadChapter(textChapter, true);
    }

    @Override
    public void onPayError(IflyException e) {

    }

    @Override
    public void onPayFinish() {

    }
}
