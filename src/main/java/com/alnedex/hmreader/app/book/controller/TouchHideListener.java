/*
 * Touch listener that, on a move event while the ad view is visible, hides the ad, sets its hide
 * animation and removes it from the root layout.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.MotionEvent;
import android.view.View;

/**
 * 滑动时移除浮层视图
 */
class TouchHideListener implements View.OnTouchListener {

    BookReadActivity parent;

    TouchHideListener(BookReadActivity parent) {
        this.parent = parent;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE
                && parent.adView != null
                && parent.adView.getVisibility() == View.VISIBLE) {
            parent.adView.setVisibility(View.GONE);
            parent.adView.setAnimation(parent.adHideAnimation);
            parent.rootLayout.removeView(parent.adView);
        }
        // Returns true for every event, so the touched view consumes all touches.
        return true;
    }
}
