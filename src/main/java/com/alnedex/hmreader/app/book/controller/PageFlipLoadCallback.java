/*
 * Per-request chapter callback that keeps the parameters of one page-flip load and sends each
 * loader outcome to the matching method of the activity, reached through the PageFlipCallback's
 * parent. Loaded, pay-required and unavailable chapters go to onChapterLoaded, showChapter and
 * showChapterAlt together with the page view. Errors go to onChapterLoadFailed with every original
 * argument, including the callback.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.loader.ChapterLoader;
import com.alnedex.hmreader.common.widget.BookView;
import com.alnedex.hmreader.common.widget.ChapterLoadListener;

class PageFlipLoadCallback implements ChapterLoader.ChapterCallback {

    PageFlipCallback parent;
    boolean isCurrentChapter;
    ChapterLoadListener pageView;
    BookView.ChapterLoadCallback callback;
    Book book;
    int chapterId;
    int pageIndex;
    boolean isFlipToNext;
    String sourceTag;

    PageFlipLoadCallback(PageFlipCallback parent, boolean isCurrentChapter,
            ChapterLoadListener pageView, BookView.ChapterLoadCallback callback, Book book, int chapterId,
            int pageIndex, boolean isFlipToNext, String sourceTag) {
        this.parent = parent;
        this.isCurrentChapter = isCurrentChapter;
        this.pageView = pageView;
        this.callback = callback;
        this.book = book;
        this.chapterId = chapterId;
        this.pageIndex = pageIndex;
        this.isFlipToNext = isFlipToNext;
        this.sourceTag = sourceTag;
    }

    @Override
    public void onStart() {
        // Only a load of the current chapter turns the loading indicator on; neighbouring chapters
        // load without it.
        if (isCurrentChapter) {
            parent.parent.bookView.setLoading(true);
        }
    }

    @Override
    public void onChapterLoaded(TextChapter chapter) {
        parent.parent.onChapterLoaded(isCurrentChapter, chapter, pageView);
    }

    @Override
    public void onError(IflyException exception) {
        parent.parent.onChapterLoadFailed(callback, book, chapterId, pageIndex, isCurrentChapter,
                isFlipToNext, pageView, sourceTag, exception);
    }

    @Override
    public void onPayRequired(TextChapter chapter) {
        parent.parent.showChapter(pageView, chapter, isCurrentChapter, pageIndex, sourceTag);
    }

    @Override
    public void onChapterUnavailable(TextChapter chapter) {
        parent.parent.showChapterAlt(pageView, chapter, isCurrentChapter, pageIndex, sourceTag);
    }

    @Override
    public void onFinish() {
        // Loading is cleared for every request, including non-current ones that never set it.
        parent.parent.bookView.setLoading(false);
    }
}
