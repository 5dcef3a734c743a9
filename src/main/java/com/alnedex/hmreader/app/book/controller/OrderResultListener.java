/*
 * Handles an order placed from the reader. On success the book goes onto the bookshelf and the
 * bought chapter is reloaded in the book view. On error the exception's message is shown as a
 * toast, and a null error shows nothing. Start and finish are ignored.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.loader.OrderListener;
import com.alnedex.hmreader.common.dao.BookshelfManager;

class OrderResultListener implements OrderListener {
    final BookReadFragment fragment;

    OrderResultListener(final BookReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPayStart() {

    }

    @Override
    public void onPaySuccess(TextChapter textChapter, OrderChapterInfo orderChapterInfo) {
        BookshelfManager.getInstance().addBook(this.fragment.book);
        this.fragment.bookView.reloadChapter(textChapter, true);
    }

    @Override
    public void onPayError(IflyException error) {
        if (error != null) {
            this.fragment.showToast(error.getMessage());
        }
    }

    @Override
    public void onPayFinish() {

    }
}
