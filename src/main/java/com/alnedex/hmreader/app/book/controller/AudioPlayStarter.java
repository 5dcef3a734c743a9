package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.loader.PlayStartListener;
import com.alnedex.hmreader.app.book.e.factory.AudioLoader;

/**
 * Play-start listener. Its flags are fixed at construction and passed through to the reader's
 * start handlers.
 */
class AudioPlayStarter implements PlayStartListener {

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
    public void onTtsStart(AudioLoader loader, TextChapter chapter) {
        if (loader == reader.chapterLoader) {
            Logging.d("dev_one", "开始播放TTS");
            // listenMode is set before the handler runs, so the handler sees 1 for TTS. The audio
            // path uses 2.
            reader.listenMode = 1;
            reader.handleAudioStart(chapter, autoNext, showLrc);
        }
    }

    @Override
    public void onAudioStart(AudioLoader loader, AudioChapter chapter) {
        if (loader == reader.chapterLoader) {
            reader.listenMode = 2;
            Logging.d("dev_one", "开始播放Audio");
            // A page-open event is logged for audio starts only, not for TTS.
            reader.logPageOpen();
            reader.handleAudioLoaded(chapter, fromStart, showLrc, keepScreenOn);
        }
    }
}
