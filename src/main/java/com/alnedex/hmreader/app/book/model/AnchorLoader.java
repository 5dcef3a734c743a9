/*
 * Loads the anchor list and keeps it in a static field shared by every AnchorLoader. A cached
 * answer is posted to the UI thread rather than delivered inline, so the listener is called later
 * both from the cache and from the network.
 */
package com.alnedex.hmreader.app.book.model;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.alnedex.hmreader.common.config.AppConfig;

/**
 * Loads the reading voices from the server (anchor/list). The list is kept for the process once
 * loaded; load(listener, true) answers from it when present. The listener hears on the main
 * thread.
 */
public class AnchorLoader {

    /**
     * Shared across instances. It is only set from an answer that has a non-null anchors list, so
     * a failure or an answer without a list never replaces one already held.
     */
    private static VirtualAnchorData cached;

    public interface AnchorLoadListener {
        void onAnchorsLoaded(VirtualAnchorData virtualAnchorData);

        void onAnchorsFailed(IflyException e);
    }

    public void load(final AnchorLoadListener listener, boolean useCache) {
        // Read once into a local, so the posted runnable delivers the same data that was checked
        // even if another load replaces cached meanwhile.
        final VirtualAnchorData data = cached;
        if (useCache && data != null) {
            Dispatch.getInstance().postByUIThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAnchorsLoaded(data);
                    }
                }
            });
            return;
        }
        // Reached when useCache is false or nothing is cached yet. A successful fresh load still
        // updates the cache.
        RequestManager.getInstance().enqueue(Request.newInstance()
                .url(AppConfig.getApiUrl("anchor/list"))
                .callback(new ActionCallback<VirtualAnchorData>() {
                    @Override
                    public void onResponse(VirtualAnchorData result) {
                        if (result != null && result.anchors != null) {
                            cached = result;
                        }
                        // The listener gets the result even when it was not cached, so it may
                        // receive null or data without anchors.
                        if (listener != null) {
                            listener.onAnchorsLoaded(result);
                        }
                    }

                    @Override
                    public void onFailure(IflyException e) {
                        if (listener != null) {
                            listener.onAnchorsFailed(e);
                        }
                    }
                }));
    }
}
