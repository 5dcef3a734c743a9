package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.loader.AudioOptionC;
import com.alnedex.hmreader.app.book.e.factory.AudioLoader;

/**
 * Play-start listener. Its flags are fixed at construction and passed through to the reader's
 * start handlers.
 */
class AudioPlayStarter implements AudioOptionC {

    private final BookReadActivity reader;
    private final boolean autoNext;
    private final boolean showLrc;
    private final boolean fromStart;
    private final boolean keepScreenOn;

    AudioPlayStarter(BookReadActivity reader, boolean autoNext, boolean showLrc, boolean fromStart, boolean keepScreenOn) {
        this.reader = reader;
        this.autoNext = autoNext;
        this.showLrc = showLrc;
        this.fromStart = fromStart;
        this.keepScreenOn = keepScreenOn;
    }

    @Override
    public void onPlayText(AudioLoader loader, TextChapter chapter) {
        if (loader == reader.chapterLoader) {
            Logging.d("dev_one", "开始播放TTS");
            // listenMode is set before the handler runs, so the handler sees 1 for TTS. The audio
            // path uses 2.
            reader.listenMode = 1;
            reader.playTts(chapter, autoNext, showLrc);
        }
    }

    @Override
    public void onPlayAudio(AudioLoader loader, AudioChapter chapter) {
        if (loader == reader.chapterLoader) {
            reader.listenMode = 2;
            Logging.d("dev_one", "开始播放Audio");
            // A page-open event is logged for audio starts only, not for TTS.
            reader.logPageOpen();
            reader.playAudio(chapter, fromStart, showLrc, keepScreenOn);
        }
    }
}
