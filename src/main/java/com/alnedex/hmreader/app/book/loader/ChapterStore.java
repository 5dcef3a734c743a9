/*
 * Fetches a third-party novel's catalog for one source site from the server, stores each answer in
 * the database under that site, and falls back to the stored copy when the request fails. All the
 * public load methods funnel into loadChapterList, whose CatalogCallback drives the ChapterSource
 * through start, then success or failure, then end. Saving runs in the background on
 * CommonExecutor, and the failure path also reads the database there before it reports.
 */
package com.alnedex.hmreader.app.book.loader;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.handler.NetworkHandler;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.listener.ChapterSource;
import com.alnedex.hmreader.common.config.BookConfig;
import com.alnedex.hmreader.common.dao.TextChapterInfoHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The catalog of a third-party novel on one source site. It comes from the server (each chapter
 * with the url of its page on the site) and is kept in the database per site; when the server
 * cannot be reached, the kept catalog is given instead.
 */
public class ChapterStore {

    /** What the server answers: the site the catalog is of, and its chapters. */
    static class Catalog {
        /**
         * When the server leaves this blank, the site that was asked for is used instead.
         */
        String siteId;
        List<TextChapterInfo> chapters;
    }

    /**
     * May be null: catalogs are then still saved, but nobody is told.
     */
    private final ChapterSource source;

    public ChapterStore(ChapterSource source) {
        this.source = source;
    }

    public ChapterSource getSource() {
        return source;
    }

    /**
     * The book's catalog on its current site (the site set on the book, else the server's first).
     */
    public CallHandler loadChapters(Book book) {
        // Passes the book's own siteId, which may be blank; loadChapterList then falls back to the
        // site BookConfig gives for the book.
        return loadChapterList(book, book.siteId);
    }

    public void load(Book book, String sourceId) {
        loadChapterList(book, sourceId);
    }

    /**
     * The catalog on the site key; a blank key takes the site chosen for the book. The source
     * hears start, the list with the site id it is of (or the failure), then end.
     */
    public CallHandler loadChapterList(Book book, String key) {
        // The site id is resolved before the request, so the callback saves the answer and falls
        // back under the same site that was asked for.
        String siteId = StringUtils.isBlank(key) ? BookConfig.getSiteId(book) : key;
        Request request = Request.newInstance()
                .get()
                .url("book/site/catalog")
                .addParam("bookId", book.getBookId())
                .addParam("siteId", siteId)
                .type(Catalog.class)
                .callback(new CatalogCallback(book.getBookId(), siteId));
        return new NetworkHandler(RequestManager.getInstance().enqueue(request));
    }

    private class CatalogCallback extends ActionCallback<Catalog> {

        final String bookId;
        final String siteId;
        /**
         * Set on failure so that onFinish skips the end event; the failure path sends the end
         * itself after its background database read.
         */
        boolean failed;

        CatalogCallback(String bookId, String siteId) {
            this.bookId = bookId;
            this.siteId = siteId;
        }

        @Override
        public void onStart() {
            if (source != null) {
                source.onLoadChapterListStart();
            }
        }

        @Override
        public void onResponse(Catalog catalog) {
            List<TextChapterInfo> chapters = catalog == null ? null : catalog.chapters;
            // The server's site id wins when it is present; a null catalog or a blank site id
            // falls back to the site asked for.
            String catalogSiteId = catalog == null || StringUtils.isBlank(catalog.siteId) ? siteId : catalog.siteId;
            // Saving comes before the source is told, and saveChapters stamps the book, the site
            // and VT9 false onto each chapter at once, so the source receives the stamped objects.
            saveChapters(bookId, catalogSiteId, chapters);
            if (source != null) {
                source.onLoadChapterListSuccess(chapters, catalogSiteId);
            }
        }

        @Override
        public void onFailure(final IflyException e) {
            failed = true;
            // Without the network the catalog kept for the site is given, if there is one.
            final List<TextChapterInfo> kept = new ArrayList<>();
            CommonExecutor.execute(new CommonExecutor.OnExecuteCompleteListener() {
                @Override
                public void onExecuteComplete() {
                    if (source == null) {
                        return;
                    }
                    // An empty stored catalog reports the original network exception; otherwise
                    // the stored chapters are delivered as a success with the site id asked for.
                    if (ListUtils.isEmpty(kept)) {
                        source.onLoadChapterListFailure(e);
                    } else {
                        source.onLoadChapterListSuccess(kept, siteId);
                    }
                    // The end is sent here in both cases, which is why onFinish skips it after a
                    // failure.
                    source.onLoadChapterListEnd();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    if (StringUtils.isNotBlank(siteId)) {
                        List<TextChapterInfo> list = TextChapterInfoHelper.getInstance().queryBook(bookId, false, siteId);
                        if (list != null) {
                            kept.addAll(list);
                        }
                    }
                }
            });
        }

        @Override
        public void onFinish() {
            // After a failure the end follows the kept catalog.
            if (!failed && source != null) {
                source.onLoadChapterListEnd();
            }
        }
    }

    /**
     * Keeps the catalog in the database, in the background.
     */
    static void saveChapters(final String bookId, final String siteId, final List<TextChapterInfo> chapters) {
        // Nothing is saved for an empty list or a blank site id, since stored catalogs are looked
        // up per site.
        if (ListUtils.isEmpty(chapters) || StringUtils.isBlank(siteId)) {
            return;
        }
        for (TextChapterInfo info : chapters) {
            info.setBookId(bookId);
            info.setSiteId(siteId);
            info.setVT9(false);
        }
        CommonExecutor.execute(new Runnable() {
            @Override
            public void run() {
                TextChapterInfoHelper.getInstance().save(chapters);
            }
        });
    }

    /**
     * Records the latest chapter id known for the book's catalog (kept in preferences).
     */
    public static void saveChapterId(String bookId, String chapterId) {
        // The write is asynchronous, and the key is a fixed prefix plus the book id, so each book
        // keeps one value and a later call overwrites it.
        PreferenceUtils.getInstance().putStringAsync("chapter.store.chapter.id#" + bookId, chapterId);
    }
}
