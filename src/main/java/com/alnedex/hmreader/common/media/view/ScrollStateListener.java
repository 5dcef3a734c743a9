/*
 * Tracks user scrolling of the line list. A drag or fling stops the view from following along, and
 * on idle the view's scroll reset task is scheduled, delayed only after a finger drag.
 */
package com.alnedex.hmreader.common.media.view;

import android.widget.AbsListView;

import com.iflytek.lab.util.NumberUtils;

/*default*/ class ScrollStateListener implements AbsListView.OnScrollListener {

    final AudioPlayerView view;

    /*default*/ ScrollStateListener(AudioPlayerView view) {
        this.view = view;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (NumberUtils.isIn(scrollState, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL,
                AbsListView.OnScrollListener.SCROLL_STATE_FLING)) {
            this.view.followEnabled = false;
            // Only a drag sets manualScroll, but a drag followed by a fling keeps the flag until
            // idle, so that reset is still delayed.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                this.view.manualScroll = true;
            }
        } else if (scrollState == SCROLL_STATE_IDLE) {
            // after a user drag, wait 3 s before scrolling back automatically
            long delay = this.view.manualScroll ? 3000L : 0;
            // Cancels any reset already posted, so only one is pending.
            this.view.removeCallbacks(this.view.scrollResetTask);
            this.view.scrollResetTask.pendingScroll = this.view.manualScroll;
            this.view.postDelayed(this.view.scrollResetTask, delay);
            // Cleared after posting, so the next idle without a drag runs at once.
            this.view.manualScroll = false;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
