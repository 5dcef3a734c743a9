/*
 * Reads the site list that SiteSaveTask keeps, parses it with Gson and appends each site whose
 * rules parse to the list it was given. All the work happens in run, on whatever thread calls it.
 */
package com.alnedex.hmreader.app.book.loader;

import com.google.gson.Gson;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.SourceSite;
import com.alnedex.hmreader.common.base.HMApp;

import java.io.File;
import java.util.List;

/**
 * Reads the kept site list into the given list; only sites whose rules parse are taken.
 */
class SiteLoadTask implements Runnable {

    final List<SourceSite> sites;

    SiteLoadTask(List<SourceSite> sites) {
        this.sites = sites;
    }

    /**
     * Shared with SiteSaveTask, so both classes read and write the same file.
     */
    static File getFile() {
        return new File(HMApp.getContext().getFilesDir(), "source_sites.json");
    }

    @Override
    public void run() {
        File file = getFile();
        // With no file yet, the list is left unchanged rather than the read failing.
        if (!file.exists()) {
            return;
        }
        try {
            // A null entry, or a site whose parseRuleInfo returns false, is skipped.
            SourceSite[] kept = new Gson().fromJson(FileUtils.readDataFromFile(file.getAbsolutePath()), SourceSite[].class);
            if (kept != null) {
                for (SourceSite site : kept) {
                    if (site != null && site.parseRuleInfo()) {
                        sites.add(site);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while reading or parsing is logged and swallowed, so the caller just
            // sees fewer sites or none. Sites added before the exception stay in the list.
            Logging.e("SourceSiteManager", "read sites failed: " + e);
        }
    }
}
