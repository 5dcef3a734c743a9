/*
 * Receives the site id found for a book and first tries CachedChapterLoader's static chapter
 * cache. Only a miss goes on to loader.loadSiteFor, which gets the same call handler and callback.
 * It implements the SiteIdCallback that BookInfoCallback calls on success.
 */
package com.alnedex.hmreader.app.book.e.loader;

import com.iflytek.lab.handler.MultiCallHandler;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.loader.ChapterLoader;

class LocalChapterCallback implements CachedChapterLoader.SiteIdCallback {

    final ChapterLoader.ChapterCallback callback;
    final CachedChapterLoader loader;
    final TextChapterInfo chapterInfo;
    final MultiCallHandler callHandler;

    LocalChapterCallback(CachedChapterLoader loader, TextChapterInfo chapterInfo,
                                ChapterLoader.ChapterCallback callback,
                                MultiCallHandler callHandler) {
        this.loader = loader;
        this.chapterInfo = chapterInfo;
        this.callback = callback;
        this.callHandler = callHandler;
    }

    @Override
    public void onSiteId(Book book, String siteId) {
        TextChapter tc = CachedChapterLoader.getCache(
                book.getBookId(), siteId, chapterInfo.getChapterIndex());
        // A cache hit completes the load with onChapterLoaded and then onFinish and makes no
        // request; for example, a cached entry for book b, site "3" and index "12" returns at
        // once.
        if (tc != null) {
            if (null != callback) {
                callback.onChapterLoaded(tc);
                callback.onFinish();
            }
        } else {
            loader.loadSiteFor(callHandler, book, siteId, callback);
        }
    }
}
