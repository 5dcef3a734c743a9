/*
 * Dialog button handler that puts the book back on the bookshelf as visible and then closes the
 * activity.
 */
package com.alnedex.hmreader.app.book.controller;

import android.app.Activity;
import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.common.dao.BookshelfManager;

/**
 * 恢复书籍点击事件
 */
final class RestoreBookClickListener implements AlertDialog.OnClickListener {

    Book book;
    Activity activity;

    RestoreBookClickListener(Book book, Activity activity) {
        this.book = book;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Book dbBook = BookshelfManager.getInstance().getBook(book.getBookId());
        // A stored copy found by book id is made visible and updated; if none is found, the
        // in-memory book is added instead.
        if (dbBook != null) {
            dbBook.setVisibility(true);
            BookshelfManager.getInstance().updateBook(dbBook);
        } else {
            BookshelfManager.getInstance().addBook(book);
        }
        // The activity finishes on both paths.
        activity.finish();
    }
}
