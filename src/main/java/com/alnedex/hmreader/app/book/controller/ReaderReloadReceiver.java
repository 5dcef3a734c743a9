package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reads no extras; every broadcast it receives calls moreMenuRequested on the activity.
 */
class ReaderReloadReceiver extends BroadcastReceiver {
    final BookReadActivity2_ activity;

    ReaderReloadReceiver(BookReadActivity2_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.moreMenuRequested();
    }
}
