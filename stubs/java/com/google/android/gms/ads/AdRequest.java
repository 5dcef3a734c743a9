/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no Maven registry serves.
 * An ad request reports "loaded" with nothing to show, so the app's own ad paths run.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ads SDK's AdRequest, built by {@link Builder}.
 */
public class AdRequest {

    AdRequest() {
    }

    /**
     * What every stand-in ad view does with a request: report "loaded" on the main thread, as the
     * SDK does once an ad arrives. There is nothing to show.
     */
    static void reportLoaded(final AdListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoaded();
            }
        });
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
