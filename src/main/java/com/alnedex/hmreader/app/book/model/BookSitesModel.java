/*
 * Fetches a book's update state on each source site from the server and keeps the last answer for
 * each book as JSON under site_updates in the app's files directory. requestBookSites wraps its
 * Call in a NetworkHandler so callers can cancel it through the CallHandler interface. The save
 * method stamps an answer with the current time, and the read method returns it, optionally
 * leaving it out when stale. Both file operations run on CommonExecutor, off the caller's thread.
 */
package com.alnedex.hmreader.app.book.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.handler.NetworkHandler;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookSitesUpdate;
import com.alnedex.hmreader.common.base.HMApp;

import java.io.File;
import java.util.List;

/**
 * The source sites a third-party novel is found on, with the state of the book on each. The
 * server's answer is kept in a file per book, which is read first.
 */
public class BookSitesModel {

    /** How long the kept answer counts as fresh. */
    static final long EXPIRE_MILLIS = 60 * 60 * 1000L;

    /** What the file of a book holds. */
    static class SiteUpdates {
        /**
         * Milliseconds since the epoch at which the updates were saved, compared with
         * EXPIRE_MILLIS on reading.
         */
        long time;
        List<BookSitesUpdate> updates;
    }

    /**
     * GET book/sites; data [BookSitesUpdate].
     */
    public CallHandler requestBookSites(String bookId, ActionCallback<List<BookSitesUpdate>> callback) {
        Request request = Request.newInstance()
                .get()
                .url("book/sites")
                .addParam("bookId", bookId)
                .type(new TypeToken<List<BookSitesUpdate>>() {
                }.getType())
                .callback(callback);
        return new NetworkHandler(RequestManager.getInstance().enqueue(request));
    }

    /**
     * Reads the kept updates of the book into out in the background, then tells the listener on
     * the main thread. With checkExpire, an answer older than an hour is left out.
     */
    public static void readSiteUpdates(final Book book, final List<BookSitesUpdate> out, final boolean checkExpire,
                                       CommonExecutor.OnExecuteCompleteListener listener) {
        // The listener runs after the runnable, so out is complete when it is called. Every early
        // return leaves out unchanged.
        CommonExecutor.execute(listener, new Runnable() {
            @Override
            public void run() {
                try {
                    File file = getFile(book.getBookId());
                    if (!file.exists()) {
                        return;
                    }
                    SiteUpdates kept = new Gson().fromJson(FileUtils.readDataFromFile(file.getAbsolutePath()), SiteUpdates.class);
                    if (kept == null || ListUtils.isEmpty(kept.updates)) {
                        return;
                    }
                    // Example: an answer saved 3,600,001 ms ago is more than EXPIRE_MILLIS old, so
                    // nothing is added, while without checkExpire the same answer is used.
                    if (checkExpire && System.currentTimeMillis() - kept.time > EXPIRE_MILLIS) {
                        return;
                    }
                    // Appended rather than replaced, so anything already in out stays.
                    out.addAll(kept.updates);
                } catch (Exception e) {
                    // Unreadable or malformed files are logged and treated as absent.
                    Logging.e("BookSitesModel", "read site updates failed: " + e);
                }
            }
        });
    }

    /**
     * Keeps the updates of the book, in the background.
     */
    public static void saveSiteUpdates(final String bookId, List<BookSitesUpdate> updates) {
        // The time and the JSON are fixed now on the caller's thread, so later changes to the
        // updates list do not reach the file.
        final SiteUpdates kept = new SiteUpdates();
        kept.time = System.currentTimeMillis();
        kept.updates = updates;
        final String json = new Gson().toJson(kept);
        CommonExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Overwrites the previous answer for the book. getBytes uses the platform default
                // charset.
                FileUtils.writeDataToFile(getFile(bookId), json.getBytes());
            }
        });
    }

    static File getFile(String bookId) {
        // bookId is used directly as the file name, giving one file per book.
        return new File(new File(HMApp.getContext().getFilesDir(), "site_updates"), bookId + ".json");
    }
}
