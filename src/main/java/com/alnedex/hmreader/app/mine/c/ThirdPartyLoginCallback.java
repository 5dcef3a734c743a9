/*
 * Completes a third-party login. On success it stores the returned user's ids in preferences and
 * the session, and notifies the account model and user cache. It may then run the third-party
 * registration step, saves the user and reports the result. onStart, onFailure and onFinish drive
 * the view's loading and error display through the weak reference.
 */
package com.alnedex.hmreader.app.mine.c;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.app.mine.b.UserCacheModel;
import com.alnedex.hmreader.app.mine.controller.AccountController;
import com.alnedex.hmreader.common.util.UserSession;

class ThirdPartyLoginCallback extends ActionCallback {

    final ThirdPartyLoginAction owner;


    ThirdPartyLoginCallback(ThirdPartyLoginAction owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Object result) {
        User user = (User) result;
        onLoginSuccess(user);
    }

    @Override
    public void onStart() {
        if (null != owner.owner.viewRef && null != owner.owner.viewRef.get()) {
            owner.owner.viewRef.get().showLoginLoading();
        }
    }

    /**
     * For a non-null user, UserSession.userId is set before model.onUserChanged and the cache
     * refresh are called. Both phone-number branches below act the same way:
     * onThirdPartyRegistered runs only when user.getRegister() and owner.autoRegister are both
     * true.
     */
    public void onLoginSuccess(User user) {
        if (null != user) {
            PreferenceUtils.getInstance().putString("app_user_id", user.getUserId());
            PreferenceUtils.getInstance().putString("third_party_platform_name", user.getThirdPartyPlatformName());
            PreferenceUtils.getInstance().putString("third_party_user_name", user.getThirdPartyUserName());

            UserSession.userId = user.getUserId();

            user.setUserAvatar(user.getUserAvatar());
            owner.owner.model.onUserChanged();
            new UserCacheModel().refresh();
            //手机号不同
            if (null != UserSession.currentUser && !UserSession.currentUser.getPhoneNum().equals(user.getPhoneNum())) {
                if (user.getRegister() && owner.autoRegister) {
                        AccountController.onThirdPartyRegistered(owner.context, owner.thirdPartyInfo);
                }

            } else {
                if (user.getRegister() && owner.autoRegister) {
                    AccountController.onThirdPartyRegistered(owner.context, owner.thirdPartyInfo);

                }

            }
            owner.owner.model.saveUser(user);
        }
        // Runs for a null user too, so the login state is set and the view receives
        // onLoginResult(null).
        owner.owner.model.setLoginState(true);
        if (owner.owner.viewRef != null && owner.owner.viewRef.get() != null) {
            owner.owner.viewRef.get().onLoginResult(user);
        }
    }

    @Override
    public void onFailure(IflyException e) {
        if (owner.owner.viewRef != null && owner.owner.viewRef.get() != null) {
            owner.owner.viewRef.get().onLoginFailed(e);
        }
    }

    @Override
    public void onFinish() {
        if (owner.owner.viewRef != null && owner.owner.viewRef.get() != null) {
            owner.owner.viewRef.get().hideLoginLoading();
        }
    }

}
