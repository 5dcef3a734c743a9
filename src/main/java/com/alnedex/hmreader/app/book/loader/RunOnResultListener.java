/*
 * Runs its deferred purchase task whenever the login screen returns, ignoring the result code, so
 * a cancelled login still starts the order.
 */
package com.alnedex.hmreader.app.book.loader;

import android.content.Intent;

import com.alnedex.hmreader.common.base.ActivityResultCallback;

class RunOnResultListener implements ActivityResultCallback {
    final Runnable runnable;
    final OrderPayManager owner;

    RunOnResultListener(final OrderPayManager manager, final Runnable runnable) {
        this.owner = manager;
        this.runnable = runnable;
    }

    @Override
    public void onActivityResult(int i, Intent intent) {
        runnable.run();
    }
}
