/*
 * Unpacks eight int extras from a player-progress broadcast and passes them to the activity in one
 * onPlayerProgress call.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class PlayerProgressReceiver extends BroadcastReceiver {
    final BookReadActivity2_ activity;

    PlayerProgressReceiver(BookReadActivity2_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing bundle is read as empty, so every value below falls back to 0.
        Bundle extras;
        if (intent.getExtras() != null) {
            extras = intent.getExtras();
        } else {
            extras = new Bundle();
        }
        int duration = extras.getInt("player.duration");
        int progress = extras.getInt("player.progress");
        int percent = extras.getInt("player.percent");
        // The start and end keys begin with "sentenct." while the offset key begins with
        // "sentence."; a sender must match each key exactly, or that value arrives as 0.
        int start = extras.getInt("sentenct.start");
        int end = extras.getInt("sentenct.end");
        int offset = extras.getInt("sentence.offset");
        int chapterIndex = extras.getInt("text.chapter.index");
        int player = extras.getInt("player.type");
        activity.onPlayerProgress(duration, progress, percent, start, end, offset, chapterIndex, player);
    }
}
