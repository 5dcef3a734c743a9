/*
 * Gives the shelf screens one place to reach shelf data. Three methods enqueue GET requests on the
 * shared RequestManager and hand the parsed reply to the caller's ActionCallback. One method reads
 * the visible books from the local database on the CommonExecutor and posts them back to the UI
 * thread. The rest write through BookshelfManager, BookConfig or PreferenceUtils. The class keeps
 * no state of its own, so separate instances, one per presenter, all see the same data.
 */
package com.alnedex.hmreader.app.shelf.model;

import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookDao;
import com.alnedex.hmreader.app.bean.BookSitesUpdate;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.config.BookConfig;
import com.alnedex.hmreader.common.dao.BookshelfManager;
import com.alnedex.hmreader.common.util.UserSession;

import java.util.List;

/**
 * The shelf's data: the books kept on the device (BookshelfManager) and the server's side of the
 * shelf (the user's shelf books, the books' latest chapter counts, a book's info).
 */
public class ShelfDataSource {

    /**
     * Preference key for the wall-clock millis of the last local load, written by
     * afterBooksLoaded.
     */
    public static final String KEY_LOAD_TIME = "key.bookshelf.load.time";
    /**
     * Preference key for the wall-clock millis of the last server sync, written by
     * afterBooksSynced.
     */
    public static final String KEY_SYNC_TIME = "key.bookshelf.sync.time";

    /**
     * GET shelf/books?userId=; data: [Book], the books on the user's shelf on the server.
     */
    public void syncShelfBooks(ActionCallback callback) {
        // The anonymous TypeToken subclass keeps the generic List<Book> type, which erasure would
        // otherwise lose, as the request's reply type. Because the callback is raw, its onResponse
        // sees that list only as an Object.
        Request request = Request.newInstance()
                .get()
                .url("shelf/books")
                .addParam("userId", UserSession.getUserId())
                .type(new TypeToken<List<Book>>() {
                }.getType())
                .callback(callback);
        RequestManager.getInstance().enqueue(request);
    }

    /**
     * GET shelf/updates?bookIds=a,b,...; data: [BookSitesUpdate], one per book the server still
     * has (a book it no longer has is left out).
     */
    public void checkSitesUpdate(String bookIds, ActionCallback<List<BookSitesUpdate>> callback) {
        // bookIds arrives already joined with commas and is sent as one parameter.
        // SiteUpdateCallback splits the same string again to learn which ids were asked.
        Request request = Request.newInstance()
                .get()
                .url("shelf/updates")
                .addParam("bookIds", bookIds)
                .type(new TypeToken<List<BookSitesUpdate>>() {
                }.getType())
                .callback(callback);
        RequestManager.getInstance().enqueue(request);
    }

    /**
     * GET book/info?bookId=; data: Book, the server's info of one book.
     */
    public void requestBook(String bookId, ActionCallback callback) {
        // A plain Book.class is enough here because the reply is one object, not a generic list.
        Request request = Request.newInstance()
                .get()
                .url("book/info")
                .addParam("bookId", bookId)
                .type(Book.class)
                .callback(callback);
        RequestManager.getInstance().enqueue(request);
    }

    /**
     * The books on the shelf, last read first; read in the background, handed to the callback on
     * the main thread.
     */
    public void loadShelfBooks(final ActionCallback callback) {
        // onStart runs on the calling thread before the query is queued, so a loading state can
        // show at once.
        callback.onStart();
        CommonExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Only rows with Visibility true are returned. The descending LastReadTime order
                // puts the most recently read book first.
                final List<Book> books = HMApp.getApp().getDaoSession().getBookDao().queryBuilder()
                        .where(BookDao.Properties.Visibility.eq(true))
                        .orderDesc(BookDao.Properties.LastReadTime)
                        .list();
                // books is final so the posted Runnable can capture it. On the UI thread,
                // onResponse runs first and onFinish after it.
                Dispatch.getInstance().postByUIThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(books);
                        callback.onFinish();
                    }
                });
            }
        });
    }

    public void deleteBook(String bookId) {
        // Removes the stored Book instance that getBook finds for this id, not a new Book carrying
        // the id.
        BookshelfManager.getInstance().removeBook(BookshelfManager.getInstance().getBook(bookId));
    }

    public void saveBook(Book book) {
        BookshelfManager.getInstance().saveBook(book);
    }

    /**
     * The book's id changed on the server: its settings (source site, latest chapter id) move to
     * the new id.
     */
    public void replaceBookId(String oldBookId, String newBookId) {
        // Blank ids, or an id that did not change, leave every setting as it is.
        if (StringUtils.isBlank(oldBookId) || StringUtils.isBlank(newBookId) || oldBookId.equals(newBookId)) {
            return;
        }
        // BookConfig is read and written by book, so two throwaway Books carrying only the ids are
        // enough to move the values. The old id's values are copied, not removed.
        Book oldBook = new Book();
        oldBook.setBookId(oldBookId);
        Book newBook = new Book();
        newBook.setBookId(newBookId);
        BookConfig.setSiteId(newBook, BookConfig.getSiteId(oldBook));
        BookConfig.setChapterId(newBook, BookConfig.getChapterId(oldBook));
    }

    public void afterBooksLoaded() {
        // Stamps the current wall-clock time under KEY_LOAD_TIME.
        PreferenceUtils.getInstance().putLong(KEY_LOAD_TIME, System.currentTimeMillis());
    }

    public void afterBooksSynced() {
        // Stamps the current wall-clock time under KEY_SYNC_TIME.
        PreferenceUtils.getInstance().putLong(KEY_SYNC_TIME, System.currentTimeMillis());
    }
}
