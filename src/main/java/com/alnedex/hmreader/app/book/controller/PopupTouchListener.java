/*
 * On a move gesture, hides the reader's ad view and detaches it from the root view if it is
 * visible. It returns true, so every touch it receives is consumed.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.MotionEvent;
import android.view.View;

class PopupTouchListener implements View.OnTouchListener {
    final BookReadFragment fragment;

    PopupTouchListener(final BookReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(final View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The visibility check makes later moves do nothing once the view has been removed.
            if (this.fragment.readAdsView != null && this.fragment.readAdsView.getVisibility() == View.VISIBLE) {
                this.fragment.readAdsView.setVisibility(View.GONE);
                this.fragment.readAdsView.setAnimation(this.fragment.outAnimation);
                this.fragment.rootView.removeView(this.fragment.readAdsView);
            }
        }
        return true;
    }
}
