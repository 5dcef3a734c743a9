package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reads no extras; every broadcast it receives calls addBookmarkRequested on the activity.
 */
class ReaderUpdateReceiver extends BroadcastReceiver {
    final BookReadActivity2_ activity;
    ReaderUpdateReceiver(BookReadActivity2_ activity) {
        this.activity = activity;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        activity.addBookmarkRequested();
    }
}
