/*
 * Callback for AudioChapterLoader, which calls onAudioChapterLoaded on a response and
 * onAudioChapterError on a failure.
 */
package com.alnedex.hmreader.app.book.listener;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.AudioChapter;

/**
 * The audio chapter that covers a text chapter.
 */
public interface AudioChapterListener {

    void onAudioChapterLoaded(AudioChapter audioChapter);

    void onAudioChapterError(IflyException exception);

}
