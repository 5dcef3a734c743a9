/*
 * One step of a paged chain. The request sent bookIds for one page, the reply is applied against
 * the ids that were asked, and the owner is then asked for page + 1 of the same list. onFailure
 * does nothing, so a failure sends no further pages.
 */
package com.alnedex.hmreader.app.shelf.update;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookSitesUpdate;

import java.util.Arrays;
import java.util.List;

/**
 * Applies the server's chapter counts for one page of shelf books, then asks for the next page.
 */
class SiteUpdateCallback extends ActionCallback<List<BookSitesUpdate>> {

    final ShelfUpdateChecker owner;
    final String bookIds;
    final List<Book> books;
    final int page;

    SiteUpdateCallback(ShelfUpdateChecker owner, String bookIds, List<Book> books, int page) {
        this.owner = owner;
        this.bookIds = bookIds;
        this.books = books;
        this.page = page;
    }

    @Override
    public void onResponse(List<BookSitesUpdate> updates) {
        if (updates != null) {
            // The asked ids are passed along because the server leaves out books it no longer has.
            // For "a,b,c" with updates only for a and c, b is still among the asked ids but has no
            // update.
            owner.applySitesUpdate(updates, Arrays.asList(bookIds.split(",")));
        }
        // A null reply still moves on to the next page.
        owner.fetchSiteUpdates(books, page + 1);
    }

    @Override
    public void onFailure(IflyException e) {
    }
}
