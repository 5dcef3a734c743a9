/*
 * Starts a shelf refresh by first requesting the user id; the listener then syncs books through
 * this refresher's data source.
 */
package com.alnedex.hmreader.app.shelf.update;

import com.alnedex.hmreader.app.mine.c.UserIdRequester;
import com.alnedex.hmreader.app.shelf.model.ShelfDataSource;

/**
 * 刷新书架
 */
public class ShelfRefresher {

    ShelfDataSource mCache = new ShelfDataSource();

    public void refresh() {
        ShelfQueryListener callback = new ShelfQueryListener(this);
        new UserIdRequester(callback).requestUserIdThenRun();
    }
}
