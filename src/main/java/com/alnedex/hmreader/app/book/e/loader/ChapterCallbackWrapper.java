/*
 * Wraps a chapter callback so that a chapter fetched from a source site is stored in
 * CachedChapterLoader's cache before it reaches the caller. Each event is forwarded whenever a
 * callback is present. Only onChapterLoaded checks the call handler, and it drops both caching and
 * delivery once the handler is canceled.
 */
package com.alnedex.hmreader.app.book.e.loader;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.MultiCallHandler;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.SourceSite;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.loader.ChapterLoader;

class ChapterCallbackWrapper implements ChapterLoader.ChapterCallback {
    final ChapterLoader.ChapterCallback callback;
    final CachedChapterLoader loader;
    final MultiCallHandler callHandler;
    final Book book;
    final SourceSite site;
    final TextChapterInfo chapterInfo;

    ChapterCallbackWrapper(CachedChapterLoader loader,
                                   ChapterLoader.ChapterCallback callback,
                                   MultiCallHandler callHandler,
                                   Book book,
                                   SourceSite site,
                                   TextChapterInfo chapterInfo) {
        this.loader = loader;
        this.callback = callback;
        this.callHandler = callHandler;
        this.book = book;
        this.site = site;
        this.chapterInfo = chapterInfo;
    }

    @Override
    public void onStart() {
        if (null != callback) {
            callback.onStart();
        }
    }

    @Override
    public void onChapterLoaded(TextChapter chapter) {
        // A canceled request delivers no chapter, but onFinish and the other events still pass
        // through.
        if (!callHandler.isCanceled()) {
            // save cache chapter
            if (chapter != null) {
                // A null chapter skips caching but is still forwarded. The key is the book id, the
                // site id as a string and the chapter's index string, the same shape that the
                // getCache lookups in this package use; for example, book b, site 3 and index "12"
                // are stored under (b, "3", "12").
                CachedChapterLoader.putCache(book.getBookId(),
                        String.valueOf(site.siteId), chapterInfo.getChapterIndex(),
                        chapter);
            }
            if (null != callback) {
                callback.onChapterLoaded(chapter);
            }
        }
    }

    @Override
    public void onError(IflyException e) {
        if (null != callback) {
            callback.onError(e);
        }
    }

    @Override
    public void onPayRequired(TextChapter chapter) {
        if (null != callback) {
            callback.onPayRequired(chapter);
        }
    }

    @Override
    public void onChapterUnavailable(TextChapter chapter) {
        if (null != callback) {
            callback.onChapterUnavailable(chapter);
        }
    }

    @Override
    public void onFinish() {
        if (null != callback) {
            callback.onFinish();
        }
    }
}
