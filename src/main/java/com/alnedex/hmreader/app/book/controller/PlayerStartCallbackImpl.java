/*
 * Holds the arguments of an audio play request until the cellular play dialog answers, then starts
 * playback through PlayerService. The player view's play state is refreshed either way. When the
 * result is false, the loading indicator is hidden first.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.base.CellularPlayDialog;

import java.util.List;

class PlayerStartCallbackImpl implements CellularPlayDialog.PlayerStartCallback {

    private final BookReadActivity reader;
    private final PlayerService service;
    private final Book book;
    private final List chapters;
    private final AudioChapter audioChapter;
    private final List audioList;
    private final long startPosition;

    PlayerStartCallbackImpl(BookReadActivity reader, PlayerService service, Book book, List chapters, AudioChapter audioChapter, List audioList, long startPosition) {
        this.reader = reader;
        this.service = service;
        this.book = book;
        this.chapters = chapters;
        this.audioChapter = audioChapter;
        this.audioList = audioList;
        this.startPosition = startPosition;
    }

    @Override
    public void onResult(boolean result) {
        // The dialog's result goes straight into playAudio as its last argument, so the service
        // sees the same flag that picks the view update below.
        service.playAudio(book, chapters, audioChapter, audioList, startPosition, result);
        if (result) {
            reader.playerView.refreshPlayState();
        } else {
            reader.playerView.hideLoading();
            reader.playerView.refreshPlayState();
        }
    }
}
