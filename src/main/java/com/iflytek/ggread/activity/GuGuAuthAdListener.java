/*
 * Drives the splash from the interstitial ad's callbacks. When the ad loads it is shown, the
 * shared countdown starts and flashFlag is cleared so the timed task no longer leaves; when it
 * closes, pending ticks are removed and the main activity opens in place of the splash.
 */
package com.iflytek.ggread.activity;

import com.google.android.gms.ads.AdListener;

class GuGuAuthAdListener extends AdListener {
    private GuGuAuthActivity activity;

    GuGuAuthAdListener(GuGuAuthActivity activity){
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        // Drops queued ticks so a later countDown cannot reach toMainActivity after the main
        // activity has already been started here.
        GuGuAuthActivity.countDownHandler.removeMessages(0);
        GuGuMainActivity.startClearTop(activity);
        activity.finish();
    }

    /**
     * Called when an ad is loaded.
     */
    @Override
    public void onAdLoaded() {
        // Skips everything if the splash was destroyed before the ad finished loading.
        if(!activity.isDestroyed()){
            super.onAdLoaded();
            activity.interstitialAd.show();
            // A handler left by an earlier splash (recreated or started again) counts for that one.
            if(GuGuAuthActivity.countDownHandler==null
                    || GuGuAuthActivity.countDownHandler.weakReference.get()!=activity){
                GuGuAuthActivity.countDownHandler=new GuGuAuthActivity.CountDownHandler(activity);
            }
            // The first tick is sent at once, so the button shows the starting count immediately.
            GuGuAuthActivity.countDownHandler.sendEmptyMessage(0);
            // Clears the flag so GuGuAuthFlashTask does nothing when it fires; the countdown or
            // the close button now decides when to leave.
            activity.flashFlag=false;
        }
    }
}
