/*
 * Routes all three recharge entry points to one helper, which posts RESULT_CANCELED with null data
 * to the callback through Dispatch on the UI thread. The activity, host, page name and log
 * arguments do not change the result.
 */
package com.alnedex.hmreader.app.mine.controller;

import android.app.Activity;
import android.os.Bundle;

import com.iflytek.lab.handler.Dispatch;
import com.alnedex.hmreader.common.base.ActivityResultCallback;
import com.alnedex.hmreader.common.base.FragmentHost;

/**
 * Asks the user to recharge the account (the app's balance, or the VT9 balance) and reports the
 * result to the callback. Stand-in for the payment service, which is not part of this build: a
 * recharge answers unpaid (RESULT_CANCELED) on the main thread after the caller returns.
 */
public class RechargeLauncher {

    public static void startRecharge(Activity activity, FragmentHost host, ActivityResultCallback callback, Bundle logBundle) {
        answerUnpaid(callback);
    }

    /**
     * @param pageName the page that asks, for the logs
     */
    public static void recharge(Activity activity, FragmentHost host, ActivityResultCallback callback, String pageName) {
        answerUnpaid(callback);
    }

    public static void rechargeVt9(Activity activity, FragmentHost host, ActivityResultCallback callback, String pageName) {
        answerUnpaid(callback);
    }

    /**
     * Shared by startRecharge, recharge and rechargeVt9, so changing the answer here changes it
     * for all three alike.
     */
    private static void answerUnpaid(final ActivityResultCallback callback) {
        // A null callback means nothing is posted.
        if (callback != null) {
            Dispatch.getInstance().postByUIThread(new Runnable() {
                @Override
                public void run() {
                    callback.onActivityResult(Activity.RESULT_CANCELED, null);
                }
            });
        }
    }
}
