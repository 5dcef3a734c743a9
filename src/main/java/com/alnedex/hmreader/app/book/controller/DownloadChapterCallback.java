/*
 * Shows, in the reading fragment's book view, the progress of the chapter loaded for a download
 * request. Loading is switched on at start and off at finish, and a loaded chapter is displayed.
 * Errors, pay prompts and unavailable chapters are ignored here.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.loader.ChapterLoader;

class DownloadChapterCallback implements ChapterLoader.ChapterCallback {
    final DownloadCallback owner;

    DownloadChapterCallback(final DownloadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onStart() {
        this.owner.fragment.bookView.setLoading(true);
    }

    @Override
    public void onChapterLoaded(TextChapter textChapter) {
        if (textChapter != null) {
            this.owner.fragment.bookView.showChapter(textChapter, true);
        }
    }

    @Override
    public void onError(IflyException error) {
    }

    @Override
    public void onPayRequired(TextChapter textChapter) {
    }

    @Override
    public void onChapterUnavailable(TextChapter textChapter) {
    }

    @Override
    public void onFinish() {
        this.owner.fragment.bookView.setLoading(false);
    }
}
