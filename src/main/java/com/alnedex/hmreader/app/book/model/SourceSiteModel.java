/*
 * Queues a GET for the server's list of source sites, parsed as a list of SourceSite, and returns
 * the Call so the caller can cancel it.
 */
package com.alnedex.hmreader.app.book.model;

import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.alnedex.hmreader.app.bean.SourceSite;

import java.util.List;

import okhttp3.Call;

/**
 * The third-party sites the app can read novels from, with their page rules.
 */
public class SourceSiteModel {

    /**
     * GET site/list; data [SourceSite {siteId, name, ruleInfo}].
     */
    public Call querySourceSites(ActionCallback<List<SourceSite>> callback) {
        // The TypeToken subclass keeps the SourceSite element type of the list for Gson, which a
        // class literal would lose to erasure.
        Request request = Request.newInstance()
                .get()
                .url("site/list")
                .type(new TypeToken<List<SourceSite>>() {
                }.getType())
                .callback(callback);
        return RequestManager.getInstance().enqueue(request);
    }
}
