/*
 * Runs exactly ShelfRefreshRunnable's redraw; it adds no behaviour, only a type of its own.
 */
package com.alnedex.hmreader.app.shelf.update;

/**
 * Refreshes the shelf view after the update info of its third-party books changed.
 */
class UpdateInfoRefreshRunnable extends ShelfRefreshRunnable {

    UpdateInfoRefreshRunnable(ShelfUpdateChecker owner) {
        super(owner);
    }
}
