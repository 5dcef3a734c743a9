/*
 * Handles the outcome of one text chapter request made by BookChapterLoader.loadChapterContent. A
 * loaded chapter is reported to chapterListener; when auto-loading is off, it continues into audio
 * loading for books with audio, or into audioListener.onPlayText otherwise. Chapters that need
 * payment or are unavailable are still reported as loaded, and an order prompt follows unless the
 * audio path takes them.
 */
package com.alnedex.hmreader.app.book.loader;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.TextChapter;

import java.util.List;

class ChapterLoadCallback implements ChapterLoader.ChapterCallback {

    final boolean autoLoad;
    final BookChapterLoader owner;

    final List chapterList;
    /**
     * The 1-based chapter number, passed to onChapterNeedOrder.
     */
    final int chapterIndex;

    ChapterLoadCallback(BookChapterLoader owner, boolean autoLoad, List chapterList, int chapterIndex) {

        this.owner = owner;
        this.autoLoad = autoLoad;
        this.chapterList = chapterList;
        this.chapterIndex = chapterIndex;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onChapterLoaded(TextChapter textChapter) {
        // While chapterListener is unset nothing happens, not even the audio continuation; a null
        // chapter is reported as an error with a null loader.
        if(owner.chapterListener != null) {
            if(textChapter == null) {
                owner.chapterListener.onChapterError(null, new IflyException("-1", "请求章节信息,返回null"));
            } else {
                owner.chapterListener.onChapterLoaded(owner, textChapter);
                if(!autoLoad) {
                    if(owner.book.hasAudio()) {
                        owner.loadTextForAudio(textChapter, chapterList);
                    } else {
                        if(owner.audioListener != null) {
                            owner.audioListener.onPlayText(owner, textChapter);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onError(IflyException exception) {
        if(owner.chapterListener != null) {
            owner.chapterListener.onChapterError(owner, exception);
        }
    }

    @Override
    public void onPayRequired(TextChapter textChapter) {
        // Unlike onChapterLoaded, this path requires chapterListener to be set. For an audio book
        // with auto-loading off, the text goes to the audio path and no order prompt appears;
        // otherwise a ChapterOrderListener with the same flag and directory is passed.
        if (!autoLoad && owner.book.hasAudio()) {
            owner.loadTextForAudio(textChapter, chapterList);
        }
        owner.chapterListener.onChapterLoaded(owner, textChapter);
        if (autoLoad || !owner.book.hasAudio()) {
            OrderListener orderListener = owner.createChapterCallback(autoLoad, chapterList);
            owner.chapterListener.onChapterNeedOrder(owner, owner.book, textChapter, chapterIndex, chapterList, orderListener);
        }
    }

    @Override
    public void onChapterUnavailable(TextChapter textChapter) {
        // Handled exactly like onPayRequired.
        if (!autoLoad && owner.book.hasAudio()) {
            owner.loadTextForAudio(textChapter, chapterList);
        }
        owner.chapterListener.onChapterLoaded(owner, textChapter);
        if (autoLoad || !owner.book.hasAudio()) {
            OrderListener orderListener = owner.createChapterCallback(autoLoad, chapterList);
            owner.chapterListener.onChapterNeedOrder(owner, owner.book, textChapter, chapterIndex, chapterList, orderListener);
        }
    }
}
