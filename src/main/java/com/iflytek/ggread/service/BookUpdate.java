/*
 * For each shelf book, proc asks BookModel for its catalog and compares the chapter count with the
 * stored one. A larger count rewrites the book's database row and sends the shelf's add broadcast.
 * The requests run independently, one per book, and their answers may arrive in any order.
 */
package com.iflytek.ggread.service;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.db.db_manager.HistoryBookManager;
import com.iflytek.ggread.mvp.bean.Catalog;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.model.BookModel;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.ggread.net.RequestJSONCallback;
import com.iflytek.util.log.Logging;

import org.litepal.crud.DataSupport;

/**
 * Checks the shelf's books for new chapters: a book whose catalog on the server has more chapters
 * than its record knows is marked updated (the shelf shows it) and its chapter count raised.
 */
public class BookUpdate {
    private static final String TAG = "BookUpdate";

    public void proc() {
        BookModel model = new BookModel();
        for (final GuGuBook book : HistoryBookManager.getIntance().getAllBooks()) {
            model.loadBookCatalog(GuGuApp.getApp(), book.getContentID(), book.getBookSource(), new RequestJSONCallback<Catalog>() {
                @Override
                public void onResponse(Catalog catalog) {
                    // A null catalog or a null chapter list counts as 0 chapters.
                    int size = catalog == null || catalog.getChapters() == null ? 0 : catalog.getChapters().size();
                    // E.g. stored 120 and a catalog of 123: the row gets chapterListSize 123 and
                    // updated true, while 120 or fewer changes nothing.
                    if (size > book.getChapterListSize()) {
                        ContentValues values = new ContentValues();
                        values.put("chapterListSize", size);
                        values.put("updated", true);
                        // Only the row with the book's id is written; the GuGuBook object in
                        // memory keeps its old count.
                        DataSupport.update(GuGuBook.class, values, book.getId());
                        LocalBroadcastManager.getInstance(GuGuApp.getApp())
                                .sendBroadcast(new Intent("com.iflytek.ggread.ACTION_BOOK_SHELF_ADD"));
                    }
                }

                @Override
                public void onFailure(GuGuException e) {
                    // A failed check leaves the row unchanged until proc runs again.
                    Logging.d(TAG, book.getContentID() + " not checked: " + e.getMessage());
                }
            });
        }
    }
}
