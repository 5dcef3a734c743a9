/*
 * Completes the sites request after a network failure, using whatever updates were read from the
 * file. Cached entries are applied without re-saving. The listener receives success and end in
 * every case, with the detail info unchanged when the file had none.
 */
package com.alnedex.hmreader.app.book.loader;

import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.ListUtils;

import java.util.List;

class BookSitesCompleteListener implements CommonExecutor.OnExecuteCompleteListener {

    final BookSitesCallback callback;
    /**
     * The same list that the file read filled in.
     */
    final List sites;

    BookSitesCompleteListener(BookSitesCallback callback, List sites) {
        this.callback = callback;
        this.sites = sites;
    }

    @Override
    public void onExecuteComplete() {
        if (ListUtils.isNotEmpty(sites)) {
            callback.owner.applySiteUpdates(callback.info, sites, false);
        }

        if (callback.owner.listener != null) {
            callback.owner.listener.onLoadBookInfoSuccess(callback.info);
            callback.owner.listener.onLoadBookInfoEnd();
        }
    }
}
