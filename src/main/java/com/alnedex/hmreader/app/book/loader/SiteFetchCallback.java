/*
 * Bridges the server's site-list request to a SourceSiteListener. A successful list goes through
 * SourceSiteManager.querySites before anyone is told, so the listener is not handed the raw list,
 * while a failure goes straight to the listener.
 */
package com.alnedex.hmreader.app.book.loader;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.SourceSite;
import com.alnedex.hmreader.app.book.view.SourceSiteListener;

import java.util.List;

/**
 * The server's site list: its rules are parsed in the background before the callback hears of it.
 */
class SiteFetchCallback extends ActionCallback<List<SourceSite>> {

    final SourceSiteListener callback;

    SiteFetchCallback(SourceSiteListener callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(List<SourceSite> sites) {
        SourceSiteManager.querySites(sites, callback);
    }

    @Override
    public void onFailure(IflyException e) {
        // A null listener is allowed, and in that case the failure is dropped.
        if (callback != null) {
            callback.onLoadSourceSiteFailure(e);
        }
    }
}
