/*
 * Takes the result of an ad load for the reading screen and shows or removes the ad view directly
 * through the fields of BookReadActivity.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

import com.alnedex.hmreader.app.ad.AdManager;

/**
 * The page ad between chapters: a loaded ad is put into the ad page and shown over the text; with
 * nothing to show, or on failure, the ad page is dismissed.
 */
class DismissAdListener implements AdManager.ReadAdListener {
    private final BookReadActivity reader;

    DismissAdListener(BookReadActivity reader) {
        this.reader = reader;
    }

    @Override
    public void onAdLoaded(View ad) {
        // A null ad, or missing ad views on the reader, are handled the same way as a failed load.
        if (ad == null || reader.adLayout == null || reader.adView == null) {
            dismiss();
            return;
        }
        reader.adLayout.removeAllViews();
        reader.adLayout.addView(ad);
        reader.adView.setVisibility(View.VISIBLE);
        // The ad view is added to the root only when it has no parent, so a second loaded ad does
        // not add it twice.
        if (reader.adView.getParent() == null) {
            reader.rootLayout.addView(reader.adView);
        }
        reader.adView.startAnimation(reader.adShowAnimation);
    }

    @Override
    public void onAdFailed() {
        dismiss();
    }

    private void dismiss() {
        if (reader.adView != null) {
            reader.adView.setVisibility(View.GONE);
            reader.rootLayout.removeView(reader.adView);
        }
    }
}
