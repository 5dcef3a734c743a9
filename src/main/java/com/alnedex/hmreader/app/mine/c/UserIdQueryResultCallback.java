/*
 * Relays each stage of the user-id request to the loader's listener, and skips every stage when
 * the listener is null.
 */
package com.alnedex.hmreader.app.mine.c;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;

/**
 * Keeps the queried user id and tells the listener.
 */
class UserIdQueryResultCallback extends ActionCallback<String> {

    final UserIdQueryLoader owner;

    UserIdQueryResultCallback(UserIdQueryLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onStart() {
        if (owner.listener != null) {
            owner.listener.onQueryStart();
        }
    }

    @Override
    public void onResponse(String userId) {
        // The id is saved before the listener is told, so a listener that reads UserSession.userId
        // sees the new id; it is saved even when there is no listener.
        owner.model.saveUserId(userId);
        if (owner.listener != null) {
            owner.listener.onUserIdQueried(userId);
        }
    }

    @Override
    public void onFailure(IflyException e) {
        if (owner.listener != null) {
            owner.listener.onQueryFailed(e);
        }
    }

    @Override
    public void onFinish() {
        if (owner.listener != null) {
            owner.listener.onQueryFinish();
        }
    }
}
