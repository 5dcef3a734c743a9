/*
 * Relays a broadcast to the activity by passing the "url" string extra to openUrl.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class UrlReceiver extends BroadcastReceiver {
    final BookReadActivity2_ activity;
    UrlReceiver(BookReadActivity2_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        // A missing bundle or key gives a null url, which is passed to openUrl unchanged.
        String url = extras.getString("url");
        activity.openUrl(url);
    }

}
