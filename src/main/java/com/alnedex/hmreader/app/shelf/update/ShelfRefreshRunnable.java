/*
 * A Runnable that redraws the shelf. It reads the view from the owner's viewRef when it runs, not
 * when it is built, so a view that is gone by then is skipped.
 */
package com.alnedex.hmreader.app.shelf.update;

import com.alnedex.hmreader.app.shelf.view.ShelfView;

/**
 * Refreshes the shelf view after the chapter counts of its books changed.
 */
class ShelfRefreshRunnable implements Runnable {

    final ShelfUpdateChecker owner;

    ShelfRefreshRunnable(ShelfUpdateChecker owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ShelfView view = owner.viewRef.get();
        // get() returning null means there is no view to redraw, so nothing happens.
        if (view != null) {
            view.refreshBooks();
        }
    }
}
