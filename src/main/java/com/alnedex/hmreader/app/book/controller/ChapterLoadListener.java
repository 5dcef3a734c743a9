/*
 * Chapter callback for a download request: it turns the book view's loading indicator on at start
 * and off at finish, and sets a loaded chapter into the view of the owning callback's activity.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.loader.ChapterLoader;

class ChapterLoadListener implements ChapterLoader.ChapterCallback{


    ChapterLoadCallback parent;

    ChapterLoadListener(ChapterLoadCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onStart() {
        parent.parent.bookView.setLoading(true);
    }

    @Override
    public void onChapterLoaded(TextChapter chapter) {
        // A null chapter is skipped and the view is left unchanged.
        if (chapter != null) {
            parent.parent.bookView.setChapter(chapter, true);
        }
    }

    /**
     * Errors, pay-required and unavailable chapters cause no view change here.
     */
    @Override
    public void onError(IflyException exception) {

    }

    @Override
    public void onPayRequired(TextChapter chapter) {

    }

    @Override
    public void onChapterUnavailable(TextChapter chapter) {

    }

    @Override
    public void onFinish() {
        parent.parent.bookView.setLoading(false);
    }
}
