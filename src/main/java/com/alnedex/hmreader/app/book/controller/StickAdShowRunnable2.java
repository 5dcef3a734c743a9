/*
 * Shows the sticky ad, but only while the book view is on its last page and the fragment has an ad
 * view.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

class StickAdShowRunnable2 implements Runnable {
    final BookReadFragment fragment;
    StickAdShowRunnable2(BookReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if(fragment.bookView.isLastPage() && fragment.stickAdView != null) {
            // The view is made visible before onShow is called on the ad.
            fragment.stickAdView.setVisibility(View.VISIBLE);
            fragment.stickAdView.onShow();
        }
    }
}
