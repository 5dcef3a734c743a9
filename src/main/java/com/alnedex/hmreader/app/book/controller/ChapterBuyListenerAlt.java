/*
 * Order callback for a chapter being opened in the reading fragment. A successful payment adds the
 * fragment's book to the bookshelf and hands the bought chapter to the waiting chapter-load
 * listener. Start, error and finish events do nothing.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.loader.OrderListener;
import com.alnedex.hmreader.common.dao.BookshelfManager;
import com.alnedex.hmreader.common.widget.ChapterLoadListener;

class ChapterBuyListenerAlt implements OrderListener {
    final BookReadFragment fragment;
    final ChapterLoadListener listener;

    ChapterBuyListenerAlt(final BookReadFragment fragment, ChapterLoadListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public void onPayStart() {

    }

    @Override
    public void onPaySuccess(TextChapter textChapter, OrderChapterInfo orderChapterInfo) {
        BookshelfManager.getInstance().addBook(this.fragment.book);
        // The book is added to the shelf first, then the listener gets the chapter.
        this.listener.onChapterLoaded(textChapter, true);
    }

    @Override
    public void onPayError(IflyException error) {

    }

    @Override
    public void onPayFinish() {

    }
}
