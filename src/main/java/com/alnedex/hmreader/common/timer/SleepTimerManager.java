/*
 * Counts down a minute timer on the main thread, or waits for the player's chapter-end call. When
 * the minutes run out it pauses playback itself; at chapter end it leaves the stopping to the
 * player. The state is one mode and one minute count in a lazily created singleton, and every
 * start, tick and cancel broadcasts it through notifyChanged.
 */
package com.alnedex.hmreader.common.timer;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.base.HMApp;

/**
 * The listening sleep timer: after a number of minutes, or at the end of the chapter being
 * played, playback stops. Each change is broadcast locally as {@link #ACTION_TIMER_CHANGED} with
 * the mode ("timer.mode") and the minutes left ("timer.minutes").
 */
public class SleepTimerManager {

    public static final String ACTION_TIMER_CHANGED = "action.sleep.timer.changed";

    public static final int MODE_UNSET = 0;
    /** Stops after the minutes given to {@link #start}. */
    public static final int MODE_MINUTES = 1;
    /** Stops when the chapter being played ends. */
    public static final int MODE_CHAPTER_END = 2;

    private static SleepTimerManager instance;

    /**
     * Tied to the main looper, so ticks run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int mode = MODE_UNSET;
    private int minutesLeft;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // With start(MODE_MINUTES, 2), 1 is broadcast after one minute and the tick is posted
            // again. After two minutes the count reaches 0 and expire runs, whose cancel
            // broadcasts MODE_UNSET.
            minutesLeft--;
            if (minutesLeft <= 0) {
                expire();
            } else {
                notifyChanged();
                handler.postDelayed(this, 60 * 1000L);
            }
        }
    };

    public static synchronized SleepTimerManager getInstance() {
        if (instance == null) {
            instance = new SleepTimerManager();
        }
        return instance;
    }

    /** MODE_MINUTES with minutes > 0, or MODE_CHAPTER_END; anything else cancels. */
    public void start(int mode, int minutes) {
        // Dropping any pending tick first keeps a restart from running two countdowns at once.
        handler.removeCallbacks(tick);
        if (mode == MODE_MINUTES && minutes > 0) {
            this.mode = mode;
            minutesLeft = minutes;
            handler.postDelayed(tick, 60 * 1000L);
        } else if (mode == MODE_CHAPTER_END) {
            this.mode = mode;
            minutesLeft = 0;
        } else {
            // MODE_MINUTES with 0 or fewer minutes, or any unknown mode, ends here, the same as
            // cancel.
            this.mode = MODE_UNSET;
            minutesLeft = 0;
        }
        notifyChanged();
    }

    public void cancel() {
        handler.removeCallbacks(tick);
        mode = MODE_UNSET;
        minutesLeft = 0;
        notifyChanged();
    }

    public void cancelTimer() {
        cancel();
    }

    public void reset() {
        cancel();
    }

    public boolean isUnset() {
        return mode == MODE_UNSET;
    }

    public int getMode() {
        return mode;
    }

    public int getMinutesLeft() {
        return minutesLeft;
    }

    /**
     * Called by the player when a chapter has been played to its end. Returns true when the timer
     * stops playback there.
     */
    public boolean onChapterEnd() {
        if (mode == MODE_CHAPTER_END) {
            // The timer pauses nothing here; the player must stop when this returns true.
            cancel();
            return true;
        }
        return false;
    }

    private void expire() {
        // Cancelling first means listeners hear MODE_UNSET before the pause. The pause is skipped
        // when nothing is playing or there is no service.
        cancel();
        PlayerService service = HMApp.getPlayerService();
        if (service != null && service.isPlaying()) {
            service.pause();
        }
    }

    private void notifyChanged() {
        // With no context there is nothing to broadcast with, and the change goes unannounced.
        if (HMApp.getContext() == null) {
            return;
        }
        Intent intent = new Intent(ACTION_TIMER_CHANGED);
        // These keys are the ones AudioPlayerController_ reads.
        intent.putExtra("timer.mode", mode);
        intent.putExtra("timer.minutes", minutesLeft);
        LocalBroadcastManager.getInstance(HMApp.getContext()).sendBroadcast(intent);
    }
}
