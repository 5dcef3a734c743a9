/*
 * Picks implementations of the reader's loading and bookkeeping contracts from one test,
 * Book.isThirdNovel(). Third-party novels get the site-keyed, cached loaders from the e.loader and
 * download packages, and other books get the alternatives. Every method builds a new instance on
 * each call, so the factory shares no state between callers. createChapterRequestProvider ignores
 * book type altogether.
 */
package com.alnedex.hmreader.app.book.e.factory;

import android.content.Context;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.book.catalog.OnlineChapterListLoader;
import com.alnedex.hmreader.app.book.view.BookInfoListener;
import com.alnedex.hmreader.app.book.loader.BookChapterLoader;
import com.alnedex.hmreader.app.book.loader.BookDetailLoader;
import com.alnedex.hmreader.app.book.e.loader.CachedChapterLoader;
import com.alnedex.hmreader.app.book.e.loader.ChapterPrefetcher;
import com.alnedex.hmreader.app.book.model.BookmarkManager;
import com.alnedex.hmreader.common.config.BookConfig;

public class ReaderFactory {

    public static AudioLoader createAudioLoader(Context context, Book book) {
        return book.isThirdNovel()
                ? new com.alnedex.hmreader.app.book.e.loader.ChapterLoader()
                : new BookChapterLoader(context);
    }

    public static ChapterLoader createChapterLoader(Context context, Book book) {
        return book.isThirdNovel()
                ? new CachedChapterLoader()
                : new ChapterLoaderImpl(context);
    }

    public static ChapterCacheChecker createCacheChecker(Book book) {
        ChapterCacheChecker cacheChecker;
        if (book.isThirdNovel()) {
            // Third-party cache checks are keyed by a site id, read once here from the book's
            // config; LocalCacheChecker uses the chapter index instead.
            String sourceId = BookConfig.getSiteId(book);
            cacheChecker = new ThirdNovelCacheChecker(sourceId);
        } else {
            cacheChecker = new LocalCacheChecker();
        }
        return cacheChecker;
    }

    public static boolean isNotThirdNovel(Book book) {
        return !book.isThirdNovel();
    }

    public static BookmarkListener createBookmarkListener(Book book) {
        // The test is inverted here: ordinary books get BookmarkManager, and third-party novels
        // get the no-op listener.
        return isNotThirdNovel(book)
                ? new BookmarkManager()
                : new NoOpBookmarkListener();
    }

    public static PageLoader createPageLoader(Book book) {
        // Third-party novels get LocalPageLoader, a ChapterStore that uses the source id; other
        // books get EpubPageLoader.
        return book.isThirdNovel()
                ? new LocalPageLoader()
                : new EpubPageLoader();
    }

    public static Preloader createPreloader(Book book) {
        return book.isThirdNovel()
                ? new com.alnedex.hmreader.app.book.download.ChapterLoader()
                : new ChapterPreloader();
    }

    public static ChapterRequestProvider createChapterRequestProvider(BookInfoListener bookInfoListener) {
        // The only method that does not branch on book type.
        return new BookDetailLoader(bookInfoListener);
    }

    public static ChapterListListener createChapterListLoader(Book book, String sourceId) {
        return book.isThirdNovel()
                ? new ChapterPrefetcher(book, sourceId)
                : new OnlineChapterListLoader(book, false);
    }

}
