/*
 * Runnable that hides the player's loading state and resets the player, then shows a fixed failure
 * toast only when toast is true.
 */
package com.alnedex.hmreader.app.book.controller;

class LoadAnchorFailedTask implements Runnable {

    BookReadActivity parent;

    boolean toast;

    LoadAnchorFailedTask(BookReadActivity parent, boolean toast) {
        this.parent = parent;
        this.toast = toast;
    }

    @Override
    public void run() {
        parent.playerView.hideLoading();
        parent.playerView.resetPlayer();
        if (toast) {
            parent.showToast("加载主播失败");
        }
    }
}
