/*
 * Implements AudioLoader by finding a book's source site, loading its chapter list, then loading
 * the starting chapter as text. The start methods create a MultiCallHandler and pass it to a
 * SourceSiteCallback. The site comes from the book's stored site id or, when that is blank, from
 * its book details. loadFromSite then runs the chapter-list request, whose callbacks carry the
 * chain on. The listeners set through withOptionA and withOptionC are package fields read by those
 * helper callbacks.
 */
package com.alnedex.hmreader.app.book.e.loader;

import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.handler.MultiCallHandler;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.SourceSite;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.loader.AudioOptionA;
import com.alnedex.hmreader.app.book.loader.AudioOptionB;
import com.alnedex.hmreader.app.book.loader.AudioOptionC;
import com.alnedex.hmreader.app.book.loader.BookDetailLoader;
import com.alnedex.hmreader.app.book.loader.ChapterStore;
import com.alnedex.hmreader.app.book.loader.PageSource;
import com.alnedex.hmreader.app.book.loader.SourceSiteManager;
import com.alnedex.hmreader.app.book.e.factory.AudioLoader;
import com.alnedex.hmreader.common.config.BookConfig;

import java.util.List;

public class ChapterLoader implements AudioLoader {

    /**
     * Receives the looked-up site, or null when the lookup ran with the flag true and found
     * nothing or failed.
     */
    interface SourceSiteCallback {
        void onSiteFound(SourceSite site);
    }

    @Override
    public AudioLoader withOptionA(AudioOptionA textChapterListener) {
        this.textSource = textChapterListener;
        return this;
    }

    @Override
    public AudioLoader withOptionC(AudioOptionC audioTextListener) {
        this.cache = audioTextListener;
        return this;
    }

    /**
     * The listener passed here is not stored; only this is returned for chaining.
     */
    @Override
    public AudioLoader withOptionB(AudioOptionB audioChapterListener) {
        return this;
    }

    /**
     * These stay null until set, and the callbacks check for null before calling them.
     */
    AudioOptionA textSource;
    PageSource pageSource;
    AudioOptionC cache;

    @Override
    public CallHandler startAudioBook(Book book, String startChapterIndex) {
        MultiCallHandler handler = new MultiCallHandler();
        loadSiteForBook(book, new SiteLoadHandler(this, book, startChapterIndex, handler));
        // The handler is returned before the site lookup finishes; the list request joins it later
        // from SiteLoadHandler.
        return handler;
    }

    @Override
    public CallHandler loadAudioList(Book book, AudioChapter audio, List<TextChapterInfo> textChapterInfos) {
        return null;
    }

    @Override
    public CallHandler loadAudio(Book book, AudioChapter audio, String startChapterIndex, int chapterIndex) {
        MultiCallHandler handler = new MultiCallHandler();
        loadSiteForBook(book, new SiteFallbackLoadHandler(this, book, startChapterIndex, handler));
        return handler;
    }

    /**
     * When a site is given, its id and name are written to the book before the list request
     * starts. ChapterStore's handler is returned so the caller can add it to a MultiCallHandler.
     */
    CallHandler loadFromSite(Book book, SourceSite site, String startChapterIndex, boolean loadText) {
        ChapterStore store = new ChapterStore(new ChapterListCallback(this, startChapterIndex, site, book, loadText));
        if (site != null) {
            book.setSiteId(String.valueOf(site.siteId));
            book.setSiteName(site.name);
        }
        return store.loadChapters(book);
    }

    /**
     * Each call uses a fresh CachedChapterLoader with the site preset, so it skips site-id
     * resolution and the site lookup.
     */
    void loadChapterFromSite(Book book, SourceSite site, TextChapterInfo chapter, boolean loadText) {
        CachedChapterLoader cachedChapterLoader = new CachedChapterLoader();
        cachedChapterLoader.setSite(site);
        cachedChapterLoader.loadChapter(book, chapter, null, new ChapterLoadCallback(this, loadText));
    }

    /**
     * loadText decides how SourceListCallback treats a missing site: true passes null to callback,
     * false reports an error to pageSource.
     */
    void loadHtml(String siteId, SourceSiteCallback callback, boolean loadText) {
        new SourceSiteManager(new SourceListCallback(this, callback, loadText)).findSiteHandler(siteId);
    }

    private void loadSiteForBook(Book book, SourceSiteCallback callback) {
        // A blank stored id needs a book-detail request first; BookInfoCallback2 then repeats the
        // loadHtml step with the id it finds.
        String siteId = BookConfig.getSiteId(book);
        if (StringUtils.isBlank(siteId)) {
            new BookDetailLoader(new BookInfoCallback2(this, callback)).startLoad(book.getBookId());
        } else {
            loadHtml(siteId, callback, true);
        }
    }

}
