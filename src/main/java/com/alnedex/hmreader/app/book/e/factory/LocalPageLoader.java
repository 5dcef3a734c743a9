/*
 * Page loader backed by a ChapterStore that is kept across calls and rebuilt only when a different
 * source object is passed. Each load also forwards the source id.
 */
package com.alnedex.hmreader.app.book.e.factory;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.book.listener.ChapterSource;
import com.alnedex.hmreader.app.book.loader.ChapterStore;

final class LocalPageLoader implements PageLoader {

    private ChapterStore loader;

    @Override
    public void load(Book book, String sourceId, ChapterSource source) {
        ChapterSource prev = loader == null ? null : loader.getSource();
        if (loader == null || prev != source) {
            loader = new ChapterStore(source);
        }
        loader.load(book, sourceId);
    }

    @Override
    public boolean isLocalMode() {
        return false;
    }

}
