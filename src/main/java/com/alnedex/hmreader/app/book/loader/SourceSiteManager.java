/*
 * Keeps a process-wide list of source sites guarded by the class lock, and offers lookup, merge
 * and refresh around it. Readers take a copy through getSitesCopy. mergeSites replaces entries by
 * site id and also saves the merged list on a background task. findSiteHandler answers from the
 * cached list through the instance's listener when the site is known; otherwise it loads sites in
 * the background and returns a handler for that work. Network fetches go through SourceSiteModel,
 * with results delivered to a SourceSiteListener.
 */
package com.alnedex.hmreader.app.book.loader;

import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.handler.MultiCallHandler;
import com.iflytek.lab.handler.NetworkHandler;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.SourceSite;
import com.alnedex.hmreader.app.book.model.SourceSiteModel;
import com.alnedex.hmreader.app.book.view.SourceSiteListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SourceSiteManager {
    /**
     * Shared by all instances and guarded by the class lock; it may be null until initSites or
     * mergeSites sets it.
     */
    private static List<SourceSite> sites;
    private static boolean sitesInitialized = false;
    SourceSiteListener callback;
    SourceSiteModel model = new SourceSiteModel();

    public SourceSiteManager(SourceSiteListener callback) {
        this.callback = callback;
    }

    static List<SourceSite> getSitesCopy() {
        ArrayList arrayList;
        synchronized (SourceSiteManager.class) {
            // The copy is made under the lock so callers can iterate without holding it; a null
            // cache yields an empty list.
            arrayList = sites == null ? new ArrayList() : new ArrayList(sites);
        }
        return arrayList;
    }

    public static void updateRuleInfo(Long siteId, String ruleInfo) {
        // Null ids and blank rules are ignored.
        if (siteId != null && !StringUtils.isBlank(ruleInfo)) {
            synchronized (SourceSiteManager.class) {
                SourceSite modify = null;
                if (ListUtils.isNotEmpty(sites)) {
                    // The loop does not break, so if ids repeat, the last match is the one
                    // modified.
                    for (SourceSite site : sites) {
                        if (siteId.equals(site.siteId)) {
                            modify = site;
                        }
                    }
                }
                if (modify == null) {
                    modify = new SourceSite();
                }
                // A cached site is changed in place before parsing, so its ruleInfo is updated
                // even when parsing then fails.
                modify.ruleInfo = ruleInfo;
                modify.siteId = siteId;
                // Only a rule that parses is merged and saved; a new site with an unparsable rule
                // is dropped.
                if (modify.parseRuleInfo()) {
                    ArrayList arrayList = new ArrayList(1);
                    arrayList.add(modify);
                    // mergeSites takes the same class lock; Java locks are reentrant, so calling
                    // it while holding the lock does not block.
                    mergeSites(arrayList);
                }
            }
        }
    }

    /**
     * Entries are keyed by String.valueOf(siteId), so incoming sites override cached ones with the
     * same id. Example: a cache of sites 1 and 2 merged with a new 2 and a 3 yields 1, the new 2
     * and 3, in HashMap key order rather than the original order.
     */
    static List<SourceSite> mergeSites(List<SourceSite> toMerge) {
        List<SourceSite> list;
        synchronized (SourceSiteManager.class) {
            // A null or empty input returns the current list itself, not a copy, and saves
            // nothing.
            if (ListUtils.isEmpty(toMerge)) {
                list = sites;
            } else {
                Map<String, SourceSite> map = new HashMap<>();
                if (ListUtils.isNotEmpty(sites)) {
                    for (SourceSite site : sites) {
                        if (site != null) {
                            map.put(String.valueOf(site.siteId), site);
                        }
                    }
                }
                for (SourceSite site2 : toMerge) {
                    if (site2 != null) {
                        map.put(String.valueOf(site2.siteId), site2);
                    }
                }
                // A new list object replaces sites, so lists returned by earlier calls keep their
                // old contents.
                sites = new ArrayList<>(map.size());
                for (String key : map.keySet()) {
                    sites.add(map.get(key));
                }
                // The save is queued with the live list rather than a copy.
                saveSites(sites);
                list = sites;
            }
        }
        return list;
    }

    /**
     * Seeds the cache only while it is still empty, so it never overwrites sites set by
     * mergeSites; an empty input is ignored.
     */
    static void initSites(List<SourceSite> sourceSites) {
        if (!ListUtils.isEmpty(sourceSites)) {
            synchronized (SourceSiteManager.class) {
                if (ListUtils.isEmpty(sites)) {
                    sites = new ArrayList(sourceSites);
                }
            }
        }
    }

    /**
     * Returns null both for a blank id and for an already cached site, where the listener has been
     * called synchronously; a handler is returned only when a background load was started.
     */
    public CallHandler findSiteHandler(String siteId) {
        MultiCallHandler handler = null;
        if (!StringUtils.isBlank(siteId)) {
            List<SourceSite> sites2 = getSitesCopy();
            SourceSite site = findSite(sites2, siteId);
            if (site != null) {
                if (this.callback != null) {
                    List<SourceSite> list = new ArrayList<>(1);
                    list.add(site);
                    this.callback.onLoadSourceSiteSuccess(list);
                }
            } else {
                ArrayList<SourceSite> arrayList = new ArrayList<>();
                handler = new MultiCallHandler();
                // The same empty list goes to SiteLoadTask and to SiteLookupCompleteListener,
                // which also receives the returned handler, so both work on one shared list.
                executeWithSites(new SiteLookupCompleteListener(this, arrayList, siteId, handler), arrayList);
            }
        }
        return handler;
    }

    public static void refreshSites() {
        CommonExecutor.execute(new SiteRefreshTask());
    }

    public static CallHandler fetchSites(SourceSiteModel sourceSiteModel, SourceSiteListener callback) {
        if (sourceSiteModel == null) {
            sourceSiteModel = new SourceSiteModel();
        }
        // The returned NetworkHandler wraps the okhttp Call of this request.
        okhttp3.Call request = sourceSiteModel.querySourceSites(new SiteFetchCallback(callback));
        return new NetworkHandler(request);
    }

    static void querySites(List<SourceSite> sites, SourceSiteListener callback) {
        final ArrayList<SourceSite> success = new ArrayList<>();
        // success starts empty and is shared by SiteQueryTask and SiteQueryCompleteListener, which
        // CommonExecutor runs as task and completion listener.
        CommonExecutor.execute(new SiteQueryCompleteListener(success, callback), new SiteQueryTask(sites, success));
    }

    private static void executeWithSites(CommonExecutor.OnExecuteCompleteListener callback, List<SourceSite> sites) {
        CommonExecutor.execute(callback, new SiteLoadTask(sites));
    }

    private static void saveSites(List<SourceSite> toSave) {
        // Empty or null lists are not saved.
        if (!ListUtils.isEmpty(toSave)) {
            CommonExecutor.execute(new SiteSaveTask(toSave));
        }
    }

    /**
     * Linear search comparing siteId in string form and skipping null entries; it returns null for
     * an empty list, a blank id or no match. Example: id "12" matches a site whose siteId is 12,
     * since String.valueOf(12L) is "12".
     */
    static SourceSite findSite(List<SourceSite> sites, String siteId) {
        SourceSite target;
        if (ListUtils.isEmpty(sites) || StringUtils.isBlank(siteId)) {
            return null;
        }
        Iterator<SourceSite> it = sites.iterator();
        do {
            if (!it.hasNext()) {
                return null;
            }
            target = it.next();
        } while (target == null || !siteId.equals(String.valueOf(target.siteId)));
        return target;
    }
}
