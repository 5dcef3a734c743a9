package com.alnedex.hmreader.app.mine.controller;

import android.app.Activity;
import android.os.Bundle;

import com.alnedex.hmreader.app.bean.ActivityInfo;
import com.alnedex.hmreader.common.base.ActivityResultCallback;
import com.alnedex.hmreader.common.base.FragmentHost;

/**
 * Asks the user to sign in and reports the result to the callback. The sign-in service is not
 * part of this build: a sign-in always ends not signed in (RESULT_CANCELED).
 */
public class LoginLauncher {

    public static void startLogin(Activity activity, FragmentHost host, ActivityResultCallback callback) {
        startLogin(activity, host, callback, null, null);
    }

    /**
     * @param logBundle    the log extras of the screen that asks
     * @param activityInfo the operation activity that asked for the sign-in, if any
     */
    public static void startLogin(Activity activity, FragmentHost host, ActivityResultCallback callback,
                                  Bundle logBundle, ActivityInfo activityInfo) {
        if (callback != null) {
            callback.onActivityResult(Activity.RESULT_CANCELED, null);
        }
    }
}
