/*
 * Callbacks from the ad and playback code to the listening screen; AdCountDownTimer calls
 * onProgressTick with the tag it was built with.
 */
package com.alnedex.hmreader.app.ad.listener;

/**
 * What the listening screen hears about its ads: the countdown ticks of the ad shown while
 * playing, whether an ad arrived, and the player's state.
 */
public interface PlaybackListener {

    /** A tick of the countdown started with this tag; millisLeft until it ends. */
    void onProgressTick(int tag, long millisLeft);

    void onAdLoaded();

    void onAdFailed();

    void onPlayStateChanged(int playState);
}
