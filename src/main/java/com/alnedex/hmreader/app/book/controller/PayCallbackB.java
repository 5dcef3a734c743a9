/*
 * On a successful purchase, adds the fragment's book to the bookshelf and shows the bought chapter
 * in the book view; start, error and finish are ignored.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.loader.OrderListener;
import com.alnedex.hmreader.common.dao.BookshelfManager;

class PayCallbackB implements OrderListener {
    final BookReadFragment fragment;
    PayCallbackB(BookReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPayStart() {

    }

    @Override
    public void onPaySuccess(TextChapter dropChapter, OrderChapterInfo orderChapterInfo) {
        // The book is shelved before the chapter is shown, so a failure in showChapter still
        // leaves the book on the shelf.
        BookshelfManager.getInstance().addBook(fragment.book);
        fragment.bookView.showChapter(dropChapter, true);
    }

    @Override
    public void onPayError(IflyException e) {

    }

    @Override
    public void onPayFinish() {

    }
}
