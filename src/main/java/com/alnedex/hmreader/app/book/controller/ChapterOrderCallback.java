/*
 * Order listener for chapter purchases in the reader: on success it adds the book to the bookshelf
 * and shows the bought chapter; on error it toasts the exception message.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.loader.OrderListener;
import com.alnedex.hmreader.common.dao.BookshelfManager;

/**
 * 章节支付回调
 */
class ChapterOrderCallback implements OrderListener {

    BookReadActivity parent;

    ChapterOrderCallback(BookReadActivity parent) {
        this.parent = parent;
    }

    @Override
    public void onPayStart() {
    }

    @Override
    public void onPayFinish() {
    }

    @Override
    public void onPaySuccess(TextChapter nextChapter, OrderChapterInfo chapterInfo) {
        // The book is added to the bookshelf before the chapter is shown.
        BookshelfManager.getInstance().addBook(parent.book);
        parent.bookView.showChapter(nextChapter, true);
    }

    @Override
    public void onPayError(IflyException exception) {
        // A null exception shows no toast.
        if (null != exception) {
            parent.showToast(exception.getMessage());
        }
    }
}
