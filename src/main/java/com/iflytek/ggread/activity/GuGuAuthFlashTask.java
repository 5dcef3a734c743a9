/*
 * Runs once on a Timer thread after the splash delay and leaves the splash only if flashFlag is
 * still true, meaning no ad has loaded and taken over the exit.
 */
package com.iflytek.ggread.activity;

import java.util.TimerTask;

class GuGuAuthFlashTask extends TimerTask {
    private GuGuAuthActivity activity;

    GuGuAuthFlashTask(GuGuAuthActivity a){
        activity = a;
    }
    public void run() {
        if (activity.flashFlag) {
            activity.toMainActivity();
        }
    }
}
