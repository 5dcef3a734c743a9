package com.alnedex.hmreader.app.shelf.update;

import com.alnedex.hmreader.app.shelf.view.ShelfView;

/**
 * Refreshes the shelf view after the update info of its third-party books changed.
 */
class UpdateInfoRefreshRunnable implements Runnable {

    final ShelfUpdateChecker owner;

    UpdateInfoRefreshRunnable(ShelfUpdateChecker owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ShelfView view = owner.viewRef.get();
        if (view != null) {
            view.refreshBooks();
        }
    }
}
