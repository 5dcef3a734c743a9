/*
 * Handles the result of the audio directory load that BookChapterLoader.loadAudioDirectory starts.
 * It acts only on a non-empty list: it stores the list size as the book's audio chapter count when
 * none is stored yet, then passes the list to the owner's lrcListener. Start, end and error events
 * are ignored.
 */
package com.alnedex.hmreader.app.book.loader;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.book.listener.AudioDirectoryListener;
import com.alnedex.hmreader.app.bean.AudioChapter;

import java.util.List;

class AudioListCallback implements AudioDirectoryListener {

    final BookChapterLoader owner;

    AudioListCallback(BookChapterLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onAudioStart() {

    }

    @Override
    public void onAudioDirectoryLoaded(List<AudioChapter> chapters) {
        if (!ListUtils.isEmpty(chapters)) {
            if (owner.book.getAudioLatestChapterCount() == 0) {
                owner.book.setAudioLatestChapterCount(chapters.size());
            }
            if (owner.lrcListener != null) {
                owner.lrcListener.onAudioListLoaded(owner, chapters);
            }
        }
    }

    @Override
    public void onAudioDirectoryError(IflyException exception) {

    }

    @Override
    public void onAudioEnd() {

    }

}
