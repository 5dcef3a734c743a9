/*
 * Dialog button handler that removes the book from the bookshelf and then finishes the activity,
 * so the reader closes only after the removal call returns.
 */
package com.alnedex.hmreader.app.book.controller;

import android.app.Activity;
import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.common.dao.BookshelfManager;

/**
 * 退出阅读器时移除书籍点击事件
 */
final class RemoveBookExitListener implements AlertDialog.OnClickListener {

    Book book;
    Activity activity;

    RemoveBookExitListener(Book book, Activity activity) {
        this.book = book;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        BookshelfManager.getInstance().removeBook(book);
        activity.finish();
    }
}
