/*
 * Handles the result of loading one text chapter inside the lyrics span and drives the loop. Each
 * success stores the chapter in the owner's textChapters under its index and asks the owner to
 * load the next index. Any failure, payment demand or unavailable chapter stops the chain and goes
 * to the owner's lrcListener as an audio text failure.
 */
package com.alnedex.hmreader.app.book.loader;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.AudioLrc;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;

import java.util.List;

/**
 * One text chapter of the lyrics' span: it is kept by its index and the next one is loaded. A
 * chapter that cannot be read ends the span with a failure.
 */
class LrcChapterLoadCallback implements ChapterLoader.ChapterCallback {

    final BookChapterLoader owner;
    final AudioLrc audioLrc;
    final AudioChapter audioChapter;
    final List<TextChapterInfo> directory;
    final int chapterIndex;

    LrcChapterLoadCallback(BookChapterLoader owner, AudioLrc audioLrc, AudioChapter audioChapter,
                           List<TextChapterInfo> directory, int chapterIndex) {
        this.owner = owner;
        this.audioLrc = audioLrc;
        this.audioChapter = audioChapter;
        this.directory = directory;
        this.chapterIndex = chapterIndex;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onChapterLoaded(TextChapter chapter) {
        if (owner.textChapters != null) {
            // A null map only skips the storing; the chain still moves on.
            owner.textChapters.put(chapterIndex, chapter);
        }
        // Example: a loaded index 4 is stored under key 4, then loadTextForLrc runs with 5.
        owner.loadTextForLrc(audioLrc, audioChapter, directory, chapterIndex + 1);
    }

    @Override
    public void onError(IflyException e) {
        if (owner.lrcListener != null) {
            owner.lrcListener.onAudioTextFailed(owner, audioChapter, audioLrc, e);
        }
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onPayRequired(TextChapter chapter) {
        // On this path a payment demand is not offered for purchase; it becomes an error that
        // carries the chapter's code.
        onError(new IflyException(chapter.code, "chapter " + chapterIndex + " must be paid first"));
    }

    @Override
    public void onChapterUnavailable(TextChapter chapter) {
        onError(new IflyException("-1", "chapter " + chapterIndex + " is unavailable"));
    }
}
