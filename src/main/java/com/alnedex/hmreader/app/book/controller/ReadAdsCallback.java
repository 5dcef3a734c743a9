/*
 * Receives the ad manager's results for the reading fragment and shows or hides the fragment's ad
 * page by working directly on its views.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

import com.alnedex.hmreader.app.ad.AdManager;

/**
 * BookReadFragment's page ad between chapters (as DismissAdListener for the activity): a loaded ad
 * goes into the ad page, shown over the text; with nothing to show, or on failure, the ad page is
 * taken away.
 */
class ReadAdsCallback implements AdManager.ReadAdListener {
    private final BookReadFragment fragment;

    ReadAdsCallback(BookReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdLoaded(View ad) {
        // Any missing piece is handled like a failed ad, so the ad page is hidden rather than
        // shown empty.
        if (ad == null || fragment.adLayout == null || fragment.readAdsView == null) {
            onAdFailed();
            return;
        }
        // Old ads are removed first, so the container holds only the newest one.
        fragment.adLayout.removeAllViews();
        fragment.adLayout.addView(ad);
        fragment.readAdsView.setVisibility(View.VISIBLE);
        // A view that already has a parent cannot be added again, so the ad page is attached only
        // when an earlier failure has detached it.
        if (fragment.readAdsView.getParent() == null) {
            fragment.rootView.addView(fragment.readAdsView);
        }
        fragment.readAdsView.startAnimation(fragment.inAnimation);
    }

    @Override
    public void onAdFailed() {
        if (fragment.readAdsView != null) {
            fragment.readAdsView.setVisibility(View.GONE);
            fragment.rootView.removeView(fragment.readAdsView);
        }
    }
}
