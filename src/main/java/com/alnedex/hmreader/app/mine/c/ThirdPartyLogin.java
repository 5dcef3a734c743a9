/*
 * Starts a third-party account login. The credentials, registration flag and ThirdPartyInfo go
 * into a ThirdPartyLoginAction, which UserIdRequester runs once a user id is available.
 */
package com.alnedex.hmreader.app.mine.c;

import android.content.Context;

import com.alnedex.hmreader.app.bean.ThirdPartyInfo;
import com.alnedex.hmreader.app.mine.b.AccountModel;
import com.alnedex.hmreader.app.mine.d.ThirdPartyLoginView;

import java.lang.ref.WeakReference;

public class ThirdPartyLogin {

    /**
     * Held weakly so a pending request does not keep the view from being garbage collected. Each
     * callback checks get() again before use.
     */
    WeakReference<ThirdPartyLoginView> viewRef;
    AccountModel model;

    public ThirdPartyLogin(ThirdPartyLoginView view) {
        this.viewRef = new WeakReference<>(view);
        model = new AccountModel();
    }

    public void loginThirdParty(Context context, String openId, String userName, String accessToken, String avatarUrl, final ThirdPartyInfo thirdPartyInfo, final boolean autoRegister) {

        ThirdPartyLoginAction loginAction = new ThirdPartyLoginAction(this, context, openId, userName, accessToken, avatarUrl, autoRegister, thirdPartyInfo);


        UserIdRequester idRequester = new UserIdRequester(loginAction);
        idRequester.requestUserIdThenRun();
    }


}
