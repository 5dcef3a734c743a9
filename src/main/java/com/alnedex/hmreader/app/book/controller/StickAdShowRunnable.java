/*
 * Runnable that makes the banner ad visible and calls its onShow, but only when the book view is
 * on its last page and a banner exists; otherwise nothing changes.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

class StickAdShowRunnable implements Runnable {

    private final BookReadActivity reader;

    StickAdShowRunnable(BookReadActivity reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        if (reader.bookView.isLastPage() && (reader.bannerAd != null)) {
            reader.bannerAd.setVisibility(View.VISIBLE);
            reader.bannerAd.onShow();
        }
    }
}
