/*
 * Retries a failed chapter load when the user confirms the dialog. It keeps every argument of the
 * original request and replays them unchanged, in the same order, through the stored BookView load
 * callback. That callback may start a new load or hit the same failure again.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.common.widget.BookView;
import com.alnedex.hmreader.common.widget.ChapterLoadListener;

class RetryLoadListener implements ConfirmDialog.SingleCallback {
    final BookReadFragment fragment;
    final BookView.ChapterLoadCallback callback;
    final Book book;
    final int index;
    final int offset;
    final boolean fromCache;
    final boolean reverse;
    final ChapterLoadListener listener;
    final String source;

    RetryLoadListener(final BookReadFragment fragment, final BookView.ChapterLoadCallback callback, final Book book, final int index, final int offset, final boolean fromCache, final boolean reverse, final ChapterLoadListener listener, final String source) {
        this.fragment = fragment;
        this.callback = callback;
        this.book = book;
        this.index = index;
        this.offset = offset;
        this.fromCache = fromCache;
        this.reverse = reverse;
        this.listener = listener;
        this.source = source;
    }

    @Override
    public void onAction(ConfirmDialog dialog) {
        // Each confirmation starts one more load; nothing here limits repeated retries.
        this.callback.loadChapter(this.book, this.index, this.offset, this.fromCache, this.reverse, this.listener, this.source);
    }
}
