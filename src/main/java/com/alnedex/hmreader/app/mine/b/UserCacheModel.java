/*
 * Restores the session from local storage: the User row for the current id, and the login flag
 * that AccountModel.setLoginState saved.
 */
package com.alnedex.hmreader.app.mine.b;

import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.app.bean.UserDao;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.util.UserSession;
import com.iflytek.lab.util.PreferenceUtils;

/**
 * The session's user as kept in the database for the current user id.
 */
public class UserCacheModel {

    /**
     * Reloads the session's user and login state for the current user id.
     */
    public void refresh() {
        String userId = UserSession.getUserId();
        User user = null;
        // An id that UserSession rejects skips the database, and so does a missing row; in both
        // cases the previous currentUser is kept, not cleared.
        if (UserSession.isValidUserId(userId)) {
            user = HMApp.getApp().getDaoSession().getUserDao().queryBuilder()
                    .where(UserDao.Properties.UserId.eq(userId)).unique();
        }
        if (user != null) {
            UserSession.currentUser = user;
        }
        // Always overwritten; with no saved flag, the session reads as signed out.
        UserSession.isLoggedIn = PreferenceUtils.getInstance().getBoolean(AccountModel.KEY_LOGIN_STATE, false);
    }
}
