/*
 * Loads one text chapter for a book in stages: find a site id, find the SourceSite, then download
 * through ChapterDownloader. loadChapter must run first because it stores the chapter in the
 * shared field that later stages read. Asynchronous stages add their CallHandler to one
 * MultiCallHandler, and loadSiteFor and loadChapterFrom return early once that handler is
 * canceled. A static in-memory LRU cache keyed by book, site and chapter ids is offered through
 * putCache and getCache on API 12 and above.
 */
package com.alnedex.hmreader.app.book.e.loader;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.handler.MultiCallHandler;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.SourceSite;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.loader.BookDetailLoader;
import com.alnedex.hmreader.app.book.loader.SourceSiteManager;
import com.alnedex.hmreader.app.book.loader.ChapterLoader.ChapterCallback;
import com.alnedex.hmreader.app.book.e.factory.ChapterLoader;
import com.alnedex.hmreader.common.config.BookConfig;
import com.alnedex.hmreader.common.util.MemoryLruCache;

public class CachedChapterLoader implements ChapterLoader {

    /**
     * Set by loadChapter and read by loadChapterFrom, so a second loadChapter call on the same
     * instance replaces the chapter for any stage still pending.
     */
    TextChapterInfo chapter;

    interface SiteIdCallback {
        void onSiteId(Book book, String siteId);
    }

    /**
     * When set through setSite, it both supplies the site id and lets loadSiteFor skip the
     * SourceSiteManager lookup.
     */
    private SourceSite site;

    public void setSite(SourceSite site) {
        this.site = site;
    }

    @Override
    public CallHandler loadChapter(final Book book, TextChapterInfo textChapterInfo, String siteId, final ChapterCallback callback) {
        this.chapter = textChapterInfo;
        if (callback != null) {
            // onStart fires before any site resolution, even when the rest completes
            // synchronously.
            callback.onStart();
        }
        MultiCallHandler handler = new MultiCallHandler();
        // LocalChapterCallback receives the resolved site id and continues the chain; it shares
        // handler so later stages can register their requests with it.
        CallHandler apiHandler = resolveSiteId(book, callback, new LocalChapterCallback(this, this.chapter, callback, handler));
        // apiHandler is null when the site id was found without a request, since resolveSiteId
        // then returns null.
        handler.addCallHandler(apiHandler);
        return handler;
    }

    /**
     * Prefers the preset site's id, then the id stored for the book. When either is non-blank,
     * siteIdCallback runs synchronously and null is returned. Only when both are blank does it
     * start a book-detail request and return its handler.
     */
    private CallHandler resolveSiteId(final Book book, final ChapterCallback callback, final SiteIdCallback siteIdCallback) {
        String siteId = site == null ? null : String.valueOf(site.siteId);
        if (StringUtils.isBlank(siteId)) {
            siteId = BookConfig.getSiteId(book);
        }
        if (StringUtils.isNotBlank(siteId)) {
            siteIdCallback.onSiteId(book, siteId);
        } else {
            final BookDetailLoader bookDetailLoader = new BookDetailLoader(new BookInfoCallback(this, callback, book, siteIdCallback));
            return bookDetailLoader.startLoad(book.getBookId());
        }
        return null;
    }

    /**
     * Uses the preset site directly when present; otherwise asks SourceSiteManager for the site
     * matching siteId, registers that request on handler, and lets SourceSiteCallback continue to
     * loadChapterFrom.
     */
    void loadSiteFor(final MultiCallHandler handler, final Book book, final String siteId, final ChapterCallback callback) {
        if (handler.isCanceled()) {
            return;
        }
        if (site != null) {
            loadChapterFrom(handler, book, site, callback);
            return;
        }
        SourceSiteManager siteManager = new SourceSiteManager(new SourceSiteCallback(this, book, siteId, callback, handler));
        CallHandler apiHandler = siteManager.findSiteHandler(siteId);
        handler.addCallHandler(apiHandler);
    }

    void loadChapterFrom(final MultiCallHandler handler, final Book book, final SourceSite site, final ChapterCallback callback) {
        if (handler.isCanceled()) {
            return;
        }
        TextChapterInfo chapter = this.chapter;

        ChapterDownloader downloader = new ChapterDownloader();
        // The wrapper receives the chapter captured into the local at this point, together with
        // the handler and site, so it can act on the download result.
        ChapterCallbackWrapper callbackWrapper = new ChapterCallbackWrapper(this, callback, handler, book, site, chapter);
        CallHandler apiHandler = downloader.fetchChapter(book, site, this.chapter, callbackWrapper);
        handler.addCallHandler(apiHandler);
    }

    @Override
    public void attachContext(Context context) {

    }

    /**
     * Below API 12 (HONEYCOMB_MR1), putCache stores nothing and getCache always returns null, so
     * callers must treat a miss as a normal case.
     */
    static void putCache(String bookId, String siteId, String chapterId, TextChapter chapter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            ChapterMemoryCache.put(bookId, siteId, chapterId, chapter);
        }
    }

    static TextChapter getCache(String bookId, String siteId, String chapterId) {
        TextChapter result = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            result = ChapterMemoryCache.get(bookId, siteId, chapterId);
        }
        return result;
    }

    /**
     * The API 12 target matches the version checks in putCache and getCache, which are the callers
     * shown.
     */
    @TargetApi(12)
    private static class ChapterMemoryCache {
        /**
         * 1024 * 1024 * 5 gives 5,242,880; how that limit is counted depends on MemoryLruCache.
         */
        private static final int CACHE_SIZE = 1024 * 1024 * 5;
        private static final MemoryLruCache cache = new MemoryLruCache(CACHE_SIZE);

        /**
         * String.valueOf turns a null id into "null", so ("b1", null, "c3") gives the key
         * "b1:null:c3" instead of throwing.
         */
        private static String buildKey(String bookId, String siteId, String chapterId) {
            return String.valueOf(bookId) + ":" + String.valueOf(siteId) + ":" + String.valueOf(chapterId);
        }

        public static void put(String bookId, String siteId, String chapterId, TextChapter chapter) {
            String key = buildKey(bookId, siteId, chapterId);
            Log.d("jdoe", "请求章节: 加入缓存");
            cache.put(key, chapter);
        }

        public static TextChapter get(String bookId, String siteId, String chapterId) {
            String key = buildKey(bookId, siteId, chapterId);
            // The cast relies on put being the writer of these keys, which stores only TextChapter
            // values.
            TextChapter cachedChapter = (TextChapter) cache.get(key);
            if (cachedChapter != null) {
                Log.d("jdoe", "请求章节: 命中缓存");
            }
            return cachedChapter;
        }
    }
}
