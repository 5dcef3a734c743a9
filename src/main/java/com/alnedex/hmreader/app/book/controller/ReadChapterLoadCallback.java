/*
 * Routes the chapter loader's callbacks back to the reading fragment using the arguments stored in
 * its ChapterLoadTask, so each outcome is handled with the original request.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.loader.ChapterLoader;

class ReadChapterLoadCallback implements ChapterLoader.ChapterCallback {
    final ChapterLoadTask task;

    ReadChapterLoadCallback(final ChapterLoadTask task) {
        this.task = task;
    }

    @Override
    public void onStart() {
        // Loading is turned on only when the request asked for it, but onFinish turns it off
        // unconditionally.
        if (this.task.showLoading) {
            this.task.owner.fragment.bookView.setLoading(true);
        }
    }

    @Override
    public void onChapterLoaded(TextChapter textChapter) {
        this.task.owner.fragment.onChapterLoaded(this.task.showLoading, textChapter, this.task.listener);
    }

    @Override
    public void onError(IflyException error) {
        // Every original request argument is handed on, so the fragment can offer the same load
        // again.
        this.task.owner.fragment.onChapterLoadFailed(this.task.callback, this.task.book, this.task.index, this.task.offset, this.task.showLoading, this.task.forceLoad, this.task.listener, this.task.source, error);
    }

    @Override
    public void onPayRequired(TextChapter textChapter) {
        // A chapter that needs payment goes to bindChapterAgain and an unavailable one goes to
        // bindChapter, both with the original offset and source.
        this.task.owner.fragment.bindChapterAgain(this.task.listener, textChapter, this.task.showLoading, this.task.offset, this.task.source);
    }

    @Override
    public void onChapterUnavailable(TextChapter textChapter) {
        this.task.owner.fragment.bindChapter(this.task.listener, textChapter, this.task.showLoading, this.task.offset, this.task.source);
    }

    @Override
    public void onFinish() {
        this.task.owner.fragment.bookView.setLoading(false);
    }
}
