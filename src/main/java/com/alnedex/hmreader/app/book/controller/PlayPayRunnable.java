/*
 * Runnable that starts text playback in PlayerService with the arguments captured at construction.
 * It then logs a page open unless the reader's current chapter is a pay chapter, and refreshes the
 * player view. When showPlayer is false, the player view's loading indicator is hidden before the
 * refresh.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.service.PlayerService;

import java.util.List;

class PlayPayRunnable implements Runnable {

    private final BookReadActivity reader;
    private final PlayerService service;
    private final Book book;
    private final List chapters;
    private final List audioList;
    private final TextChapter chapter;
    private final int position;
    private final boolean showPlayer;

    PlayPayRunnable(BookReadActivity reader, PlayerService service, Book book, List chapters, List audioList, TextChapter chapter, int position, boolean showPlayer) {
        this.reader = reader;
        this.service = service;
        this.book = book;
        this.chapters = chapters;
        this.audioList = audioList;
        this.chapter = chapter;
        this.position = position;
        this.showPlayer = showPlayer;
    }

    @Override
    public void run() {
        // showPlayer goes to playText too, so one flag drives both the service call and the view
        // update below.
        service.playText(book, chapters, audioList, chapter, position, showPlayer);
        if (!TextChapter.isPayChapter(book, reader.curTextChapter)) {
            reader.logPageOpen();
        }
        if (showPlayer) {
            reader.playerView.refreshPlayState();
        } else {
            reader.playerView.hideLoading();
            reader.playerView.refreshPlayState();
        }
    }
}
