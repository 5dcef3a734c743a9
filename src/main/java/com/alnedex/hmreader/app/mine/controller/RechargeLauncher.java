package com.alnedex.hmreader.app.mine.controller;

import android.app.Activity;
import android.os.Bundle;

import com.alnedex.hmreader.common.base.ActivityResultCallback;
import com.alnedex.hmreader.common.base.FragmentHost;

/**
 * Asks the user to recharge the account and reports the result to the callback. Payment is not
 * part of this build: a recharge always ends unpaid (RESULT_CANCELED).
 */
public class RechargeLauncher {

    public static void startRecharge(Activity activity, FragmentHost host, ActivityResultCallback callback, Bundle logBundle) {
        if (callback != null) {
            callback.onActivityResult(Activity.RESULT_CANCELED, null);
        }
    }
}
