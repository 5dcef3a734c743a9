/*
 * Adapts the chapter-loading contract to the singleton chapter manager of the loader package,
 * turning the chapter's string index into an int before delegating.
 */
package com.alnedex.hmreader.app.book.e.factory;

import android.content.Context;

import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapterInfo;

final class ChapterLoaderImpl implements ChapterLoader {

    final Context context;
    private com.alnedex.hmreader.app.book.loader.ChapterLoader chapterManager;

    ChapterLoaderImpl(Context context) {
        this.context = context;
        // Bound to the constructor's context; attachContext passes its context only to
        // saveDownloadInfo and does not replace this manager.
        this.chapterManager = com.alnedex.hmreader.app.book.loader.ChapterLoader.getInstance(this.context);
    }

    @Override
    public CallHandler loadChapter(final Book book, TextChapterInfo chapterInfo,
                                   String sourceId,
                                   com.alnedex.hmreader.app.book.loader.ChapterLoader.ChapterCallback callback) {
        // A null book or chapter info is logged and ends the call without touching the callback,
        // so the caller gets no onFinish.
        if (chapterInfo == null || book == null) {
            Logging.e("jdoe", "book or chapter info is null");
            return null;
        }
        // The string index is parsed to an int, with -1 given as the default value.
        int index = NumberUtils.parseInt(chapterInfo.getChapterIndex(), -1);
        chapterManager.loadChapter(book, chapterInfo.getChapterId(), sourceId, index, callback);
        // Returns null on both paths, so results reach the caller only through the callback.
        return null;
    }

    @Override
    public void attachContext(Context context) {
        chapterManager.saveDownloadInfo(context);
    }
}
