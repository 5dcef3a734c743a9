/*
 * Starts the server-side shelf flows and hands their replies to callbacks in this package.
 * loadBooks and syncBooks send the same shelf request with different callbacks, and refreshBook
 * fetches one book's info with a BookAddCallback. The screen callback may be null; onShelfEmpty
 * checks for that.
 */
package com.alnedex.hmreader.app.shelf.update;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.shelf.model.ShelfDataSource;

/**
 * Fills the shelf from the server: loads or syncs the user's shelf books, then refreshes each
 * with the server's info of the book. The screen hears it through its ShelfCallback.
 */
public class ShelfListener {

    /**
     * The shelf screen.
     */
    public interface ShelfCallback {
        void showLoading();

        void hideLoading();

        /**
         * The book of oldBookId was refreshed; book is null when the server has it no more.
         */
        void onBookRefreshed(String oldBookId, Book book);

        void onShelfEmpty();
    }

    final ShelfCallback callback;
    final ShelfDataSource dataSource;

    public ShelfListener(ShelfCallback callback) {
        this.callback = callback;
        this.dataSource = new ShelfDataSource();
    }

    /**
     * Loads the user's server shelf and refreshes every book of it.
     */
    public void loadBooks() {
        // Same request as syncBooks; only the callback that handles the reply differs.
        dataSource.syncShelfBooks(new BookLoadCallback(this));
    }

    /**
     * Syncs with the user's server shelf and refreshes its visible books; an empty one is reported.
     */
    public void syncBooks() {
        dataSource.syncShelfBooks(new BookSyncCallback(this));
    }

    void refreshBook(Book book) {
        // The local book goes to the callback along with the request, so the reply can be related
        // to it. onBookRefreshed reports the old id next to the new book.
        dataSource.requestBook(book.getBookId(), new BookAddCallback(this, book));
    }

    void onShelfEmpty() {
        // With no screen callback, an empty shelf goes unreported.
        if (callback != null) {
            callback.onShelfEmpty();
        }
    }
}
