package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reads no extras; every broadcast it receives calls noPrevChapter on the activity.
 */
class ReaderPauseReceiver extends BroadcastReceiver {
    final BookReadActivity2_ activity;
    ReaderPauseReceiver(BookReadActivity2_ activity) {
        this.activity = activity;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        activity.noPrevChapter();
    }
}
