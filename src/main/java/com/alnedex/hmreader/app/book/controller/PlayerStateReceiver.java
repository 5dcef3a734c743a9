/*
 * Broadcast receiver that unpacks a player-state intent and hands the chapter, audio chapter,
 * switched flag and player type to the activity.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.TextChapter;

class PlayerStateReceiver extends BroadcastReceiver {

    BookReadActivity2_ activity;

    PlayerStateReceiver(BookReadActivity2_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without extras is read from an empty Bundle, so both chapters arrive as null,
        // switched as false and playerType as 0.
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        TextChapter chapter = (TextChapter) extras.getSerializable("chapter");
        AudioChapter audioChapter = extras.getParcelable("audio.chapter");
        boolean switched = extras.getBoolean("key.switched");
        int playerType = extras.getInt("player.type");
        activity.onPlayerStateReceived(chapter, audioChapter, switched, playerType);
    }
}
