/*
 * Handles the result of an add-book action. When the response is a Book with a non-empty id, the
 * local book's reading state is copied onto it and it replaces the local record. Otherwise the
 * local book is kept and marked off the shelf. Loading is shown on start and hidden on finish
 * through the listener's callback, and saveBook always ends by broadcasting a local shelf-refresh
 * intent.
 */
package com.alnedex.hmreader.app.shelf.update;

import android.content.Intent;
import android.text.TextUtils;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.common.base.HMApp;

/**
 * 添加书回调
 */
class BookAddCallback extends ActionCallback {

    /**
     * Gives access to the shelf data source and to an optional UI callback; the callback may be
     * null, so every use of it is checked first.
     */
    final ShelfListener listener;
    final Book book;

    BookAddCallback(ShelfListener listener, Book book) {
        this.listener = listener;
        this.book = book;
    }

    @Override
    public void onResponse(Object response) {
        // The cast expects the action to deliver a Book; a null response falls through to the else
        // branch of saveBook.
        saveBook((Book) response);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (listener.callback != null) {
            listener.callback.showLoading();
        }
    }

    public void saveBook(Book response) {
        if (null != response && !TextUtils.isEmpty(response.getBookId())) {
            // Read type, reading position, last read time and visibility come only from the local
            // book, so they are copied before the response takes its place.
            response.setReadType(book.getReadType());
            response.setReadTextChapterId(book.getReadTextChapterId());
            response.setLastReadTime(book.getLastReadTime());
            response.setVisibility(book.getVisibility());
            response.setReadTextChapterOffset(book.getReadTextChapterOffset());
            response.setOffShelf(Book.ON_THE_SHELF);
            //加入书架
            listener.dataSource.deleteBook(book.getBookId());
            listener.dataSource.saveBook(response);
            listener.dataSource.replaceBookId(book.getBookId(), response.getBookId());
            //回调刷新
            if (listener.callback != null) {
                listener.callback.onBookRefreshed(book.getBookId(), response);
            }
        } else {
            // Without a usable response the local book is still saved but flagged off the shelf,
            // and the callback receives null instead of a refreshed book.
            book.setOffShelf(Book.OFF_THE_SHELF);
            //加入书架
            listener.dataSource.saveBook(book);
            //回调刷新
            if (listener.callback != null) {
                listener.callback.onBookRefreshed(book.getBookId(), null);
            }
        }
        //发出广播通知刷新
        android.support.v4.content.LocalBroadcastManager.getInstance(HMApp.getContext()).sendBroadcast(new Intent("com.iflytek.ggread.action_REFRESH_SHELF"));
    }

    @Override
    public void onFailure(IflyException e) {
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (listener.callback != null) {
            listener.callback.hideLoading();
        }
    }
}
