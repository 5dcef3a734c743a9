/*
 * Runnable that refreshes the play state of the reader's player view when it runs.
 */
package com.alnedex.hmreader.app.book.controller;

class ReaderPanelRunnable implements Runnable {

    private final BookReadActivity reader;

    ReaderPanelRunnable(BookReadActivity reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        reader.playerView.refreshPlayState();
    }
}
