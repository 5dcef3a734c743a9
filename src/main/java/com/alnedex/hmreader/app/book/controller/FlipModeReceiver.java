/*
 * Relays a broadcast to the activity by passing the "flip_mode" int extra to setFlipMode.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class FlipModeReceiver extends BroadcastReceiver {
    final BookReadActivity2_ activity;

    FlipModeReceiver(BookReadActivity2_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no extras, or no "flip_mode" key, getInt returns 0, so mode 0 is applied.
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        int mode = extras.getInt("flip_mode");
        activity.setFlipMode(mode);
    }
}
