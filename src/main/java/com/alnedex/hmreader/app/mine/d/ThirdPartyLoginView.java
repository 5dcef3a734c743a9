/*
 * Loading, result and failure methods for a third-party sign-in reported by ThirdPartyLogin.
 */
package com.alnedex.hmreader.app.mine.d;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.User;

/**
 * View of ThirdPartyLogin.
 */
public interface ThirdPartyLoginView {

    void showLoginLoading();

    void hideLoginLoading();

    void onLoginResult(User user);

    void onLoginFailed(IflyException e);
}
