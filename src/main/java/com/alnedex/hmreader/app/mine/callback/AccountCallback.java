/*
 * The two outcomes of AccountLoader.load; on success, UserSession.account already holds the same
 * Account.
 */
package com.alnedex.hmreader.app.mine.callback;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.Account;

/**
 * The result of loading the user's account (AccountLoader).
 */
public interface AccountCallback {

    void onAccountLoaded(Account account);

    void onAccountFailed(IflyException e);
}
