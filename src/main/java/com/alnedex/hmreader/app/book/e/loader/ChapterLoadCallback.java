/*
 * Forwards the outcome of one chapter load to ChapterLoader's listeners. A loaded chapter goes to
 * textSource and, when isLoadFromWeb is false, also to cache.onPlayText. A null chapter becomes
 * error "-9999" and, like onError, reaches textSource.onChapterError. Pay and unavailability
 * events are ignored.
 */
package com.alnedex.hmreader.app.book.e.loader;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.loader.ChapterLoader.ChapterCallback;

class ChapterLoadCallback implements ChapterCallback {

    private final ChapterLoader loader;
    private final boolean isLoadFromWeb;

    ChapterLoadCallback(ChapterLoader loader, boolean isLoadFromWeb) {
        this.loader = loader;
        this.isLoadFromWeb = isLoadFromWeb;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onChapterLoaded(TextChapter chapter) {
        if (chapter == null) {
            final IflyException exception = new IflyException("-9999", "查询章节出错");
            if (loader.textSource != null) {
                loader.textSource.onChapterError(loader, exception);
            }
        } else {
            if (loader.textSource != null) {
                loader.textSource.onChapterLoaded(loader, chapter);
            }
            // startAudioBook passes true down this chain, so it skips onPlayText; loadAudio passes
            // false, so the chapter also goes to cache.
            if (!isLoadFromWeb && loader.cache != null) {
                loader.cache.onPlayText(loader, chapter);
            }
        }
    }

    @Override
    public void onPayRequired(TextChapter textChapter) {

    }

    @Override
    public void onChapterUnavailable(TextChapter chapter) {

    }

    @Override
    public void onError(IflyException exception) {
        if (loader.textSource != null) {
            loader.textSource.onChapterError(loader, exception);
        }
    }

    @Override
    public void onFinish() {

    }
}
