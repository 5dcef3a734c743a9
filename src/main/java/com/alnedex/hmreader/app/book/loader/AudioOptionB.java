/*
 * Failures come at two stages: onAudioLoadFailed before any lyrics exist, and onAudioTextFailed
 * afterwards, which still carries the audio chapter and the lyrics already loaded.
 */
package com.alnedex.hmreader.app.book.loader;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.AudioLrc;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.e.factory.AudioLoader;

import java.util.List;

/**
 * Audio side of an AudioLoader: the audio catalog, an audio chapter with its lyrics, and the text
 * chapters the lyrics span.
 */
public interface AudioOptionB {

    void onAudioListLoaded(AudioLoader loader, List<AudioChapter> audioChapters);

    /**
     * Reported as soon as the lyrics arrive, before any text chapter of their span is loaded.
     */
    void onAudioLoaded(AudioLoader loader, AudioChapter audioChapter, AudioLrc lrc);

    void onAudioLoadFailed(AudioLoader loader, IflyException exception);

    void onAudioTextLoaded(AudioLoader loader, AudioChapter audioChapter, AudioLrc lrc,
                           List<TextChapter> textChapters);

    /**
     * Any single chapter of the span that fails, must be paid for or is unavailable ends the span
     * here.
     */
    void onAudioTextFailed(AudioLoader loader, AudioChapter audioChapter, AudioLrc lrc,
                           IflyException exception);

}
