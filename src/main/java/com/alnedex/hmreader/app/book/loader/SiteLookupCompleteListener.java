/*
 * Finishes a lookup of one site by id after the kept sites have been read into sites in the
 * background. It installs them in SourceSiteManager and searches the manager's copy. On a miss it
 * fetches the server's list through SourceSiteManager.fetchSites and registers that call with the
 * shared MultiCallHandler, so cancelling the handler also stops the fetch. The handler is checked
 * before each step, so a cancelled lookup does nothing further.
 */
package com.alnedex.hmreader.app.book.loader;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.MultiCallHandler;
import com.iflytek.lab.util.CommonExecutor;
import com.alnedex.hmreader.app.bean.SourceSite;
import com.alnedex.hmreader.app.book.view.SourceSiteListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs once the kept sites are read: the site is taken from them, or else from the server's list.
 * The manager's callback gets the one site, or -9995 when the server does not know it either.
 */
class SiteLookupCompleteListener implements CommonExecutor.OnExecuteCompleteListener {

    /**
     * Provides the model passed to fetchSites and the callback that gets the outcome.
     * owner.callback is read when each answer arrives, not when the lookup starts.
     */
    final SourceSiteManager owner;
    final ArrayList<SourceSite> sites;
    final String siteId;
    /**
     * Shared with the caller, and cancelling it aborts every later step of this lookup.
     */
    final MultiCallHandler handler;

    SiteLookupCompleteListener(SourceSiteManager owner, ArrayList<SourceSite> sites, String siteId, MultiCallHandler handler) {
        this.owner = owner;
        this.sites = sites;
        this.siteId = siteId;
        this.handler = handler;
    }

    @Override
    public void onExecuteComplete() {
        // Checked before touching the manager, so a cancelled lookup neither installs the read
        // sites nor starts a fetch.
        if (handler.isCanceled()) {
            return;
        }
        SourceSiteManager.initSites(sites);
        SourceSite site = SourceSiteManager.findSite(SourceSiteManager.getSitesCopy(), siteId);
        if (site != null) {
            deliver(site);
            return;
        }
        handler.addCallHandler(SourceSiteManager.fetchSites(owner.model, new SourceSiteListener() {
            @Override
            public void onLoadSourceSiteSuccess(List<SourceSite> fetched) {
                // The fetch answers later, so cancellation has to be checked again here.
                if (handler.isCanceled()) {
                    return;
                }
                SourceSite found = SourceSiteManager.findSite(fetched, siteId);
                if (found != null) {
                    deliver(found);
                } else if (owner.callback != null) {
                    // Reached when neither the kept sites nor the server's list contain siteId.
                    // The caller gets an error rather than being left waiting.
                    owner.callback.onLoadSourceSiteFailure(new IflyException("-9995", "找不到指定的源信息"));
                }
            }

            @Override
            public void onLoadSourceSiteFailure(IflyException exception) {
                if (!handler.isCanceled() && owner.callback != null) {
                    owner.callback.onLoadSourceSiteFailure(exception);
                }
            }
        }));
    }

    /**
     * Wraps the one site in a single-element list because the listener takes a list. With no
     * callback set, the site is dropped.
     */
    void deliver(SourceSite site) {
        if (owner.callback != null) {
            List<SourceSite> list = new ArrayList<>(1);
            list.add(site);
            owner.callback.onLoadSourceSiteSuccess(list);
        }
    }
}
