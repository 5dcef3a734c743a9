/*
 * Relays a broadcast to the activity by reading the intent's "by.user" boolean extra and passing
 * it to noNextChapter. It keeps no state beyond the activity it was built with.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class ByUserReceiver extends BroadcastReceiver {
    final BookReadActivity2_ activity;
    ByUserReceiver(BookReadActivity2_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing Bundle or "by.user" key reads as false, so noNextChapter receives false.
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        boolean isByUser = extras.getBoolean("by.user");
        activity.noNextChapter(isByUser);
    }

}
