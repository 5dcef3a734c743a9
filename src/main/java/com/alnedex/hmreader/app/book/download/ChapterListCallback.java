/*
 * Receives the chapter list that ChapterStore loads for a ChapterLoader. A non-empty list and its
 * key are stored on the loader, then the callback runs. An empty list or a failure reports onError
 * when a listener is set.
 */
package com.alnedex.hmreader.app.book.download;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.listener.ChapterSource;

import java.util.List;

class ChapterListCallback implements ChapterSource {
    final ChapterLoader owner;
    final Runnable callback;

    ChapterListCallback(ChapterLoader owner, Runnable callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onLoadChapterListStart() {

    }

    @Override
    public void onLoadChapterListSuccess(List<TextChapterInfo> textChapters, String chapterListKey) {
        if (ListUtils.isEmpty(textChapters)) {
            if (owner.listener != null) {
                owner.listener.onError();
            }
        } else {
            // Stored before the callback runs, because ChapterLoadRunnable reads owner.chapters to
            // find the starting chapter.
            owner.chapters = textChapters;
            owner.chapterListKey = chapterListKey;
            callback.run();
        }
    }

    @Override
    public void onLoadChapterListFailure(IflyException e) {
        if (owner.listener != null) {
            owner.listener.onError();
        }
    }

    @Override
    public void onLoadChapterListEnd() {

    }
}
