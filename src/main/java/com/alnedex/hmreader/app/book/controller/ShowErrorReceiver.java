/*
 * Relays a broadcast to the activity by passing the "err_msg" string extra to showError.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class ShowErrorReceiver extends BroadcastReceiver {
    final BookReadActivity2_ activity;
    ShowErrorReceiver(BookReadActivity2_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        // A missing bundle or key gives null, which is passed on to showError unchanged.
        String msg = extras.getString("err_msg");
        activity.showError(msg);
    }

}
