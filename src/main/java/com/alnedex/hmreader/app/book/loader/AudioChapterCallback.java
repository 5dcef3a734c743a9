/*
 * Decides how a text chapter is played once AudioChapterLoader answers: as recorded audio with its
 * lyrics, or by speech. Results go to the owner BookChapterLoader's audioListener and errors go to
 * its lrcListener; both are checked for null because the owner may not have set them.
 */
package com.alnedex.hmreader.app.book.loader;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.listener.AudioChapterListener;

import java.util.List;

/**
 * The audio chapter found for a text chapter: it is played and its lyrics loaded. With no audio
 * for the chapter, its text is played by speech.
 */
class AudioChapterCallback implements AudioChapterListener {

    final BookChapterLoader owner;
    final TextChapter textChapter;
    final List<TextChapterInfo> directory;

    AudioChapterCallback(BookChapterLoader owner, TextChapter textChapter, List<TextChapterInfo> directory) {
        this.owner = owner;
        this.textChapter = textChapter;
        this.directory = directory;
    }

    @Override
    public void onAudioChapterLoaded(AudioChapter audioChapter) {
        // A null chapter means no audio covers the text, so speech is used and no lyrics are
        // loaded.
        if (audioChapter == null) {
            if (owner.audioListener != null) {
                owner.audioListener.onPlayText(owner, textChapter);
            }
            return;
        }
        if (owner.audioListener != null) {
            owner.audioListener.onPlayAudio(owner, audioChapter);
        }
        // Lyrics are requested only after playback has started, using the catalog captured at
        // construction.
        owner.loadLrc(audioChapter, directory);
    }

    @Override
    public void onAudioChapterError(IflyException exception) {
        // A failed request goes to lrcListener, not audioListener, through onAudioLoadFailed.
        if (owner.lrcListener != null) {
            owner.lrcListener.onAudioLoadFailed(owner, exception);
        }
    }
}
