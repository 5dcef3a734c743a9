/*
 * Deferred third-party login run by UserIdRequester. execute passes the stored credentials to
 * AccountModel.loginThirdParty with a ThirdPartyLoginCallback. That callback later reads context,
 * autoRegister and thirdPartyInfo from this action. A failed user id lookup goes to the view as a
 * login failure if the view is still reachable.
 */
package com.alnedex.hmreader.app.mine.c;

import android.content.Context;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.ThirdPartyInfo;

class ThirdPartyLoginAction implements UserIdCallback {

    final ThirdPartyLogin owner;
    /**
     * Also handed to AccountController when a login comes back with getRegister() true and
     * autoRegister set.
     */
    final Context context;
    final String openId;
    final String userName;
    final String accessToken;
    final String avatarUrl;
    final boolean autoRegister;
    final ThirdPartyInfo thirdPartyInfo;


    ThirdPartyLoginAction(ThirdPartyLogin owner, Context context, String openId, String userName, String accessToken, String avatarUrl, boolean autoRegister, ThirdPartyInfo thirdPartyInfo) {
        this.owner = owner;
        this.context = context;
        this.openId = openId;
        this.userName = userName;
        this.accessToken = accessToken;
        this.avatarUrl = avatarUrl;
        this.autoRegister = autoRegister;
        this.thirdPartyInfo = thirdPartyInfo;
    }

    @Override
    public void execute(String userId) {

        owner.model.loginThirdParty(context, openId, userName, accessToken, avatarUrl, new ThirdPartyLoginCallback(this));
    }

    @Override
    public void onQueryUserIdFailed(IflyException exception) {
        if (owner.viewRef != null && owner.viewRef.get() != null) {
            owner.viewRef.get().onLoginFailed(exception);
        }
    }
}
