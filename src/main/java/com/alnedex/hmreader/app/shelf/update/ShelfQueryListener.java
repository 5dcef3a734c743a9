/*
 * Runs once a user id is available and then starts a shelf-book sync on the refresher's data
 * source. The id itself is not passed along, and a failed id query is ignored.
 */
package com.alnedex.hmreader.app.shelf.update;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.mine.c.UserIdCallback;

class ShelfQueryListener implements UserIdCallback {

    final ShelfRefresher owner;

    ShelfQueryListener(ShelfRefresher refresher) {
        this.owner = refresher;
    }

    @Override
    public void execute(String userId) {
        owner.mCache.syncShelfBooks(new UserIdQueryCallback(this));
    }

    @Override
    public void onQueryUserIdFailed(IflyException e) {
    }
}
