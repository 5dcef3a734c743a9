/*
 * BookView's chapter-load hook for the reading fragment. Unless the fragment's checkFirstChapter
 * handles the request, it starts a ChapterLoadTask. Chapter info lookups go to the fragment, and
 * no highlight sentence is ever supplied.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.HighlightSentence;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.common.widget.BookView;
import com.alnedex.hmreader.common.widget.ChapterLoadListener;

class ReadChapterCallback implements BookView.ChapterLoadCallback {
    final BookReadFragment fragment;

    ReadChapterCallback(final BookReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void loadChapter(final Book book, final int index, final int offset, boolean fromCache, final boolean reverse, final ChapterLoadListener listener, final String source) {
        if (!this.fragment.checkFirstChapter(index, fromCache, reverse)) {
            // fromCache becomes the task's showLoading and reverse becomes its forceLoad; this
            // object serves as both the task's owner and its retry callback.
            new ChapterLoadTask(this, book, fromCache, listener, this, index, offset, reverse, source).run();
        }
    }

    @Override
    public TextChapterInfo getChapterInfo(Book book, int position) {
        return this.fragment.getChapterInfo(book, position);
    }

    @Override
    public HighlightSentence getHighlightSentence() {
        return null;
    }
}
