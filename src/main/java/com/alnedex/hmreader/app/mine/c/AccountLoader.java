/*
 * Wraps one request for the account. The response is stored in the static UserSession.account
 * before the callback hears of it, so anything the callback reads from the session is already
 * current. A failure leaves the previous account in place. The callback may be null, in which case
 * load only refreshes the session.
 */
package com.alnedex.hmreader.app.mine.c;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.alnedex.hmreader.app.bean.Account;
import com.alnedex.hmreader.app.mine.callback.AccountCallback;
import com.alnedex.hmreader.common.util.UserSession;

/**
 * Loads the user's account (the balances) into UserSession.account, then tells the callback.
 * GET user/account?userId=; data: Account.
 */
public class AccountLoader {

    final AccountCallback callback;

    public AccountLoader(AccountCallback callback) {
        this.callback = callback;
    }

    public void load() {
        Request request = Request.newInstance()
                .get()
                .url("user/account")
                .addParam("userId", UserSession.getUserId())
                .type(Account.class)
                .callback(new ActionCallback<Account>() {
                    @Override
                    public void onResponse(Account account) {
                        UserSession.account = account;
                        if (callback != null) {
                            callback.onAccountLoaded(account);
                        }
                    }

                    @Override
                    public void onFailure(IflyException e) {
                        if (callback != null) {
                            callback.onAccountFailed(e);
                        }
                    }
                });
        RequestManager.getInstance().enqueue(request);
    }
}
