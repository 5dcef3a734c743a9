/*
 * Handles the network response for a book's site list. A non-empty list is applied and saved to
 * the file cache; an empty or missing one leaves the info as it is. Either way the listener is
 * told success and then end. On failure it falls back to site updates read from the file and
 * finished by BookSitesCompleteListener, so a network error still ends in a success report.
 */
package com.alnedex.hmreader.app.book.loader;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.BookDetailInfo;
import com.alnedex.hmreader.app.bean.BookSitesUpdate;
import com.alnedex.hmreader.app.book.model.BookSitesModel;

import java.util.ArrayList;
import java.util.List;

class BookSitesCallback extends ActionCallback {

    final BookDetailLoader owner;
    final BookDetailInfo info;

    BookSitesCallback(BookDetailLoader owner, BookDetailInfo info) {
        this.owner = owner;
        this.info = info;
    }

    @Override
    public void onResponse(Object data) {
        // Unchecked cast; the model is expected to deliver a List of BookSitesUpdate.
        List<BookSitesUpdate> bookSitesUpdates = (List<BookSitesUpdate>) data;
        handleSites(bookSitesUpdates);
    }

    public void handleSites(List<BookSitesUpdate> bookSitesUpdates) {
        if (ListUtils.isEmpty(bookSitesUpdates)) {
            if (owner.listener != null) {
                owner.listener.onLoadBookInfoSuccess(info);
                owner.listener.onLoadBookInfoEnd();
            }
        } else {
            // true saves the fresh list to the file cache for later loads.
            owner.applySiteUpdates(info, bookSitesUpdates, true);
            if (owner.listener != null) {
                owner.listener.onLoadBookInfoSuccess(info);
                owner.listener.onLoadBookInfoEnd();
            }
        }
    }

    @Override
    public void onFailure(IflyException e) {
        // Filled by readSiteUpdates and read by BookSitesCompleteListener when reading finishes.
        final List<BookSitesUpdate> sitesUpdatesFromFile = new ArrayList<>();
        BookSitesModel.readSiteUpdates(info.getBook(), sitesUpdatesFromFile, false,
                new BookSitesCompleteListener(this, sitesUpdatesFromFile));
    }
}
