/*
 * Receives the lyrics of an audio chapter and starts the text chain. It reports the lyrics to the
 * owner's lrcListener, gives the owner a fresh SparseArray for the span's chapters, and then
 * begins loading at the lyrics' fromChapterIndex.
 */
package com.alnedex.hmreader.app.book.loader;

import android.util.SparseArray;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.AudioLrc;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.listener.LrcListener;

import java.util.List;

/**
 * Lyrics of an audio chapter: reported, then the text chapters they span are loaded from the
 * first one on.
 */
class LrcLoadCallback implements LrcListener {

    final BookChapterLoader owner;
    final AudioChapter audioChapter;
    final List<TextChapterInfo> directory;

    LrcLoadCallback(BookChapterLoader owner, AudioChapter audioChapter, List<TextChapterInfo> directory) {
        this.owner = owner;
        this.audioChapter = audioChapter;
        this.directory = directory;
    }

    @Override
    public void onLrcLoaded(AudioLrc audioLrc) {
        if (owner.lrcListener != null) {
            owner.lrcListener.onAudioLoaded(owner, audioChapter, audioLrc);
        }
        // A new map is made for each lyrics load before the chain starts, so chapters from an
        // earlier span never mix into this one.
        owner.textChapters = new SparseArray<TextChapter>();
        owner.loadTextForLrc(audioLrc, audioChapter, directory, audioLrc.fromChapterIndex);
    }

    @Override
    public void onLrcError(IflyException exception) {
        // A lyrics failure ends the load before any text is requested.
        if (owner.lrcListener != null) {
            owner.lrcListener.onAudioLoadFailed(owner, exception);
        }
    }
}
