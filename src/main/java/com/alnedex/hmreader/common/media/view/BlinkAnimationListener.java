/*
 * Replays the first-listen guide's blink animation a fixed number of times, then fades the guide
 * out, keeping a counter across calls that resets only at the hand-off to fade-out.
 */
package com.alnedex.hmreader.common.media.view;

import android.view.View;
import android.view.animation.Animation;

/*default*/ class BlinkAnimationListener implements Animation.AnimationListener {

    final AudioPlayerView view;
    /**
     * Number of replays done in the current cycle, from 0 to 4.
     */
    private int animationCount;

    BlinkAnimationListener(AudioPlayerView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The counter rises even while the guide is hidden. With the guide visible, each outside
        // start is followed by four replays here, and the fifth end starts the fade-out.
        if (animationCount < 4) {
            animationCount ++;
            if (view.firstListenGuide.getVisibility() == View.VISIBLE) {
                view.firstListenGuide.startAnimation(view.blinkAnimation);
            }

        } else {
            animationCount = 0;
            if (view.firstListenGuide.getVisibility() == View.VISIBLE) {
                view.firstListenGuide.startAnimation(view.fadeOutAnimation);
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
