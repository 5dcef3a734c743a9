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
            // Any touch scroll or fling halts auto-scroll; only a touch scroll counts as a user
            // drag.
            this.view.autoScrollEnabled = false;
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                this.view.userDragged = true;
            }
        } else if (scrollState == SCROLL_STATE_IDLE) {
            // after a user drag, wait 3 s before scrolling back automatically
            long delay = this.view.userDragged ? 3000L : 0;
            // Cancel any pending run first so repeated idle events leave a single scheduled
            // scroll.
            this.view.removeCallbacks(this.view.scrollRunnable);
            this.view.scrollRunnable.smooth = this.view.userDragged;
            this.view.postDelayed(this.view.scrollRunnable, delay);
            // Reset only after smooth and delay have read the flag.
            this.view.userDragged = false;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
