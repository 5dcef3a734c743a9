/*
 * Starts loading one chapter for the reading fragment. It carries the arguments of a BookView load
 * request. When run, it installs a ReadChapterLoadCallback built from itself as the fragment's
 * chapterCallback, then asks the fragment to open the chapter info with a newly created loader.
 * That callback reads the stored fields back when the load finishes or fails.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.book.e.factory.ReaderFactory;
import com.alnedex.hmreader.app.book.e.factory.ChapterLoader;
import com.alnedex.hmreader.common.widget.BookView;
import com.alnedex.hmreader.common.widget.ChapterLoadListener;

class ChapterLoadTask implements Runnable {
    final ReadChapterCallback owner;
    final Book book;
    final boolean showLoading;
    final ChapterLoadListener listener;
    final BookView.ChapterLoadCallback callback;
    final int index;
    final int offset;
    final boolean forceLoad;
    final String source;

    ChapterLoadTask(final ReadChapterCallback owner, final Book book, final boolean showLoading, final ChapterLoadListener listener, final BookView.ChapterLoadCallback callback, final int index, final int offset, final boolean forceLoad, final String source) {
        this.owner = owner;
        this.book = book;
        this.showLoading = showLoading;
        this.listener = listener;
        this.callback = callback;
        this.index = index;
        this.offset = offset;
        this.forceLoad = forceLoad;
        this.source = source;
    }

    @Override
    public void run() {
        ChapterLoader loader = ReaderFactory.createChapterLoader(this.owner.fragment.getContext(), this.book);
        // This must be set before openChapterInfo so the result of this load reaches this task's
        // callback.
        this.owner.fragment.chapterCallback = new ReadChapterLoadCallback(this);
        this.owner.fragment.openChapterInfo(this.index, this.showLoading, loader);
    }
}
