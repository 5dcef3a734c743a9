/*
 * Background half of a site query: it checks each site's rules with parseRuleInfo and appends the
 * sites that parse to success, which SiteQueryCompleteListener then merges and reports.
 */
package com.alnedex.hmreader.app.book.loader;

import com.alnedex.hmreader.app.bean.SourceSite;
import com.iflytek.lab.util.ListUtils;

import java.util.List;

/**
 * Puts into success the sites whose rules parse.
 */
class SiteQueryTask implements Runnable {

    final List<SourceSite> sites;
    final List<SourceSite> success;

    SiteQueryTask(List<SourceSite> sites, List<SourceSite> success) {
        this.sites = sites;
        this.success = success;
    }

    @Override
    public void run() {
        // A null or empty list leaves success unchanged.
        if (ListUtils.isEmpty(sites)) {
            return;
        }
        for (SourceSite site : sites) {
            if (site != null && site.parseRuleInfo()) {
                success.add(site);
            }
        }
    }
}
