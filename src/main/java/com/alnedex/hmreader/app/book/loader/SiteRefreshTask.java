/*
 * Refreshes SourceSiteManager's sites on the thread that runs this task. The kept file is read
 * into a fresh list and installed, then a server fetch is started with no model and no listener.
 */
package com.alnedex.hmreader.app.book.loader;

import com.alnedex.hmreader.app.bean.SourceSite;

import java.util.ArrayList;
import java.util.List;

/**
 * Seeds the site list from its file, then asks the server for the current sites, which are merged
 * in when they come.
 */
class SiteRefreshTask implements Runnable {

    @Override
    public void run() {
        List<SourceSite> kept = new ArrayList<>();
        // SiteLoadTask runs inline, so the kept sites are installed before the fetch is sent.
        new SiteLoadTask(kept).run();
        SourceSiteManager.initSites(kept);
        SourceSiteManager.fetchSites(null, null);
    }
}
