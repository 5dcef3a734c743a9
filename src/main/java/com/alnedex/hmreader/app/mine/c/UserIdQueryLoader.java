/*
 * Starts the device-to-user-id query through its own AccountModel. Each call gets a fresh
 * UserIdQueryResultCallback, which saves the id through that model and reports to the listener;
 * the listener may be null.
 */
package com.alnedex.hmreader.app.mine.c;

import com.alnedex.hmreader.app.mine.b.AccountModel;
import com.alnedex.hmreader.app.mine.d.UserIdListener;

/**
 * Queries the user id that the server keeps for this device; the id is stored by the model, so
 * later requests find it in UserSession.
 */
public class UserIdQueryLoader {

    final UserIdListener listener;
    final AccountModel model;

    public UserIdQueryLoader(UserIdListener listener) {
        this.listener = listener;
        this.model = new AccountModel();
    }

    public void queryUserId(String deviceId) {
        model.queryUserId(deviceId, new UserIdQueryResultCallback(this));
    }
}
