/*
 * Wraps the account endpoints of the server and the local state that follows from them. Each
 * request method builds a Request, names the type the response data is decoded into, and enqueues
 * it on the shared RequestManager, so the result reaches the given ActionCallback later, not on
 * return. The save methods write UserSession's static fields and mirror the user id and login flag
 * into preferences, while the signed-in user goes into the User table. Call saveUserId before
 * loginThirdParty.
 */
package com.alnedex.hmreader.app.mine.b;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.app.bean.ConsumeRecordInfo;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.app.bean.UserDao;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.util.UserSession;

import java.util.List;

/**
 * The user's account on the hmreader server: the user id of this device, sign-in through a
 * third-party platform, consumption records, and the signed-in user kept in the database.
 */
public class AccountModel {

    /**
     * Preference key of the login flag. It is package-private so that UserCacheModel reads the
     * same key that setLoginState writes.
     */
    static final String KEY_LOGIN_STATE = "login_state";

    /**
     * GET user/id?deviceId=; data: the user id (a string).
     */
    public void queryUserId(String deviceId, ActionCallback<String> callback) {
        Request request = Request.newInstance()
                .get()
                .url("user/id")
                .addParam("deviceId", deviceId)
                .type(String.class)
                .callback(callback);
        RequestManager.getInstance().enqueue(request);
    }

    /**
     * Keeps the user id for the session and for later starts.
     */
    public void saveUserId(String userId) {
        // Nothing checks userId, so a null or empty id is stored in both places as it is.
        UserSession.userId = userId;
        PreferenceUtils.getInstance().putString(UserSession.KEY_USER_ID, userId);
    }

    /**
     * GET user/consumes?userId=&pageIndex=&pageSize=; data: [ConsumeRecordInfo].
     */
    public void loadRecords(String userId, String pageIndex, String pageSize, ActionCallback<List<ConsumeRecordInfo>> callback) {
        Request request = Request.newInstance()
                .get()
                .url("user/consumes")
                .addParam("userId", userId)
                .addParam("pageIndex", pageIndex)
                .addParam("pageSize", pageSize)
                .type(new TypeToken<List<ConsumeRecordInfo>>() {
                }.getType())
                .callback(callback);
        RequestManager.getInstance().enqueue(request);
    }

    /**
     * GET user/consume?userOrderNo=; data: ConsumeRecordInfo.
     */
    public void loadRecordDetail(String userOrderNo, ActionCallback<ConsumeRecordInfo> callback) {
        Request request = Request.newInstance()
                .get()
                .url("user/consume")
                .addParam("userOrderNo", userOrderNo)
                .type(ConsumeRecordInfo.class)
                .callback(callback);
        RequestManager.getInstance().enqueue(request);
    }

    /**
     * POST user/login/thirdparty (openId, userName, accessToken, avatarUrl, userId, deviceId);
     * data: User.
     */
    public void loginThirdParty(Context context, String openId, String userName, String accessToken, String avatarUrl, ActionCallback<User> callback) {
        Request request = Request.newInstance()
                .post()
                .url("user/login/thirdparty")
                .addParam("openId", openId)
                .addParam("userName", userName)
                .addParam("accessToken", accessToken)
                .addParam("avatarUrl", avatarUrl)
                .addParam("userId", UserSession.getUserId())
                .addParam("deviceId", IflyHelper.getDeviceId(context))
                .type(User.class)
                .callback(callback);
        RequestManager.getInstance().enqueue(request);
    }

    /**
     * The user id changed: the user kept for the old id no longer stands.
     */
    public void onUserChanged() {
        // Only the in-memory user is dropped; the User rows in the database and the login flag
        // stay as they were.
        UserSession.currentUser = null;
    }

    /**
     * Keeps the user (one row per user id) and makes it the session's user.
     */
    public void saveUser(User user) {
        UserDao dao = HMApp.getApp().getDaoSession().getUserDao();
        // At most one row per user id is expected. greenDAO's unique() returns null when no row
        // matches and throws when more than one does.
        User kept = dao.queryBuilder().where(UserDao.Properties.UserId.eq(user.getUserId())).unique();
        if (kept != null) {
            // Reusing the kept row's key makes insertOrReplace overwrite that row. For example, a
            // kept row with key 7 for user "u1" and a new User for "u1" with no key end as one
            // row, key 7, holding the new fields.
            user.setId(kept.getId());
        }
        dao.insertOrReplace(user);
        UserSession.currentUser = user;
    }

    public void setLoginState(boolean loggedIn) {
        // Same pattern as saveUserId: the session flag serves this run, and the preference under
        // KEY_LOGIN_STATE is what UserCacheModel.refresh reads back.
        UserSession.isLoggedIn = loggedIn;
        PreferenceUtils.getInstance().putBoolean(KEY_LOGIN_STATE, loggedIn);
    }
}
