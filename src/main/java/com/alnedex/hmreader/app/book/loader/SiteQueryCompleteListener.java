/*
 * Second half of a site query. After SiteQueryTask has filled success in the background, this
 * merges those sites into SourceSiteManager's list and then hands the same list to the listener.
 */
package com.alnedex.hmreader.app.book.loader;

import com.iflytek.lab.util.CommonExecutor;
import com.alnedex.hmreader.app.bean.SourceSite;
import com.alnedex.hmreader.app.book.view.SourceSiteListener;

import java.util.List;

/**
 * Merges the sites whose rules parsed into the kept list, then hands them to the callback.
 */
class SiteQueryCompleteListener implements CommonExecutor.OnExecuteCompleteListener {

    final List<SourceSite> success;
    final SourceSiteListener callback;

    SiteQueryCompleteListener(List<SourceSite> success, SourceSiteListener callback) {
        this.success = success;
        this.callback = callback;
    }

    @Override
    public void onExecuteComplete() {
        // The merge comes before the callback, so a listener that reads the manager's sites
        // already sees the new ones.
        SourceSiteManager.mergeSites(success);
        // A null callback is allowed, and the merge still happens.
        if (callback != null) {
            callback.onLoadSourceSiteSuccess(success);
        }
    }
}
