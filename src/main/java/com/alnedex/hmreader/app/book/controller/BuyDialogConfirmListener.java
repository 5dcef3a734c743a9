/*
 * Confirm action for a dialog: it removes the book from the bookshelf and then finishes the
 * activity.
 */
package com.alnedex.hmreader.app.book.controller;

import android.app.Activity;
import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.common.dao.BookshelfManager;

final class BuyDialogConfirmListener implements AlertDialog.OnClickListener {
    final Book book;
    final Activity activity;

    BuyDialogConfirmListener(Book book, Activity activity) {
        this.book = book;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The shelf removal runs before finish(), so it is done even though the screen closes
        // right after.
        BookshelfManager.getInstance().removeBook(book);
        activity.finish();
    }
}
