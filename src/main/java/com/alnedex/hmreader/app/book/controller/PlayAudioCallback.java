/*
 * Continues audio playback once the cellular-play dialog has answered. The book, chapter lists,
 * audio chapter and position captured earlier go to the player service along with the user's
 * choice. The TTS fragment then shows either loading or an idle play button.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.base.CellularPlayDialog;

import java.util.List;

class PlayAudioCallback implements CellularPlayDialog.PlayerStartCallback {
    final Book book;
    final List chapterInfos;
    final AudioChapter audioChapter;
    final List textChapters;
    final long position;
    final BookReadListenActivity activity;
    final PlayerService service;

    PlayAudioCallback(final BookReadListenActivity activity, final PlayerService service, final Book book, final List chapterInfos, final AudioChapter audioChapter, final List textChapters, final long position) {
        this.activity = activity;
        this.service = service;
        this.book = book;
        this.chapterInfos = chapterInfos;
        this.audioChapter = audioChapter;
        this.textChapters = textChapters;
        this.position = position;
    }

    @Override
    public void onResult(boolean doPlay) {
        // The service is called for both answers with doPlay passed through; only the fragment's
        // state below differs.
        this.service.playAudio(this.book, this.chapterInfos, this.audioChapter, this.textChapters, this.position, doPlay);
        if (doPlay) {
            this.activity.ttsFragment.showLoading();
        } else {
            this.activity.ttsFragment.hideLoading();
            this.activity.ttsFragment.showPlayButton();
        }
    }
}
