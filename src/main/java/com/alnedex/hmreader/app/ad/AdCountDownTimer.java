/*
 * Counts down from millisInFuture in steps of countDownInterval and passes each tick's remaining
 * time to a PlaybackListener with the tag given at construction, so one listener can tell several
 * timers apart.
 */
package com.alnedex.hmreader.app.ad;

import android.os.CountDownTimer;

import com.alnedex.hmreader.app.ad.listener.PlaybackListener;

/**
 * Counts down the time an ad stays up, telling the listener each tick with the tag it was started
 * with.
 */
public class AdCountDownTimer extends CountDownTimer {

    private final PlaybackListener listener;
    private final int tag;

    public AdCountDownTimer(long millisInFuture, long countDownInterval, PlaybackListener listener, int tag) {
        super(millisInFuture, countDownInterval);
        this.listener = listener;
        this.tag = tag;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // With a null listener every tick is dropped.
        if (listener != null) {
            listener.onProgressTick(tag, millisUntilFinished);
        }
    }

    /**
     * Nothing is reported when the countdown ends; the listener only ever hears ticks.
     */
    @Override
    public void onFinish() {
    }
}
