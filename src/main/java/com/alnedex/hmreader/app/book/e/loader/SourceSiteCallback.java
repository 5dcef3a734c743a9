/*
 * Handles the list of source sites for a book. It checks CachedChapterLoader's cache for the
 * loader's current chapter and, on a miss, loads the chapter from the first site listed. A failed
 * site lookup ends the load with onError and then onFinish.
 */
package com.alnedex.hmreader.app.book.e.loader;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.MultiCallHandler;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.SourceSite;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.view.SourceSiteListener;
import com.alnedex.hmreader.app.book.loader.ChapterLoader;

import java.util.List;

class SourceSiteCallback implements SourceSiteListener {

    final ChapterLoader.ChapterCallback callback;
    final CachedChapterLoader loader;
    final Book book;
    final String sourceId;
    final MultiCallHandler callHandler;

    SourceSiteCallback(CachedChapterLoader loader, Book book,
                               String sourceId,
                               ChapterLoader.ChapterCallback callback,
                               MultiCallHandler callHandler) {
        this.loader = loader;
        this.book = book;
        this.sourceId = sourceId;
        this.callback = callback;
        this.callHandler = callHandler;
    }

    @Override
    public void onLoadSourceSiteSuccess(List<SourceSite> sources) {
        // Only the first site in the list is used, and later entries are ignored.
        SourceSite site = sources.get(0);
        // The cache key uses the sourceId given at construction and the chapter held by the
        // loader, not the chosen site's id.
        TextChapter chapter = CachedChapterLoader.getCache(book.getBookId(),
                sourceId, loader.chapter.getChapterIndex());
        if (chapter != null) {
            if (callback != null) {
                callback.onChapterLoaded(chapter);
                callback.onFinish();
            }
        } else {
            loader.loadChapterFrom(callHandler, book, site, callback);
        }
    }

    @Override
    public void onLoadSourceSiteFailure(IflyException e) {
        if (null != callback) {
            callback.onError(e);
            callback.onFinish();
        }
    }

}
