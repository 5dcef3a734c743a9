/*
 * Broadcast receiver that calls the activity's anchorLoadFailed on every broadcast, ignoring the
 * intent's action and extras.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ReaderRefreshReceiver extends BroadcastReceiver {
    BookReadActivity2_ activity;
    ReaderRefreshReceiver(BookReadActivity2_ activity){
        this.activity=activity;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        activity. anchorLoadFailed();
    }
}
