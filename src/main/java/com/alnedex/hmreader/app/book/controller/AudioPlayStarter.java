/*
 * Picks one of two play paths once the chapter loader knows whether the chapter is text for TTS or
 * a recorded audio chapter. It sets the reader's listenMode to 1 or 2 before playback starts. The
 * flags captured at construction are forwarded unchanged to playTts or playAudio.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.loader.AudioOptionC;
import com.alnedex.hmreader.app.book.e.factory.AudioLoader;

class AudioPlayStarter implements AudioOptionC {

    private final BookReadActivity reader;
    private final boolean fromTTSDialog;
    private final boolean payImmediately;
    private final boolean autoPlay;
    private final boolean updateProgress;

    AudioPlayStarter(BookReadActivity reader, boolean fromTTSDialog, boolean payImmediately, boolean autoPlay, boolean updateProgress) {
        this.reader = reader;
        this.fromTTSDialog = fromTTSDialog;
        this.payImmediately = payImmediately;
        this.autoPlay = autoPlay;
        this.updateProgress = updateProgress;
    }

    @Override
    public void onPlayText(AudioLoader loader, TextChapter chapter) {
        // Callbacks from a loader that is no longer the reader's chapterLoader are stale and are
        // dropped, so a replaced request cannot start playback.
        if (loader == reader.chapterLoader) {
            Logging.d("dev_one", "开始播放TTS");
            reader.listenMode = 1;
            reader.playTts(chapter, fromTTSDialog, payImmediately);
        }
    }

    @Override
    public void onPlayAudio(AudioLoader loader, AudioChapter chapter) {
        if (loader == reader.chapterLoader) {
            reader.listenMode = 2;
            Logging.d("dev_one", "开始播放Audio");
            // Only the audio path logs a page open before playback starts; the text path does not.
            reader.logPageOpen();
            reader.playAudio(chapter, autoPlay, payImmediately, updateProgress);
        }
    }
}
