/*
 * Receives the outcome of the network book-detail request started by BookDetailLoader and relays
 * it to the loader's own listener. For a book whose isThirdNovel() is true, success is not
 * reported yet: control passes to fetchSiteUpdates, which reports success later through the
 * site-update chain using the same MultiCallHandler. Failures are forwarded at once, each followed
 * by onLoadBookInfoEnd.
 */
package com.alnedex.hmreader.app.book.loader;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.MultiCallHandler;
import com.alnedex.hmreader.app.bean.BookDetailInfo;
import com.alnedex.hmreader.app.book.view.BookInfoListener;

class BookDetailCallback implements BookInfoListener {

    final BookDetailLoader owner;
    /**
     * Shared with BookDetailLoader.startLoad, so later site requests are added to the handle the
     * caller already holds.
     */
    final MultiCallHandler handler;

    BookDetailCallback(BookDetailLoader owner, final MultiCallHandler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void onLoadBookInfoStart() {
        if (owner.listener != null) {
            owner.listener.onLoadBookInfoStart();
        }
    }

    @Override
    public void onLoadBookInfoSuccess(BookDetailInfo data) {
        // third book, fetch updates
        if (data != null && data.getBook() != null && data.getBook().isThirdNovel()) {
            // The listener is not called here; BookDetailCompleteListener, BookSitesCallback or
            // BookSitesCompleteListener sends success and end once site data has been merged.
            owner.fetchSiteUpdates(data.getBook(), handler, data);
        } else {
            if (owner.listener != null) {
                owner.listener.onLoadBookInfoSuccess(data);
                owner.listener.onLoadBookInfoEnd();
            }
        }
    }

    @Override
    public void onLoadBookInfoFailure(IflyException e) {
        if (owner.listener != null) {
            owner.listener.onLoadBookInfoFailure(e);
            owner.listener.onLoadBookInfoEnd();
        }
    }

    /**
     * Left empty because this class sends the end event itself right after each success or failure
     * it reports.
     */
    @Override
    public void onLoadBookInfoEnd() {

    }
}
