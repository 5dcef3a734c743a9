package com.alnedex.hmreader.app.player.listener;

import android.view.View;

/**
 * Hears the ad requested for the listening screen (AdManager.loadListenAds): the ad's view once
 * one arrives.
 */
public interface PlayerEventListener {

    /** adView is null when the request was answered with nothing to show; by default nothing is done. */
    default void onListenAdLoaded(View adView) {
    }
}
