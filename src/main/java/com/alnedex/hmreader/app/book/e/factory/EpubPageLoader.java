/*
 * Page loader that keeps one EpubBookLoader and ignores the source id.
 */
package com.alnedex.hmreader.app.book.e.factory;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.book.listener.ChapterSource;
import com.alnedex.hmreader.app.book.loader.EpubBookLoader;

final class EpubPageLoader implements PageLoader {

    private EpubBookLoader loader;

    @Override
    public void load(Book book, String sourceId, ChapterSource source) {
        ChapterSource prev = loader == null ? null : loader.getSource();
        // Compared by reference: the same source object twice reuses the loader, while a new
        // object builds a fresh one.
        if (loader == null || prev != source) {
            loader = new EpubBookLoader(source);
        }
        loader.load(book);
    }

    @Override
    public boolean isLocalMode() {
        return true;
    }

}
