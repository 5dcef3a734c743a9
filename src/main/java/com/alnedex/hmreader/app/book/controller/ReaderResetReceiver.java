package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reads no extras; every broadcast it receives calls deleteBookmarkRequested on the activity.
 */
class ReaderResetReceiver extends BroadcastReceiver {
    final BookReadActivity2_ activity;

    ReaderResetReceiver(BookReadActivity2_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.deleteBookmarkRequested();
    }
}
