/*
 * Confirm-dialog action that stores every argument of a BookView.ChapterLoadCallback.loadChapter
 * call and, when the dialog action fires, passes them unchanged to the stored callback.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.common.widget.BookView;
import com.alnedex.hmreader.common.widget.ChapterLoadListener;

class PageLoadForwarder implements ConfirmDialog.SingleCallback {

    BookReadActivity parent;
    BookView.ChapterLoadCallback callback;
    Book book;
    int chapterId;
    int pageIndex;
    boolean isCurrentChapter;
    boolean isFlipToNext;
    ChapterLoadListener pageView;
    String sourceTag;

    PageLoadForwarder(BookReadActivity parent, BookView.ChapterLoadCallback callback, Book book,
                      int chapterId, int pageIndex, boolean isCurrentChapter,
                      boolean isFlipToNext, ChapterLoadListener pageView, String sourceTag) {
        this.parent = parent;
        this.callback = callback;
        this.book = book;
        this.chapterId = chapterId;
        this.pageIndex = pageIndex;
        this.isCurrentChapter = isCurrentChapter;
        this.isFlipToNext = isFlipToNext;
        this.pageView = pageView;
        this.sourceTag = sourceTag;
    }

    @Override
    public void onAction(ConfirmDialog dialog) {
        // Arguments are passed in the order they were captured, so the new request matches the
        // earlier one down to the source tag.
        callback.loadChapter(book, chapterId, pageIndex, isCurrentChapter, isFlipToNext, pageView, sourceTag);
    }
}
