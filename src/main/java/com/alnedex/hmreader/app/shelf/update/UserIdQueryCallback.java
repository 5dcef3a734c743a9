/*
 * Saves the books of a shelf reply through BookshelfManager, then stamps the sync time through the
 * owner chain. A null or empty reply saves nothing and leaves the time as it was, and a failure is
 * ignored.
 */
package com.alnedex.hmreader.app.shelf.update;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.common.dao.BookshelfManager;

import java.util.List;

/**
 * Keeps the user's server shelf books that ShelfRefresher synced once the user id was known.
 */
class UserIdQueryCallback extends ActionCallback {

    final ShelfQueryListener owner;

    UserIdQueryCallback(ShelfQueryListener owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Object response) {
        // The raw callback receives an Object, so this cast is unchecked. It relies on the request
        // having been typed List<Book>, as syncShelfBooks types it.
        List<Book> books = (List<Book>) response;
        if (books != null && !books.isEmpty()) {
            BookshelfManager.getInstance().saveBooks(books);
            // Stamped only after a non-empty save, so an empty server shelf never counts as a
            // sync.
            owner.owner.mCache.afterBooksSynced();
        }
    }

    @Override
    public void onFailure(IflyException e) {
    }
}
