/*
 * Turns player controller requests into reader actions. Close exits the reader, and stop switches
 * from listening back to reading. Selecting a chapter updates the reader's position and refreshes
 * the read mode. Toggling play restores the last read page position and then refreshes.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.media.view.AudioPlayerView;

class ReadPageCallback implements AudioPlayerView.PlayerControllerListener {

    private final BookReadActivity reader;

    ReadPageCallback(BookReadActivity reader) {
        this.reader = reader;
    }

    @Override
    public void onCloseRequest() {
        reader.onExit();
    }

    @Override
    public void onStopRequest() {
        reader.switchListenToRead();
    }

    @Override
    public void onChapterSelected(String chapterIndex, int listenTime, int[] readOffsets, boolean playByNet) {
        // An invalid index leaves the reader's chapterIndex unchanged, and only the first entry of
        // readOffsets is used.
        if (TextChapter.isValidChapterIndex(chapterIndex)) {
            reader.chapterIndex = chapterIndex;
        }
        if (readOffsets != null) {
            reader.chapterOffset = readOffsets[0];
        }
        reader.listenTime = listenTime;
        reader.refreshReadMode(true, playByNet, false);
    }

    @Override
    public void onPlayToggle() {
        // The saved chapter and page start are written to the book, the reader offset and the
        // highlight so that all three start at the same place. audioChapter is cleared before the
        // read mode is refreshed.
        reader.chapterIndex = reader.lastChapterIndex;
        reader.book.setReadTextChapterOffset(reader.lastPageStart);
        reader.chapterOffset = reader.lastPageStart;
        reader.highlightSentence.start = reader.lastPageStart;

        reader.audioChapter = null;
        reader.refreshReadMode(true, true, true);
        reader.playerView.refreshPlayState();
    }
}
