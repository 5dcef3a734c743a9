/*
 * Writes a snapshot of the site list as JSON to the file SiteLoadTask reads, on whatever thread
 * runs it.
 */
package com.alnedex.hmreader.app.book.loader;

import com.google.gson.Gson;
import com.alnedex.hmreader.app.bean.SourceSite;
import com.iflytek.lab.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the site list in a file, which SiteLoadTask reads back.
 */
class SiteSaveTask implements Runnable {

    final List<SourceSite> sites;

    SiteSaveTask(List<SourceSite> sites) {
        // A copy, as the shared list may be replaced while this waits to run.
        this.sites = new ArrayList<>(sites);
    }

    @Override
    public void run() {
        // The whole file is rewritten from the snapshot. getBytes with no argument uses the
        // platform default charset.
        FileUtils.writeDataToFile(SiteLoadTask.getFile(), new Gson().toJson(sites).getBytes());
    }
}
