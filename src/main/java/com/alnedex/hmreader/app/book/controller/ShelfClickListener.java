/*
 * When the dialog button is clicked, puts the book on the bookshelf and then finishes the
 * activity.
 */
package com.alnedex.hmreader.app.book.controller;

import android.app.Activity;
import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.common.dao.BookshelfManager;

final class ShelfClickListener implements AlertDialog.OnClickListener {
    final Book book;
    final Activity activity;

    ShelfClickListener(final Book book, final Activity activity) {
        this.book = book;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // A book already stored under the same id is made visible and updated instead of being
        // added a second time; otherwise the given book is added.
        Book oldBook = BookshelfManager.getInstance().getBook(book.getBookId());
        if (oldBook != null) {
            oldBook.setVisibility(true);
            BookshelfManager.getInstance().updateBook(oldBook);
        } else {
            BookshelfManager.getInstance().addBook(book);
        }
        this.activity.finish();
    }
}
