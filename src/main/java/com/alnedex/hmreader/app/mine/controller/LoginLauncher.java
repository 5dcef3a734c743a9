/*
 * Delivers the sign-in result to an ActivityResultCallback on the UI thread through Dispatch. The
 * result depends only on the session's login state, and the data intent is always null.
 */
package com.alnedex.hmreader.app.mine.controller;

import android.app.Activity;
import android.os.Bundle;

import com.iflytek.lab.handler.Dispatch;
import com.alnedex.hmreader.app.bean.ActivityInfo;
import com.alnedex.hmreader.common.base.ActivityResultCallback;
import com.alnedex.hmreader.common.base.FragmentHost;
import com.alnedex.hmreader.common.util.UserSession;

/**
 * Asks the user to sign in and reports the result to the callback. Stand-in for the sign-in
 * service, which is not part of this build: the sign-in answers on the main thread after the
 * caller returns, RESULT_OK when the session has been signed in meanwhile (only a test does
 * that), else RESULT_CANCELED (not signed in).
 */
public class LoginLauncher {

    public static void startLogin(Activity activity, FragmentHost host, ActivityResultCallback callback) {
        // Shorter form, with no log extras and no activity.
        startLogin(activity, host, callback, null, null);
    }

    /**
     * @param logBundle    the log extras of the screen that asks
     * @param activityInfo the operation activity that asked for the sign-in, if any
     */
    public static void startLogin(Activity activity, FragmentHost host, final ActivityResultCallback callback,
                                  Bundle logBundle, ActivityInfo activityInfo) {
        // A null callback means nothing is posted at all.
        if (callback != null) {
            Dispatch.getInstance().postByUIThread(new Runnable() {
                @Override
                public void run() {
                    // The login state is read when the posted task runs, not when startLogin is
                    // called, so a sign-in that completes in between yields RESULT_OK.
                    callback.onActivityResult(UserSession.isLoggedIn() ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
                }
            });
        }
    }
}
