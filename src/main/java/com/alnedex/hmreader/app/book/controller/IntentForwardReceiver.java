package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class IntentForwardReceiver extends BroadcastReceiver {
    final BookReadActivity2_ activity;

    IntentForwardReceiver(BookReadActivity2_ activity) {
        this.activity = activity;
    }

    /**
     * Passes the received intent object itself to batteryChanged; no extras are read here.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        activity.batteryChanged(intent);
    }

}
