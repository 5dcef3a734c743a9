/*
 * Callback from the cellular-play dialog that plays the stored chapter of the stored book on the
 * player service. The dialog's audioTextFirst result is passed through as the last argument, and
 * nothing plays until onResult is called.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.base.CellularPlayDialog;

/**
 * 播放回调
 */
class PlayBookCallback implements CellularPlayDialog.PlayerStartCallback {

    BookReadActivity parent;
    PlayerService playerService;
    Book book;
    TextChapter nextChapter;

    PlayBookCallback(BookReadActivity parent, PlayerService playerService, Book book, TextChapter nextChapter) {
        this.parent = parent;
        this.playerService = playerService;
        this.book = book;
        this.nextChapter = nextChapter;
    }

    @Override
    public void onResult(boolean audioTextFirst) {
        playerService.playChapter(book, nextChapter, audioTextFirst);
    }
}
