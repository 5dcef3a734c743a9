/*
 * Wraps an optional AccountCallback. A loaded account first redraws the host's charge views for
 * its selected charge info, then reaches the wrapped callback. A failure goes straight to the
 * callback and leaves the views untouched.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.Account;
import com.alnedex.hmreader.app.mine.callback.AccountCallback;

/**
 * Redraws the panel's balance and button once the account is loaded, then tells the caller's
 * callback, which may be null.
 */
class AccountFetchCallback implements AccountCallback {

    final ChapterDownloadFragment host;
    final AccountCallback callback;

    AccountFetchCallback(ChapterDownloadFragment host, AccountCallback callback) {
        this.host = host;
        this.callback = callback;
    }

    @Override
    public void onAccountLoaded(Account account) {
        // Runs before the wrapped callback, so that callback sees the redrawn panel.
        host.updateChargeViews(host.getSelectedChargeInfo());
        if (callback != null) {
            callback.onAccountLoaded(account);
        }
    }

    @Override
    public void onAccountFailed(IflyException e) {
        if (callback != null) {
            callback.onAccountFailed(e);
        }
    }
}
