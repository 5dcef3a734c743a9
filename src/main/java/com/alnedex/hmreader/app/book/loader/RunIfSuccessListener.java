/*
 * Runs a deferred purchase task only when the login screen returns RESULT_OK; any other result
 * drops it silently.
 */
package com.alnedex.hmreader.app.book.loader;

import android.app.Activity;
import android.content.Intent;

import com.alnedex.hmreader.common.base.ActivityResultCallback;

class RunIfSuccessListener implements ActivityResultCallback {
    final Runnable runnable;
    final OrderPayManager owner;

    RunIfSuccessListener(final OrderPayManager manager, final Runnable runnable) {
        this.owner = manager;
        this.runnable = runnable;
    }

    @Override
    public void onActivityResult(int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            runnable.run();
        }
    }
}
