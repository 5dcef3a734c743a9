/*
 * Receives audio loader results, copies them into the reading activity's fields and asks the
 * player view to refresh. Each success callback first picks the loader that counts as current:
 * parent.chapterLoader when isBackup is set, otherwise parent.audioLoader. It drops results whose
 * target is a different object, so results from a replaced loader cannot overwrite the activity's
 * state. The audio failure callback does not check the target.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.AudioLrc;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.loader.AudioOptionB;
import com.alnedex.hmreader.app.book.e.factory.AudioLoader;

import java.util.List;

/**
 * 有声书加载回调
 */
class AudioLoadCallback implements AudioOptionB {

    BookReadActivity parent;
    /**
     * Selects parent.chapterLoader instead of parent.audioLoader as the loader whose results are
     * accepted.
     */
    boolean isBackup;

    AudioLoadCallback(BookReadActivity parent, boolean isBackup) {
        this.parent = parent;
        this.isBackup = isBackup;
    }

    @Override
    public void onAudioListLoaded(AudioLoader target, List<AudioChapter> audioChapters) {
        AudioLoader audioLoader = isBackup ? parent.chapterLoader : parent.audioLoader;
        // An identity comparison, so only the exact loader instance currently stored on the
        // activity matches.
        if (target == audioLoader) {
            parent.audioChapters = audioChapters;
        }
    }

    @Override
    public void onAudioLoaded(AudioLoader target, AudioChapter audioChapter, AudioLrc lrc) {
        AudioLoader audioLoader = isBackup ? parent.chapterLoader : parent.audioLoader;
        if (target == audioLoader) {
            Logging
                    .d("dev_audio", "LogUtils onLoadAudioLrcSuccess audioChapter" + audioChapter + "");
            parent.audioChapter = audioChapter;
            parent.audioLrc = lrc;
            parent.playerView.refreshDownloadState();
            parent.playerView.refreshLrc();
        }
    }

    @Override
    public void onAudioLoadFailed(AudioLoader target, IflyException exception) {
        Logging.d("dev_audio", "onLoadAudioLrcFailed: " + exception);
        // Without a target check, a failure from any loader clears parent.audioLrc and refreshes
        // the lyrics view.
        parent.audioLrc = null;
        parent.playerView.refreshLrc();
    }

    @Override
    public void onAudioTextLoaded(AudioLoader target, AudioChapter audioChapter, AudioLrc lrc,
                                  List<TextChapter> data) {
        AudioLoader audioLoader = isBackup ? parent.chapterLoader : parent.audioLoader;
        if (target == audioLoader) {
            parent.textChapterList = data;
            // Makes the item at index 0 of the newly assigned list the current chapter, then
            // refreshes the subtitle and play state.
            parent.setCurrentChapter(ListUtils.getItem(parent.textChapterList, 0),
                    "onLoadAudioTextSuccess");
            parent.playerView.refreshSubtitle();
            parent.playerView.refreshPlayState();
        }
    }

    @Override
    public void onAudioTextFailed(AudioLoader target, AudioChapter audioChapter, AudioLrc lrc,
                                  IflyException e) {
        // Only logged; textChapterList and the current chapter stay as they were.
        Logging.d("dev_audio", "onLoadAudioTextFailed");
    }
}
