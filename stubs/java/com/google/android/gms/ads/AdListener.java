/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no Maven registry serves.
 * An ad request reports "loaded" with nothing to show, so the app's own ad paths run.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's AdListener: the app overrides the events it cares about.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
