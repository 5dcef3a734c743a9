/*
 * Runs after BookSitesModel.readSiteUpdates has filled the shared sites list from the file cache.
 * If cached entries exist, they are applied to the book without re-saving, and the listener gets
 * success and end. Otherwise it falls through to a network request for the book's sites via
 * fetchBookSites.
 */
package com.alnedex.hmreader.app.book.loader;

import com.iflytek.lab.handler.MultiCallHandler;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookDetailInfo;

import java.util.List;

class BookDetailCompleteListener implements CommonExecutor.OnExecuteCompleteListener {

    final BookDetailLoader owner;
    /**
     * This is the list instance passed to readSiteUpdates, so it is only inspected here after that
     * read completes.
     */
    final List sites;
    final BookDetailInfo info;
    final Book book;
    final MultiCallHandler handler;

    BookDetailCompleteListener(BookDetailLoader owner, List sites, BookDetailInfo info, Book book, MultiCallHandler handler) {
        this.owner = owner;
        this.sites = sites;
        this.info = info;
        this.book = book;
        this.handler = handler;
    }

    @Override
    public void onExecuteComplete() {
        if (ListUtils.isNotEmpty(sites)) {
            // false: the data came from the file, so writing it back to the file is skipped.
            owner.applySiteUpdates(info, sites, false);
            if (owner.listener != null) {
                owner.listener.onLoadBookInfoSuccess(info);
                owner.listener.onLoadBookInfoEnd();
            }
        } else {
            // The same handler is passed on, so the network sites request joins the handle
            // returned by startLoad.
            owner.fetchBookSites(book, handler, info);
        }
    }
}
