/*
 * Starts the chapter-list load for loadAudio once the site lookup ends, even with a null site. It
 * passes false as the flag, so the loaded chapter also reaches ChapterLoader's cache listener. The
 * list request's handler joins the shared MultiCallHandler.
 */
package com.alnedex.hmreader.app.book.e.loader;

import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.handler.MultiCallHandler;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.SourceSite;

class SiteFallbackLoadHandler implements ChapterLoader.SourceSiteCallback {

    private final ChapterLoader loader;
    private final Book book;
    private final String startChapterIndex;
    private final MultiCallHandler handler;

    SiteFallbackLoadHandler(ChapterLoader loader, Book book, String startChapterIndex, MultiCallHandler handler) {
        this.loader = loader;
        this.book = book;
        this.startChapterIndex = startChapterIndex;
        this.handler = handler;
    }

    @Override
    public void onSiteFound(SourceSite site) {
        CallHandler callHandler = loader.loadFromSite(book, site, startChapterIndex, false);
        handler.addCallHandler(callHandler);
    }
}
