/*
 * Runs a UserIdCallback once a user id is known. A valid session id runs it at once on the calling
 * thread. Otherwise UserIdQueryLoader looks one up by device id, and this listener forwards the
 * result or the failure. A null callback is tolerated on every path.
 */
package com.alnedex.hmreader.app.mine.c;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.app.mine.d.UserIdListener;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.util.UserSession;

public class UserIdRequester implements UserIdListener {

    private UserIdCallback userIdCallback;

    public UserIdRequester(UserIdCallback userIdCallback) {
        this.userIdCallback = userIdCallback;
    }

    public void requestUserIdThenRun() {
        //确保能拿到用户id后再执行后续操作
        String userId = UserSession.getUserId();

        if (UserSession.isValidUserId(userId)) {
            if (null != userIdCallback) {
                userIdCallback.execute(userId);
            }
        } else {
            // In this branch the callback is run from onUserIdQueried or onQueryFailed instead of
            // here.
            new UserIdQueryLoader(this).queryUserId(IflyHelper.getDeviceId(HMApp.getContext()));
        }
    }

    @Override
    public void onQueryStart() {

    }

    @Override
    public void onUserIdQueried(String s) {
        if (null != userIdCallback) {
            userIdCallback.execute(s);
        }
    }

    @Override
    public void onQueryFailed(IflyException e) {
        if (null != userIdCallback) {
            userIdCallback.onQueryUserIdFailed(e);
        }
    }

    @Override
    public void onQueryFinish() {

    }
}
