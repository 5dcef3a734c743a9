/*
 * Receives the loader's choice of how to play a chapter and starts either text-to-speech or audio
 * playback in the activity. Results from a loader other than the activity's current chapterLoader
 * are ignored. The flags given at construction are passed through: autoPlay and showPlayer to TTS,
 * fromAudio and showPlayer to audio.
 */
package com.alnedex.hmreader.app.book.controller;

import android.util.Log;

import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.loader.AudioOptionC;
import com.alnedex.hmreader.app.book.e.factory.AudioLoader;

class PlaybackStartCallback implements AudioOptionC {
    final BookReadListenActivity activity;
    final boolean showPlayer;
    final boolean autoPlay;
    final boolean fromAudio;

    PlaybackStartCallback(BookReadListenActivity activity, boolean autoPlay, boolean showPlayer, boolean fromAudio) {
        this.activity = activity;
        this.autoPlay = autoPlay;
        this.showPlayer = showPlayer;
        this.fromAudio = fromAudio;
    }

    @Override
    public void onPlayText(AudioLoader loader, TextChapter textChapter) {
        if (loader != activity.chapterLoader) return;
        Log.d("fgtian", "开始播放TTS");
        // playMode 1 marks text-to-speech and is set before playback starts.
        activity.playMode = 1;
        activity.startTextTts(textChapter, autoPlay, showPlayer);
    }

    @Override
    public void onPlayAudio(AudioLoader loader, AudioChapter audioChapter) {
        if (loader != activity.chapterLoader) return;
        // playMode 2 marks audio; a play event is logged before the chapter plays.
        activity.playMode = 2;
        Log.d("fgtian", "开始播放Audio");
        activity.logPlayEvent();
        activity.playAudioChapter(audioChapter, fromAudio, showPlayer);
    }
}
