/*
 * Result handler for the recharge screen that ChapterDownloadFragment opens. It holds the charge
 * info for the chapters chosen before the recharge, so the purchase can carry on once the recharge
 * is done.
 */
package com.alnedex.hmreader.app.book.controller;

import android.app.Activity;
import android.content.Intent;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.Account;
import com.alnedex.hmreader.app.bean.ChaptersChargeInfo;
import com.alnedex.hmreader.app.mine.callback.AccountCallback;
import com.alnedex.hmreader.common.base.ActivityResultCallback;

/**
 * After a recharge the account is loaded again and the chosen chapters are paid and downloaded.
 * A recharge that did not go through changes nothing.
 */
class RechargeCallback implements ActivityResultCallback {

    final ChapterDownloadFragment host;
    final ChaptersChargeInfo chargeInfo;

    RechargeCallback(ChapterDownloadFragment host, ChaptersChargeInfo chargeInfo) {
        this.host = host;
        this.chargeInfo = chargeInfo;
    }

    @Override
    public void onActivityResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Payment runs only inside onAccountLoaded, so it always follows a fresh account load;
            // if that load fails, nothing is paid or downloaded.
            host.fetchAccount(new AccountCallback() {
                @Override
                public void onAccountLoaded(Account account) {
                    host.payAndDownload(chargeInfo);
                }

                @Override
                public void onAccountFailed(IflyException e) {
                }
            });
        }
    }
}
