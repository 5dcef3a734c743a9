/*
 * Applies audio loader results to the listen activity's state and refreshes its TTS fragment. Each
 * instance is tied to one of the activity's two loaders, chosen by fromChapterLoader. Its success
 * callbacks ignore results from any loader that is not the one currently stored in that field, so
 * late results from a replaced loader are dropped.
 */
package com.alnedex.hmreader.app.book.controller;

import android.util.Log;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.AudioLrc;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.loader.AudioOptionB;
import com.alnedex.hmreader.app.book.e.factory.AudioLoader;

import java.util.List;

class AudioOptionListener implements AudioOptionB {
    final BookReadListenActivity activity;
    /**
     * True binds this listener to activity.chapterLoader, and false binds it to
     * activity.preloadLoader.
     */
    final boolean fromChapterLoader;

    AudioOptionListener(final BookReadListenActivity activity, final boolean fromChapterLoader) {
        this.activity = activity;
        this.fromChapterLoader = fromChapterLoader;
    }

    @Override
    public void onAudioListLoaded(AudioLoader audioLoader, List<AudioChapter> list) {
        // This is an identity check against the loader the activity holds now, not the one it held
        // when this listener was created.
        if (audioLoader == (fromChapterLoader ? this.activity.chapterLoader : this.activity.preloadLoader)) {
            this.activity.audioChapterList = list;
        }
    }

    @Override
    public void onAudioLoaded(AudioLoader audioLoader, AudioChapter audioChapter, AudioLrc lrc) {
        if (audioLoader == (fromChapterLoader ? this.activity.chapterLoader : this.activity.preloadLoader)) {
            Log.d("fgtian", "onLoadAudioLrcSuccess");
            this.activity.audioLrc = lrc;
            this.activity.ttsFragment.updateDownloadState();
            this.activity.ttsFragment.updateLrcVisibility();
        }
    }

    @Override
    public void onAudioLoadFailed(AudioLoader audioLoader, IflyException error) {
        Log.d("fgtian", "onLoadAudioLrcFailed: " + error);
        // Unlike the success callbacks, this clears the lyric and updates visibility whichever
        // loader reported the failure.
        this.activity.audioLrc = null;
        this.activity.ttsFragment.updateLrcVisibility();
    }

    @Override
    public void onAudioTextLoaded(AudioLoader audioLoader, AudioChapter audioChapter, AudioLrc audioLrc, List<TextChapter> list) {
        if (audioLoader == (fromChapterLoader ? this.activity.chapterLoader : this.activity.preloadLoader)) {
            this.activity.textChapters = list;
            // The first chapter of the new list becomes the current chapter before the subtitle
            // and lyric are refreshed from it.
            this.activity.updateCurrentChapter(ListUtils.getItem(this.activity.textChapters, 0), "onLoadAudioTextSuccess");
            this.activity.ttsFragment.updateSubtitle();
            this.activity.ttsFragment.updateLrc();
        }
    }

    @Override
    public void onAudioTextFailed(AudioLoader audioLoader, AudioChapter audioChapter, AudioLrc audioLrc, IflyException error) {
        Log.d("fgtian", "onLoadAudioTextFailed");
    }
}
