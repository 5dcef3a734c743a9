/*
 * Turns the result of a book-detail request into a source-site lookup for ChapterLoader. A
 * successful load whose book yields a non-blank site id hands off to ChapterLoader.loadHtml with
 * the same SourceSiteCallback and the flag true. A null result, a missing book, a blank id or a
 * failed load calls onSiteFound(null) instead.
 */
package com.alnedex.hmreader.app.book.e.loader;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.BookDetailInfo;
import com.alnedex.hmreader.app.book.view.BookInfoListener;
import com.alnedex.hmreader.common.config.BookConfig;

class BookInfoCallback2 implements BookInfoListener {

    private final ChapterLoader loader;
    private final ChapterLoader.SourceSiteCallback callback;

    BookInfoCallback2(ChapterLoader loader, ChapterLoader.SourceSiteCallback callback) {
        this.loader = loader;
        this.callback = callback;
    }

    @Override
    public void onLoadBookInfoStart() {

    }

    @Override
    public void onLoadBookInfoSuccess(BookDetailInfo info) {
        // siteId stays null when info or its book is null, which sends it into the blank branch
        // below.
        String siteId = null;
        if (info != null && info.getBook() != null) {
            siteId = BookConfig.getSiteId(info.getBook());
        }
        if (StringUtils.isBlank(siteId)) {
            callback.onSiteFound(null);
        } else {
            loader.loadHtml(siteId, callback, true);
        }
    }

    @Override
    public void onLoadBookInfoFailure(IflyException exception) {
        callback.onSiteFound(null);
    }

    @Override
    public void onLoadBookInfoEnd() {

    }
}
