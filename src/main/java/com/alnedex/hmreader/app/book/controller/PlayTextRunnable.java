/*
 * Starts text playback through the player service with arguments captured earlier. It then logs a
 * play event unless the activity's current chapter is a pay chapter, and sets the TTS fragment to
 * loading or to an idle play button according to playNow.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.service.PlayerService;

import java.util.List;

class PlayTextRunnable implements Runnable {
    final PlayerService service;
    final Book book;
    final List chapterInfos;
    final List textChapters;
    final TextChapter chapter;
    final int position;
    final boolean playNow;
    final BookReadListenActivity activity;

    PlayTextRunnable(final BookReadListenActivity activity, final PlayerService service, final Book book, final List chapterInfos, final List textChapters, final TextChapter chapter, final int position, final boolean playNow) {
        this.activity = activity;
        this.service = service;
        this.book = book;
        this.chapterInfos = chapterInfos;
        this.textChapters = textChapters;
        this.chapter = chapter;
        this.position = position;
        this.playNow = playNow;
    }

    @Override
    public void run() {
        this.service.playText(book, chapterInfos, textChapters, chapter, position, playNow);
        // The pay check uses the activity's current textChapter, not the captured chapter, so the
        // two can differ if the activity has moved on.
        if (!TextChapter.isPayChapter(this.book, this.activity.textChapter)) {
            activity.logPlayEvent();
        }

        if (playNow) {
            activity.ttsFragment.showLoading();
        } else {
            activity.ttsFragment.hideLoading();
            activity.ttsFragment.showPlayButton();
        }
    }
}
