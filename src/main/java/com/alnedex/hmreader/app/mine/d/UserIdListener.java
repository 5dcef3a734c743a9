/*
 * Mirrors the four stages of UserIdQueryResultCallback; onUserIdQueried comes after the id has
 * already been saved.
 */
package com.alnedex.hmreader.app.mine.d;

import com.iflytek.lab.exception.IflyException;

/**
 * Listener of UserIdQueryLoader: the user id queried from the server by device id.
 */
public interface UserIdListener {

    void onQueryStart();

    void onUserIdQueried(String userId);

    void onQueryFailed(IflyException e);

    void onQueryFinish();
}
