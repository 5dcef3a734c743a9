/*
 * Relays a broadcast to the activity by passing the "playTime" int extra to updatePlayTime.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class PlayTimeReceiver extends BroadcastReceiver {
    final BookReadActivity2_ activity;

    PlayTimeReceiver(BookReadActivity2_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing bundle is read as empty, so a missing play time arrives as 0.
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        int playTime = extras.getInt("playTime");
        activity.updatePlayTime(playTime);
    }
}
