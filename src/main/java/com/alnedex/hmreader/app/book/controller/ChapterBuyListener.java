/*
 * Order callback used while a chapter is being opened for reading. After a successful purchase the
 * book is put on the bookshelf, and the bought chapter is passed to the waiting chapter-load
 * listener. Start, error and finish events are ignored.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.loader.OrderListener;
import com.alnedex.hmreader.common.dao.BookshelfManager;
import com.alnedex.hmreader.common.widget.ChapterLoadListener;

class ChapterBuyListener implements OrderListener {
    final BookReadFragment fragment;
    final ChapterLoadListener listener;

    ChapterBuyListener(final BookReadFragment fragment, ChapterLoadListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public void onPayStart() {

    }

    @Override
    public void onPaySuccess(TextChapter textChapter, OrderChapterInfo orderChapterInfo) {
        BookshelfManager.getInstance().addBook(this.fragment.book);
        // The bookshelf is updated before the listener receives the chapter.
        this.listener.onChapterLoaded(textChapter, true);
    }

    @Override
    public void onPayError(IflyException error) {

    }

    @Override
    public void onPayFinish() {

    }
}
